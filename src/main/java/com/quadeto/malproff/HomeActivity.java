/*
 * Shows the product category list inside the ProductGroup container, with a search box that
 * filters the categories. Loading runs off the UI thread: a keyboard search, a text change, the
 * cancel button or a resume each call iniitaliseAdapter. That starts a GetProdctCategory task,
 * which queries MalProffDataSource, puts Favourites and Show-by-supplier rows in front, and
 * installs a new CategoryListAdapter. Tapping a row or the search-all button starts the next
 * screen through ProductGroup's local activity manager, sets navigation values in Global, and
 * swaps the new screen's decor view in. The dialog helpers build popups for phone and email
 * contact.
 */
package com.quadeto.malproff;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductCategoryInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.CustomTabActivity;
import com.quadeto.malproff.tabactivity.FavouriteProdListActivity;
import com.quadeto.malproff.tabactivity.ProductListActivity;
import com.quadeto.malproff.tabactivity.SubGroup;
import com.quadeto.malproff.tabactivity.SupplierListActivity;

import java.util.ArrayList;

public class HomeActivity extends CustomTabActivity implements
		OnClickListener {

	private LayoutInflater inflater;
	private Button btnBack, btnSearchAllProd, btnCancel;
	private ImageView imgHome;
	private ListView cateListView;
	/**
	 * Replaced as a whole by each GetProdctCategory run on its background thread; rows 0 and 1 are
	 * always the two synthetic entries.
	 */
	ArrayList<ProductCategoryInfo> prodList = new ArrayList<ProductCategoryInfo>();
	private EditText etProduct;
	private CategoryListAdapter cateAdapter;
	private final static String TAG = "HomeActivity - ", PRODUCT_NAME = "productname";
	/**
	 * Read once from the starting intent and passed to every screen opened from a category row; it
	 * stays false when the extra is absent.
	 */
	private boolean isComeFromJob;
	ProgressBar progress;
	/**
	 * Set in init from Utils.getDataSource and read by the background task, so init must run
	 * before any load starts.
	 */
	MalProffDataSource mds = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_layout);
		Global.logInfo(TAG + "onCreate - ");
		init();
	}
	
	/**
	 * super is not called, so the default handling does not finish this activity; back steps
	 * through ProductGroup's own navigation instead.
	 */
	@Override
	public void onBackPressed() {
		Global.logInfo(TAG + "onBackPressed - ");
		ProductGroup.group.back();
	}

	/**
	 * onResume also runs right after onCreate, so the list is first loaded here and reloaded with
	 * the current search text every time the screen returns.
	 */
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

	private void init() {
		Global.logInfo(TAG + "init - ");
		mds = Utils.getDataSource();
		setProducts();
		
		Global.productIndex = 0;
		inflater = LayoutInflater.from(this);
		
		cateListView = (ListView) findViewById(R.id.productListView);
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnSearchAllProd = (Button) findViewById(R.id.btnSearchAllProd);
		etProduct = (EditText) findViewById(R.id.etProductSearch);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		progress = (ProgressBar) findViewById(R.id.progress);

		// getExtras returns null when the intent carries no extras, hence the null check before
		// the key lookup.
		Bundle data = getIntent().getExtras();
		if (data != null && data.containsKey("iscomefromjob")) {
			isComeFromJob = data.getBoolean("iscomefromjob");
		}
		addListeners();
	}

	/**
	 * Shows the spinner and starts a new background load. The spinner is hidden again only in
	 * onPostExecute, and each call starts its own separate task.
	 */
	private void iniitaliseAdapter(String productName) {
		Global.logInfo(TAG + "iniitaliseAdapter - productName - "+productName);
		progress.setVisibility(View.VISIBLE);
		new GetProdctCategory().execute(productName);
	}
	
	class GetProdctCategory extends AsyncTask<Object, Object, Object>{
		
		@Override
		protected Object doInBackground(Object... params) {
			String productName = (String) params[0];
			// An empty string lists every category. Any other text, including spaces passed
			// untrimmed by the text watcher, goes to searchProductCategory.
			if(productName.length()>0) {
				prodList = mds.searchProductCategory(productName);
			} else {
				prodList = mds.getProductCategories();
			}
			// Favourites and supplier entries are always listed first
			ProductCategoryInfo favCat = new ProductCategoryInfo();
			favCat.PDT_CATNAME = getString(R.string.favorite);
			prodList.add(0, favCat);
			
			ProductCategoryInfo supplierCat = new ProductCategoryInfo();
			supplierCat.PDT_CATNAME = getString(R.string.show_by_supplier);
			// Both rows are inserted after the query. A search returning three categories
			// therefore gives five entries, with the first real category at position 2;
			// CategoryListAdapter depends on this layout.
			prodList.add(1, supplierCat);
			
			Global.logInfo(TAG + "iniitaliseAdapter - runOnUiThread - run - size - "+prodList.size());
			return prodList;
		}
		
		/**
		 * Runs on the UI thread, so the adapter swap and hiding the spinner happen here; the
		 * result is the same list object stored in prodList.
		 */
		@Override
		public void onPostExecute(Object result) {
			ArrayList<ProductCategoryInfo> myProdList = (ArrayList<ProductCategoryInfo>) result;
			cateAdapter = new CategoryListAdapter(myProdList);
			cateListView.setAdapter(cateAdapter);
			progress.setVisibility(View.GONE);
		}
		
	}

	private void addListeners() {
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnSearchAllProd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		etProduct.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false for other actions
				// leaves them to the default editor handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String name = v.getText().toString();
					iniitaliseAdapter(name);
					hideKeyboard();
					showhideBottom(View.VISIBLE);
					handled = true;
				}
				return handled;
			}
		});
		etProduct.setOnClickListener(this);
		etProduct.addTextChangedListener(watcher);
		// Hides the bottom area while the box is being edited; when focus leaves, it restores the
		// area and closes the keyboard.
		etProduct.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showhideBottom(View.GONE);
				} else {
					showhideBottom(View.VISIBLE);
					hideKeyboard();
				}
			}
		});
		
	}
	
	
	public void showSearchDialog(){
		// The dialog is built on getParent(), the activity this one is embedded in, rather than on
		// this activity.
		final Dialog searchDialog = new Dialog(getParent());
		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setCancelable(true);
		searchDialog.setContentView(R.layout.search_popup_layout);
		
		Button closeButton = (Button) searchDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchDialog.dismiss();				
			}
		});
		searchDialog.show();
	}

	
	public void showTrainingDialog(){
		final Dialog trainDialog = new Dialog(getParent());
		trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		trainDialog.setCancelable(true);
		trainDialog.setContentView(R.layout.train_popup_layout);
		
		Button dialogCallButton = (Button) trainDialog.findViewById(R.id.btnCall);
		dialogCallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trainDialog.dismiss();
				// ACTION_DIAL with no number opens the dialer empty and does not place a call by
				// itself.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				HomeActivity.this.startActivity(callIntent);
			}
		});
		
		Button dialogEmailButton = (Button) trainDialog.findViewById(R.id.btnSendMail);
		dialogEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trainDialog.dismiss();
				String strTo =  "contact@shop.example";
				String strSubject = "Kontaktskjema Mal Proff App";
				String strBody = "<br>-Sent from the Mal Proff App";
			    // Subject and body go through Uri.encode so spaces and the br markup survive
			    // inside the mailto query; ACTION_SENDTO with a mailto URI is answered by email
			    // apps.
			    String uriText =
			    		"mailto:" + strTo +
			    		"?subject=" + Uri.encode(strSubject) + 
			    		"&body=" + Uri.encode(strBody);

			    Uri uri = Uri.parse(uriText);

			    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			    sendIntent.setData(uri);
			    
			    HomeActivity.this.startActivity(sendIntent);
			}
		});
		
		Button closeButton = (Button) trainDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trainDialog.dismiss();				
			}
		});	
		trainDialog.show();
	}
	
	public void showMailDialog(){
		final Dialog mailDialog = new Dialog(getParent(), android.R.style.Theme_Translucent_NoTitleBar);
		mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mailDialog.setCancelable(true);
		mailDialog.setContentView(R.layout.send_mail_layout);
		
		Button dialogBackButton = (Button) mailDialog.findViewById(R.id.btnBack);
		dialogBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mailDialog.dismiss();
			}
		});
		
		Button dialogSendButton = (Button) mailDialog.findViewById(R.id.btnSend);
		dialogSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mailDialog.dismiss();
				// The recipient is inserted as typed, while subject and body are percent-encoded
				// before the URI is parsed.
				String strTo = ((EditText)mailDialog.findViewById(R.id.txtTo)).getText().toString();
				String strSubject = ((EditText)mailDialog.findViewById(R.id.txtSubject)).getText().toString();
				String strBody = ((EditText)mailDialog.findViewById(R.id.txtBody)).getText().toString();
				String uriText =
			    		"mailto:" + strTo +
			    		"?subject=" + Uri.encode(strSubject) + 
			    		"&body=" + Uri.encode(strBody);

			    Uri uri = Uri.parse(uriText);

			    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			    sendIntent.setData(uri);
			    
			    HomeActivity.this.startActivity(sendIntent);
			}
		});
		
		mailDialog.show();
	}
	
	

	/**
	 * Fires on every change, including setText calls made in code, and reloads the list with the
	 * raw, untrimmed text.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			btnCancel.setVisibility(View.GONE);
			hideKeyboard();
			// Clearing the box fires the watcher, which starts one load; the next line starts
			// another with the now-empty text, so the full category list comes back.
			etProduct.setText("");
			iniitaliseAdapter(etProduct.getText().toString().trim());
			showhideBottom(View.VISIBLE);
			break;
		case R.id.btnBack:
			ProductGroup.group.back();
			break;
		case R.id.imgHome:
			// Finishing the group closes the whole container, not just this screen.
			ProductGroup.group.finish();
			break;
		
		case R.id.etProductSearch:
			// Tapping the search box shows the cancel button and hides the bottom area while
			// typing.
			btnCancel.setVisibility(View.VISIBLE);
			showhideBottom(View.GONE);
			break;

		case R.id.btnSearchAllProd:
			// Global values are set before the screen starts, and the search text is passed
			// trimmed, so a blank box sends an empty string.
			Global.NEVIGATION_TEXT = "";
			Global.PROD_CAT_NAME = getString(R.string.searchallproduct);
			// The activity is started under the id ProductListActivity with
			// FLAG_ACTIVITY_CLEAR_TOP, and its decor view replaces the group's current view.
			View view = ProductGroup.group.getLocalActivityManager()
			.startActivity(
					"ProductListActivity",
					new Intent(this, AllProductActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra("searchproductname",
							etProduct.getText().toString().trim()))
							.getDecorView();

			ProductGroup.group.replaceView(view);
			break;
		
		}
	}

	/**
	 * Wraps the list built by GetProdctCategory; its own prodList field hides the activity's field
	 * and keeps the same list for the adapter's whole life.
	 */
	public class CategoryListAdapter extends BaseAdapter {

		ArrayList<ProductCategoryInfo> prodList;

		public CategoryListAdapter(ArrayList<ProductCategoryInfo> prodList) {
			this.prodList = prodList;
		}

		@Override
		public int getCount() {
			return prodList.size();
		}

		/**
		 * No items or ids are exposed; row clicks go through the listener attached to each cell in
		 * getView.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new cell is inflated on every call and arg1 is not reused, so each row gets a
			// fresh layout and its own click listener.
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.list_item_layout, null);
			TextView txtCateName = (TextView) cell.findViewById(R.id.txtName);
			// Rows 0 and 1 are the Favourites and Show-by-supplier entries added by the background
			// task, shown in red with their own icons; every other row is a real category shown in
			// white.
			if (position == 0) {
				txtCateName.setTextColor(Color.RED);
				ImageView imgIcon = (ImageView) cell.findViewById(R.id.imgCatIcon);
				imgIcon.setImageResource(R.drawable.bkt_btn_star);
			} else if (position == 1) {
				txtCateName.setTextColor(Color.RED);
				ImageView imgIcon = (ImageView) cell.findViewById(R.id.imgCatIcon);
				imgIcon.setImageResource(R.drawable.supplier);
			} else {
				txtCateName.setTextColor(Color.WHITE);
			}
			txtCateName.setText(prodList.get(position).PDT_CATNAME);
			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hideKeyboard();
					// While Global.noteViewFlag is set, every row at any position opens
					// ProductListActivity with no extras.
					if (Global.noteViewFlag) {
						Global.logInfo(TAG + "setOnClickListener - Global.noteViewFlag - "+Global.noteViewFlag);
						Intent i = new Intent(HomeActivity.this,
								ProductListActivity.class);
						View view = ProductGroup.group
								.getLocalActivityManager()
								.startActivity(
										"ProductListActivity",
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();

						ProductGroup.group.replaceView(view);
					} else {
						Global.logInfo(TAG + "setOnClickListener - tempProductCate - "+prodList.get(position).PDT_CATKEY);
						Intent i = new Intent();
						// Position decides the target: 0 opens favourites, 1 opens the supplier
						// list, and any other row opens SubGroup for that category.
						if (position == 0) {
							i.setClass(getApplicationContext(), FavouriteProdListActivity.class);
						} else if (position == 1) {
							Global.NEVIGATION_TEXT = "";
							Global.PROD_CAT_NAME = "";
							Global.PROD_CAT_NAME = getString(R.string.show_by_supplier);
							i.setClass(getApplicationContext(), SupplierListActivity.class);
							i.putExtra("showBySupplier", true);
							// The search text is passed on only when it is not blank after
							// trimming.
							if(etProduct.getText().toString().trim().length()>0) {
								i.putExtra("searchproductname",etProduct.getText().toString().trim());
							}
						} else {
							Global.NEVIGATION_TEXT = "";
							Global.PROD_CAT_NAME = null;
							Global.PROD_CAT_NAME = prodList.get(position).PDT_CATNAME;
							i.setClass(getApplicationContext(), SubGroup.class);
							// PDT_CATKEY must hold a decimal integer. For example "12" gives
							// categoryindex 12, while a non-numeric key makes Integer.parseInt
							// throw NumberFormatException.
							i.putExtra("categoryindex", Integer.parseInt(prodList.get(position).PDT_CATKEY));
							if(etProduct.getText().toString().trim().length()>0) {
								i.putExtra("searchproductname",etProduct.getText().toString().trim());
							}
						} 
						i.putExtra("iscomefromjob", isComeFromJob);
						// All three targets share the activity id ProductListActivity, and the
						// started activity's decor view replaces the group's current view.
						View view = ProductGroup.group
								.getLocalActivityManager()
								.startActivity(
										"ProductListActivity",
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();

						ProductGroup.group.replaceView(view);

					}
				}
			});

			return cell;
		}
	}

	public void handleResume() {
		// Unlike the watcher, this passes trimmed text, so a box holding only spaces lists every
		// category here.
		iniitaliseAdapter(etProduct.getText().toString().trim());
	}

	public void handlePause() {

	}
}
