/*
 * Lists favourite products, search results or suppliers inside the product tab's activity group,
 * using the frame from CustomTabActivity. With empty search text it loads the favourites; with
 * search text it runs a product search, or a supplier search when the "showBySupplier" extra is
 * true. Loads run on AsyncTasks and hand their lists back in onPostExecute, which replaces the
 * shared list field and installs a new adapter on the UI thread. Tapping a row starts a child
 * activity in ProductGroup's local activity manager and swaps its view into the group.
 */
package com.quadeto.malproff.tabactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.AllProductActivity;
import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.SupplierInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

public class FavouriteProdListActivity extends CustomTabActivity implements
		OnClickListener {
	static final String TAG = "FavouriteProdListActivity - ";
	private Button btnBack, btnCancel, btnSearchAllProd;
	private ImageView imgHome;
	private TextView tvTitle;
	private EditText etProduct;
	static final String PRODUCT_NAME = "productname";
	ListView productList;
	/**
	 * These two lists are replaced only in onPostExecute on the UI thread; the adapters read them
	 * on every getCount and getView call.
	 */
	ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
	ArrayList<SupplierInfo> supplier = new ArrayList<SupplierInfo>();
	ProgressBar progress;
	LayoutInflater inflater;
	ProductListAdapter productAdapter;
	int productCategory = -1;
	int productSubCategory = -1;
	private String searchProductName = "";
	/**
	 * Set once in init from the intent extras; from then on it decides which task and which
	 * adapter every load uses.
	 */
	private boolean isShowBySupplier = false;
	MalProffDataSource mds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Because of dynamic dispatch this goes to CustomTabActivity's override, so home_layout is
		// inflated into the frame's content container.
		super.setContentView(R.layout.home_layout);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		handleResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		handlePause();
	}

	@Override
	public void onBackPressed() {
		// Back navigation is handed to the product activity group instead of finishing this child
		// activity.
		ProductGroup.group.back();
	}

	/**
	 * Initialization function which call all the functionality.
	 */
	public void init() {
		mds = Utils.getDataSource();
		setProducts();
		inflater = LayoutInflater.from(this);
		productList = (ListView) findViewById(R.id.productListView);
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnSearchAllProd = (Button) findViewById(R.id.btnSearchAllProd);
		// Hidden by default; init makes it visible only in supplier mode.
		btnSearchAllProd.setVisibility(View.GONE);
		etProduct = (EditText) findViewById(R.id.etProductSearch);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		tvTitle.setText(getResources().getString(R.string.products));
		tvTitle.setBackgroundDrawable(null);
		progress = (ProgressBar) findViewById(R.id.progress);
		// The text watcher is registered here, before the extras are read, so setting the search
		// text from the extras below already starts a load.
		SetOnClickListener();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("searchproductname")) {
				searchProductName = data.getString("searchproductname");
				etProduct.setText(String.valueOf(searchProductName));
			}
			// getBoolean returns false for a missing key, so supplier mode is entered only when
			// the extra is present and true.
			if (data.getBoolean("showBySupplier")) {
				isShowBySupplier = data.getBoolean("showBySupplier");
				btnSearchAllProd.setVisibility(View.VISIBLE);
				tvTitle.setText(getResources().getString(R.string.supplier));
			}
		}
	}

	/**
	 * Loads the product or supplier list from the database on the basis of
	 * the given search text.
	 *
	 * @param prodName
	 */
	private void iniitaliseAdapter(String prodName) {
		Global.logInfo(TAG + "iniitaliseAdapter - " + prodName);
		// The progress bar stays visible until a task's onPostExecute hides it. Each call starts
		// its own task, so several can overlap, and whichever finishes last decides the list
		// shown.
		progress.setVisibility(View.VISIBLE);
		if (isShowBySupplier) {
			new GetSupplierList().execute(prodName);
		} else {
			new GetProductList().execute(prodName);
		}

	}

	/**
	 * This method set all button click listener and text change event handler.
	 */
	public void SetOnClickListener() {
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnSearchAllProd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etProduct.setOnClickListener(this);
		etProduct
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action is handled; returning false for other
						// actions leaves them to the default behaviour.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String str = v.getText().toString();
							iniitaliseAdapter(str);
							hideKeyboard();
							showhideBottom(View.VISIBLE);
							handled = true;
						}
						return handled;
					}
				});

		etProduct.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			btnCancel.setVisibility(View.GONE);
			hideKeyboard();
			// Clearing the text already fires the watcher, so the empty search that reloads the
			// favourites or all suppliers runs twice.
			etProduct.setText("");
			iniitaliseAdapter(etProduct.getText().toString().trim());
			showhideBottom(View.VISIBLE);
			break;
		case R.id.btnBack: {
			ProductGroup.group.back();

		}
			break;
		case R.id.imgHome: {
			// Finishing the group closes the whole product tab stack, not just this screen.
			ProductGroup.group.finish();
		}
			break;
		case R.id.etProductSearch: {
			// Tapping the field shows the cancel button and hides the bottom bar while the user
			// types.
			btnCancel.setVisibility(View.VISIBLE);
			showhideBottom(View.GONE);
		}
			break;
		case R.id.btnSearchAllProd:
			// Starts AllProductActivity as a normal activity, outside ProductGroup's local
			// activity manager.
			startActivity(new Intent(getApplicationContext(),
					AllProductActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * TextWatcher on value changed event handler.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Global.logInfo(TAG + "onTextChanged - ");
			// Unlike the other callers, this passes the text untrimmed, so a single space has
			// length 1 and triggers a search instead of the favourites.
			iniitaliseAdapter(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * On resume handler
	 */
	public void handleResume() {

		// Reloads on every resume, so changes made on other screens show up when the user returns.
		iniitaliseAdapter(etProduct.getText().toString().trim());
	}

	/**
	 * On Pause handler
	 */
	public void handlePause() {

	}

	class GetProductList extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String productName = (String) params[0];
			ArrayList<ProductInfo> list;
			// For example, "" loads the favourites, while "pa" searches product names with
			// category and subcategory both set to -1.
			if (productName.length() > 0) {
				// Category and subcategory stay -1 in this class. The rows are returned, and
				// onPostExecute puts them in the shared field on the UI thread the adapter reads on.
				list = mds.searchProductListByCategoryAndSubCategory(
						productName, productCategory, productSubCategory, 0, 0);
			} else {
				list = mds.getFavouriteProduct();
			}
			Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - "
					+ list.size());
			return list;
		}

		@Override
		public void onPostExecute(Object result) {
			// The unchecked cast holds because doInBackground returns an ArrayList<ProductInfo>.
			products = (ArrayList<ProductInfo>) result;
			productAdapter = new ProductListAdapter();
			productList.setAdapter(productAdapter);
			progress.setVisibility(View.GONE);
		}
	}

	class GetSupplierList extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String supplierName = (String) params[0];
			ArrayList<SupplierInfo> list;
			if (supplierName.length() > 0) {
				list = mds.getSupplierInfo(supplierName);
			} else {
				list = mds.getSupplierInfo();
			}
			Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - "
					+ list.size());
			return list;
		}

		@Override
		public void onPostExecute(Object result) {
			supplier = (ArrayList<SupplierInfo>) result;
			SupplierListAdapter slAdapter = new SupplierListAdapter();
			productList.setAdapter(slAdapter);
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * CustomListAdapter extended to assign product name, size and price for
	 * products.
	 */
	public class ProductListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from the field, not from a copy, so the field and the adapter have
			// to be replaced together, as onPostExecute does.
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflate the view
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.allitem_list_layout, null);

			// Set product name, size and price
			TextView txtProdName = (TextView) cell.findViewById(R.id.txtName);
			TextView txtSize = (TextView) cell.findViewById(R.id.txtSize);
			TextView txtPrice = (TextView) cell.findViewById(R.id.txtPrice);

			txtProdName.setText(products.get(position).mPRO_NAME);
			String productSize = products.get(position).mPRO_SURAREA;
			String productUnit = products.get(position).mPRO_UNIT;
			String productPrice = products.get(position).mPRO_PRICE;
			// The size cell joins area and unit with a single space; for example, "12" and "L"
			// display as "12 L".
			txtSize.setText(productSize + " " + productUnit);
			txtPrice.setText(productPrice);

			final int prodIndex = position;
			// Add cell click activity
			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(FavouriteProdListActivity.this,
							ProductActivity.class);

					// Add product to intent parameter
					i.putExtra("product", products.get(prodIndex));
					// With this flag, the local activity manager restarts an existing child that
					// has the same id rather than reusing it with its old extras.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Start a new sub activity
					View view = ProductGroup.group.getLocalActivityManager()
							.startActivity("ProductListActivity", i)
							.getDecorView();

					// Replace the view of this ActivityGroup
					ProductGroup.group.replaceView(view);
				}
			});
			return cell;
		}

	}

	/**
	 * CustomListAdapter extended to assign supplier name and it's details
	 */
	public class SupplierListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return supplier.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflate the view
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.list_item_layout, null);

			// Set supplier name
			TextView txtCateName = (TextView) cell.findViewById(R.id.txtName);
			// Each supplier row shows only its vendor name.
			txtCateName.setText(supplier.get(position).vendor);
			// Add cell click activity
			final int suppIndex = position;
			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Logger.info(TAG + " levNumber"
							+ supplier.get(suppIndex).levNumber + "\n"
							+ "VendorName" + supplier.get(suppIndex).vendor);

					Intent i = new Intent(FavouriteProdListActivity.this,
							SubGroup.class);

					// levNumber must be decimal integer text; "042" gives 42, while a non-numeric
					// value makes parseInt throw NumberFormatException.
					int supplierId = Integer.parseInt(supplier.get(suppIndex).levNumber);
					// Add the supplier id to intent parameter
					i.putExtra("supplier_ID", supplierId);
					// The trimmed search text is passed on only when it is not empty, so the next
					// screen can filter that supplier's products.
					if (etProduct.getText().toString().trim().length() > 0) {
						i.putExtra("searchproductname", etProduct.getText()
								.toString().trim());
					}
					// Start a new sub activity
					View view = ProductGroup.group.getLocalActivityManager()
							.startActivity("ProductListActivity",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					// Replace the view of this ActivityGroup
					ProductGroup.group.replaceView(view);
				}
			});
			return cell;
		}

	}
}
