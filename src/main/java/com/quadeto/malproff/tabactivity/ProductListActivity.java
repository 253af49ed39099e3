/*
 * Lists products inside the ProductGroup activity group, filtered by category indices, an optional
 * supplier and the text in the search box. init reads the optional filters from the intent extras
 * and wires the views. Every list refresh goes through iniitaliseAdapter, which starts a
 * GetProductList task. That task picks a data-source query in the background and builds a fresh
 * adapter on completion. Refreshes are triggered by onResume, by every text change, by the
 * keyboard search action, by cancel and by removing the supplier filter. The other buttons swap
 * the group's content to the all-products or supplier-list screen.
 */
package com.quadeto.malproff.tabactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadeto.malproff.AllProductActivity;
import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.adapter.ProductListAdapter;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

public class ProductListActivity extends CustomTabActivity implements View.OnClickListener {

	static final String TAG = "ProductListActivity - ";
	/**
	 * A value of -1 means "not given"; the query branches treat only values greater than 0 as set.
	 */
	int productCategory = -1, productSubCategory = -1, productSubSubCategory = -1, supplierNumber = -1;
	static final String PRODUCT_NAME="productname"; 
	private String searchProductName = "";
	private LinearLayout llFilteredOn;
	private ImageView imgHome, imgSupplierIcon;
	private Button btnBack, btnSearchAllProd, btnCancel;
	private EditText etProduct;
	LayoutInflater inflater;
	ProductListAdapter productAdapter;
	private TextView tvNavigationText, tvTitle, tvFilterdOn, tvRemoveFilter;
	boolean isFromSupplier;
	private boolean isComeFromJob;
	/**
	 * The background task replaces this list whole, and onPostExecute reads whatever it holds at
	 * that moment to build the adapter.
	 */
	ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
	ListView productList;
	ProgressBar progress;
	MalProffDataSource mds = null;
	String supplierName = "", filterdOn = "", removeFilter="", showBySupplier = "";
	String prod_cat_name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		super.setContentView(R.layout.home_layout);
		init();
	}
	
	@Override
	public void onBackPressed() 
	{
		ProductGroup.group.back();
	}
	
	public void onResume()
	{
		super.onResume();
		Global.logInfo(TAG + "onResume - ");
		handleResume();
	}
	
	public void onPause()
	{
		super.onPause();
		Global.logInfo(TAG + "onPause - ");
		handlePause();
	}
	
	public void init()
	{
		Global.logInfo(TAG + "init - ");
		setProducts();

		showBySupplier = getString(R.string.show_by_supplier);
		filterdOn = getString(R.string.filteredon);
		removeFilter = getString(R.string.remove_filter);
		inflater = LayoutInflater.from(this);
		productList = (ListView) findViewById(R.id.productListView);

		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnSearchAllProd = (Button) findViewById(R.id.btnSearchAllProd);
		etProduct = (EditText) findViewById(R.id.etProductSearch);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvNavigationText = (TextView) findViewById(R.id.tvNavigationText);
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		llFilteredOn = (LinearLayout) findViewById(R.id.llFilteredOn);
		imgSupplierIcon = (ImageView) findViewById(R.id.imgSupplierIcon);
		tvFilterdOn = (TextView) findViewById(R.id.tvFilterdOn);
		tvFilterdOn.setTextColor(Color.RED);
		tvRemoveFilter = (TextView) findViewById(R.id.tvRemoveFilter);
		tvRemoveFilter.setTextColor(Color.WHITE);
		tvRemoveFilter.setVisibility(View.GONE);
		mds = Utils.getDataSource();

		// Every extra is optional, and any missing key leaves its field at the default above.
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			if (data.containsKey("categoryindex"))
			{
				productCategory = data.getInt("categoryindex");
				Logger.info(TAG + " ProductListActivity prodCategory " + productCategory);
			}
			if (data.containsKey("subcategoryindex"))
			{
				productSubCategory = data.getInt("subcategoryindex");
			}
			if(data.containsKey("subsubcategoryindex"))
			{
				productSubSubCategory = data.getInt("subsubcategoryindex");
			}
			if (data.containsKey("searchproductname"))
			{
				searchProductName = data.getString("searchproductname");
				// The watcher is added only later in SetOnClickListener, so this setText does not
				// trigger a load; the first load comes from onResume.
				etProduct.setText(String.valueOf(searchProductName));
			}
			if (data.containsKey("isFrmSupplier"))
			{
				isFromSupplier = data.getBoolean("isFrmSupplier");
				tvRemoveFilter.setVisibility(View.GONE);
				Global.logInfo(TAG + "init - isFromSupplier - " + isFromSupplier);
			}
			if (data.containsKey("supplier_ID"))
			{
				supplierNumber = data.getInt("supplier_ID");
				Global.logInfo(TAG + "ProductListActivity supplier id " + supplierNumber);
			}
			if (data.containsKey("supplier_name"))
			{
				supplierName = data.getString("supplier_name");
				// The label becomes "<filteredon> <name>", which no longer equals showBySupplier,
				// so onPostExecute will show the remove-filter link unless the screen came from
				// the supplier list.
				tvFilterdOn.setText(filterdOn + " " + supplierName);
				Global.logInfo(TAG + "init - supplierName - " + supplierName);
			}
			if(data.containsKey("iscomefromjob"))
			{				
				isComeFromJob = data.getBoolean("iscomefromjob");
			}
		}

		// The navigation text appears only when Global.NEVIGATION_TEXT is non-blank after
		// trimming.
		if (Global.NEVIGATION_TEXT.trim().length() > 0)
		{
			tvNavigationText.setText(Global.NEVIGATION_TEXT);
			tvNavigationText.setVisibility(View.VISIBLE);
		}

		tvTitle.setText(getResources().getString(R.string.products));
		tvTitle.setBackgroundDrawable(null);
		progress = (ProgressBar) findViewById(R.id.progress);

		SetOnClickListener();
	}

	/**
	 * Each call starts a new task without cancelling earlier ones, and the progress bar stays
	 * visible until a task's onPostExecute hides it.
	 */
	private void iniitaliseAdapter(String prodName)
	{
		Global.logInfo(TAG + "iniitaliseAdapter - ");
		progress.setVisibility(View.VISIBLE);
		
			new GetProductList().execute(prodName);
	}

	public void SetOnClickListener()
	{
		Global.logInfo(TAG + "SetOnClickListener - ");
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnSearchAllProd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		etProduct.setOnClickListener(this);
		// The filter row opens the supplier list only when this screen was not itself reached from
		// a supplier.
		if (!isFromSupplier)
			llFilteredOn.setOnClickListener(this);
		tvRemoveFilter.setOnClickListener(this);
		etProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed here; returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					String name = v.getText().toString();
					
					iniitaliseAdapter(name);
					
                    hideKeyboard();
                    showhideBottom(View.VISIBLE);
					handled = true;
				}
				return handled;
			}
		});
		etProduct.addTextChangedListener(watcher);
	}
	private TextWatcher watcher = new TextWatcher(){

	    @Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	       Global.logInfo(TAG + "onTextChanged - ");
			// Each keystroke starts a full query with the untrimmed text, unlike the other
			// callers, which trim.
			iniitaliseAdapter(s.toString());
	    }

	};

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.btnCancel:
			
			// setText("") fires the watcher, which already starts one reload, and the explicit
			// iniitaliseAdapter("") below starts a second one.
			btnCancel.setVisibility(View.GONE);
			hideKeyboard();
			etProduct.setText("");
			iniitaliseAdapter("");
			showhideBottom(View.VISIBLE);
			break;
		case R.id.btnBack:
			
			ProductGroup.group.back();
			break;

		case R.id.imgHome:
			
			ProductGroup.group.finish();
			break;
		case R.id.etProductSearch:
			
			btnCancel.setVisibility(View.VISIBLE);
			showhideBottom(View.GONE);
			break;
		case R.id.btnSearchAllProd:
			
			// The group's content is replaced under the id "ProductListActivity", passing the
			// trimmed search text and the job flag along to the all-products screen.
			View view = ProductGroup.group
					.getLocalActivityManager()
					.startActivity("ProductListActivity",
							new Intent(this, AllProductActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("searchproductname", etProduct.getText().toString().trim()).putExtra("iscomefromjob", isComeFromJob)).getDecorView();
			ProductGroup.group.replaceView(view);
			break;
		case R.id.llFilteredOn:

			Intent intent = new Intent();
			intent.setClass(this, SupplierListActivity.class);
			intent.putExtra("isFromPrdtList", true);
			intent.putExtra("categoryindex", productCategory);
			intent.putExtra("subcategoryindex", productSubCategory);
			intent.putExtra("subsubcategoryindex", productSubSubCategory);
			intent.putExtra("iscomefromjob", isComeFromJob);
			// The search text is forwarded only when it is non-blank after trimming.
			if(etProduct.getText().toString().trim().length() > 0)
				intent.putExtra("searchproductname", etProduct.getText().toString().trim());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View view1 = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			ProductGroup.group.replaceView(view1);

			break;
		case R.id.tvRemoveFilter:
			
			// Resetting supplierNumber to -1 drops the supplier from every query branch. Restoring
			// showBySupplier keeps onPostExecute from showing the remove link again.
			supplierNumber = -1;
			supplierName = "";
			tvFilterdOn.setText(showBySupplier);
			imgSupplierIcon.setVisibility(View.VISIBLE);
			tvRemoveFilter.setVisibility(View.GONE);
			iniitaliseAdapter(etProduct.getText().toString().trim());
			break;
		}
	}
	
	public void handleResume()
	{
		// onResume runs on first start as well as on every return to the foreground, so the list
		// is always rebuilt from the current trimmed search text.
		iniitaliseAdapter(etProduct.getText().toString().trim());

	}
	
	public void handlePause()
	{
		
	}
	
	class GetProductList extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected Object doInBackground(Object... params) 
		{
			String productName = (String) params[0];
			
			// From the supplier list with supplier 5: an empty name lists that supplier's products
			// for the given categories, while any text searches within the supplier and the
			// subcategory only.
			if(isFromSupplier && supplierNumber > 0)
			{
				Global.logInfo(TAG + "Search by supplier");
				if(productName.length() > 0)
					products = mds.searchProductListBySupplierAndSubCategory(productName, supplierNumber, productSubCategory);
				else
					products = mds.getProductListBySupplierAndSubCategory(supplierNumber, productCategory, productSubCategory, productSubSubCategory);
			}
			else if(!isFromSupplier && supplierNumber > 0 && productCategory > 0 && productSubCategory > 0 && productSubSubCategory > 0)
			{
				Logger.info(TAG + " Search product by supplier name, product name or number, product cate , subcat & subsubcat");
				products = mds.searchProductListByCategoryAndSubCategory(productName, productCategory, productSubCategory, productSubSubCategory, supplierNumber);
			}
			else
			{
				Global.logInfo(TAG + "Search by product category");
				if(productName.length() > 0)
					products = mds.searchProductListByCategoryAndSubCategory(productName, productCategory, productSubCategory, productSubSubCategory, supplierNumber);
				else
					products = mds.getProductListByCategoryAndSubCategory(productCategory, productSubCategory, productSubSubCategory, supplierNumber);
			}
			Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - " + products.size());
			
			return null;
		}
		
		public void onPostExecute(Object result)
		{
			// A new adapter is built on each completion, so the list shows the result of whichever
			// task finished last.
			productAdapter = new ProductListAdapter(ProductListActivity.this, products, isComeFromJob);
			productList.setAdapter(productAdapter);
			progress.setVisibility(View.GONE);
			// The remove-filter link replaces the supplier icon only when a supplier filter label
			// is showing and the screen was not entered from a supplier.
			if (!tvFilterdOn.getText().toString().equalsIgnoreCase(showBySupplier) && !isFromSupplier)
			{
				imgSupplierIcon.setVisibility(View.GONE);
				tvRemoveFilter.setVisibility(View.VISIBLE);
			}
			progress.setVisibility(View.GONE);
			llFilteredOn.setVisibility(View.VISIBLE);
		}
		
		
	}

}
