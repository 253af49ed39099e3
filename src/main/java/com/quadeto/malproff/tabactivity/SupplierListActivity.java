/*
 * Shows a searchable list of suppliers inside a tabbed activity group, narrowed by the category
 * and subcategory indexes passed in the launching intent. A search text change, the keyboard
 * search action, the cancel button and every resume each start a GetSupplierList task. That task
 * queries the data source off the UI thread, then replaces the supplier list and sets a fresh
 * adapter. Tapping a row builds an intent with the supplier number, name and search text, then
 * replaces the group's current view with a screen picked by whichever launch flag is set.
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
import android.widget.TextView.OnEditorActionListener;

import com.quadeto.malproff.AllProductActivity;
import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.adapter.CustomAdapter;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.SupplierInfo;
import com.quadeto.malproff.library.Utils;

import java.util.ArrayList;

public class SupplierListActivity extends CustomTabActivity implements OnClickListener {
	
	private TextView tvTitle;
	private TextView tvNavigationText;
	ListView lvSupplier;
	private Button btnBack;
	
	/**
	 * Read by the adapter by position; it is replaced whole in onPostExecute, never changed in
	 * place.
	 */
	ArrayList<SupplierInfo> supplier = new ArrayList<SupplierInfo>();
	/**
	 * A value of -1 means the intent gave no index; the query in doInBackground treats only values
	 * above -1 as filters.
	 */
	int productCategory = -1;
	int productSubCategory = -1;
	int productSubSubCategory = -1;
	int supplierNumber = -1;
	
	private EditText etProduct;
	private Button btnCancel;
	private Button btnSearchAllProd;
	
	private ImageView imgHome;
	private boolean isComeFromJob;
	
	static final String TAG = "SupplierListActivity - ";
	static final String PRODUCT_NAME = "productname";
	
	
	/**
	 * Copied from the intent into the search box, which from then on holds the search text.
	 */
	private String searchProductName = "";
	MalProffDataSource mds = null;	
	ProgressBar progress;
	boolean isFromProductList = false;
	/**
	 * Only one of these is acted on per row click, checked in order: sub group, sub-sub group,
	 * product list, all-product list.
	 */
	boolean isFromSubGroup,isFrmAllPrdtList, isFromSubSubGroup;
	LayoutInflater inflater;
	CustomAdapter adapter;
	
	/**
	 * Every keystroke starts its own query task, so several may run at once, and whichever
	 * finishes last sets the list.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Global.logInfo(TAG+"onTextChanged - ");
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_layout);
		Global.logInfo(TAG+"onCreate - ");
		init();

	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
	    super.onNewIntent(intent); 
	    
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Also the first load, since init fills the search box before the watcher is attached and
		// so runs no query itself.
		handleResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		handlePause();
	}
	
	@Override
	public void onBackPressed() {
		Global.logInfo(TAG+"onBackPressed - ");
		// The group owns navigation between its child activities, so back is passed to it rather
		// than finishing this one.
		ProductGroup.group.back();
	}
	
	private void init(){
		Global.logInfo(TAG+"init - ");
		inflater = LayoutInflater.from(this);
		mds = Utils.getDataSource();
		setProducts();
		lvSupplier = (ListView)findViewById(R.id.productListView);
		btnBack = (Button)findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		etProduct = (EditText)findViewById(R.id.etProductSearch);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnSearchAllProd = (Button)findViewById(R.id.btnSearchAllProd);
		tvTitle = (TextView)findViewById(R.id.txtTitle);
		progress = (ProgressBar) findViewById(R.id.progress);
		
		tvNavigationText = (TextView) findViewById(R.id.tvNavigationText);
		
		// The breadcrumb defaults to the category name and is replaced below when a navigation
		// path is set.
		tvNavigationText.setVisibility(View.VISIBLE);
		tvNavigationText.setText(Global.PROD_CAT_NAME);
		tvTitle.setText(getResources().getString(R.string.supplier));
		tvTitle.setBackgroundDrawable(null);

		// Missing extras leave the defaults of -1 and false in place.
		Bundle data = getIntent().getExtras();
		if(data != null){
			if(data.containsKey("categoryindex")){
				productCategory = data.getInt("categoryindex");
				Global.logInfo(TAG+"init - productCategory - "+productCategory);
			}
			if(data.containsKey("subcategoryindex"))
				productSubCategory = data.getInt("subcategoryindex");
			if(data.containsKey("subsubcategoryindex"))
				productSubSubCategory = data.getInt("subsubcategoryindex");
			if(data.containsKey("searchproductname")){
				searchProductName = data.getString("searchproductname");
				etProduct.setText(String.valueOf(searchProductName));
			}
			if(data.containsKey("isFromSubGroup"))
				isFromSubGroup = data.getBoolean("isFromSubGroup");
			if(data.containsKey("isFromSubSubGroup"))
				isFromSubSubGroup = data.getBoolean("isFromSubSubGroup");
			if(data.containsKey("isFromPrdtList"))
				isFromProductList = data.getBoolean("isFromPrdtList");
			if(data.containsKey("isFromAllPrdtList"))
				isFrmAllPrdtList = data.getBoolean("isFromAllPrdtList");
			if(data.containsKey("iscomefromjob"))
				isComeFromJob = data.getBoolean("iscomefromjob");
		}
		
		// With a path such as "A > B", the breadcrumb becomes "A > B > " plus the show-by-supplier
		// label.
		if(Global.NEVIGATION_TEXT.trim().length()>0){
			tvNavigationText.setVisibility(View.VISIBLE);
			tvNavigationText.setText(Global.NEVIGATION_TEXT+" > "+getString(R.string.show_by_supplier));
		}

		SetOnClickListener();
	}
	
	private void SetOnClickListener(){
		Global.logInfo(TAG+"SetOnClickListener - ");
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSearchAllProd.setOnClickListener(this);
		
		etProduct.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	String name = v.getText().toString();
                    // Generate List Using Category ID and Search text
                    iniitaliseAdapter(name);
                    hideKeyboard();
                    // Brings back the bottom bar that tapping the search box hid.
                    showhideBottom(View.VISIBLE);
                    handled = true;
                }
                return handled;
			}
		});
		
		etProduct.setOnClickListener(this);
		etProduct.addTextChangedListener(watcher);
	}
	
	private void iniitaliseAdapter(String productName){
		Global.logInfo(TAG+"iniitaliseAdapter - ");
		// Stays visible until the task's onPostExecute hides it.
		progress.setVisibility(View.VISIBLE);
			
		new GetSupplierList().execute(productName);
	}
	
	@Override
	public void onClick(View v) {
		Global.logInfo(TAG+"onClick - ");
		switch (v.getId()) {
		case R.id.btnCancel:
			btnCancel.setVisibility(View.GONE);
			hideKeyboard();
			// Clearing the text fires the watcher, so together with the next call this starts two
			// empty-text queries, each loading the unfiltered list for the current category.
			etProduct.setText("");
			iniitaliseAdapter("");
			showhideBottom(View.VISIBLE);
			break;
		case R.id.btnBack:
			onBackPressed();
			break;
		case R.id.imgHome:
			ProductGroup.group.finish();
			break;
		// Tapping the search box shows cancel and hides the bottom bar until cancel or the search
		// action restores it.
		case R.id.etProductSearch:
			btnCancel.setVisibility(View.VISIBLE);
			showhideBottom(View.GONE);
			break;
		case R.id.btnSearchAllProd:
			// Opens the all-product screen with the trimmed search text, reusing the group's
			// "ProductListActivity" id with CLEAR_TOP so it replaces the current view.
			View view1 = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", new Intent(SupplierListActivity.this,AllProductActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("searchproductname", etProduct.getText().toString().trim())).getDecorView();
			ProductGroup.group.replaceView(view1);
			break;
		default:
			// Any other id goes to the base class handler.
			super.onClick(v);
			break;
		}
	}
	

	public void handleResume() {
		// Trimmed here, unlike the watcher path, so "  bolt " is queried as "bolt" on resume but
		// as typed while editing.
		iniitaliseAdapter(etProduct.getText().toString().trim());
	}

	public void handlePause() {
		
	}
	
	class GetSupplierList extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// The first parameter must be the search String; execute is always given one.
			String productName = (String)params[0]; 
			ArrayList<SupplierInfo> list;
			
			// The query is chosen by which indexes are set. For example, category 2 with
			// subcategory 5 uses the category-and-subcategory query, category 2 with subcategory
			// -1 uses the category query, and category -1 lists all suppliers. In each case an
			// empty name picks the overload without text, and the sub-sub index never narrows the
			// query.
			if( productCategory > -1 && productSubCategory > -1){     
				if(productName.length() > 0)
					list = mds.getSupplierInfoByProductCategoryAndSubCategory(productName, productCategory, productSubCategory);
				else
					list = mds.getSupplierInfoByProductCategoryAndSubCategory(productCategory, productSubCategory);
            }else if( productCategory > -1){
            	if( productName.length() > 0)
            		list = mds.getSupplierInfoByProductCategory(productName, productCategory);
            	else
            		list = mds.getSupplierInfoByProductCategory(productCategory);
            }else{
            	if(productName.length() > 0)
            		list = mds.getSupplierInfo(productName);
            	else
            		list = mds.getSupplierInfo();
            }
			// The data source must return a list, not null, since its size is read here.
			Global.logInfo(TAG+"iniitaliseAdapter - handler - "+"handleMessage - size - "+list.size());
			return list;
		}
		
		@Override
		public void onPostExecute(Object result) {
			// This runs on the UI thread, so supplier is replaced here together with the adapter
			// that reads it.
			supplier = (ArrayList<SupplierInfo>) result;
			// A new adapter makes the list view re-read the replaced supplier list.
			SupplierListAdapter slAdapter = new SupplierListAdapter();
			lvSupplier.setAdapter(slAdapter);
			progress.setVisibility(View.GONE);
		}

	}
	
	public class SupplierListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Follows the current supplier list, so the count changes only when onPostExecute
			// swaps it.
			return supplier.size();
		}

		@Override
		public Object getItem(int position) {
			// Row data comes straight from supplier by position, so this adapter hands back no
			// item object or id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// A new cell is inflated for every row; the recycled contentView is not reused.
			RelativeLayout listCell = (RelativeLayout) inflater.inflate(R.layout.list_item_layout, null);
			
			TextView txtCateName = (TextView)listCell.findViewById(R.id.txtName);
			txtCateName.setText(supplier.get(position).vendor);
			
			ImageView imgCatIcon = (ImageView) listCell.findViewById(R.id.imgCatIcon);
			imgCatIcon.setImageResource(R.drawable.supplier);
			
			// The position is captured as final so the click listener can look the supplier up
			// when tapped.
			final int suppIndex = position;
			listCell.setClickable(true);
			listCell.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// levNumber is parsed as an int, so a non-numeric value throws
					// NumberFormatException.
					int supplierId = Integer.parseInt(supplier.get(suppIndex).levNumber);
					String supplierName = supplier.get(suppIndex).vendor;
					
					Intent i=new Intent();
					i.putExtra("supplier_ID", supplierId);
					i.putExtra("supplier_name", supplierName);
					i.putExtra("iscomefromjob", isComeFromJob);
					// The search text is passed on only when it is non-empty after trimming.
					if(etProduct.getText().toString().trim().length()>0)
						i.putExtra("searchproductname", etProduct.getText().toString().trim());

					
					if(isFromSubGroup){
						// This flag is set in the three branches that return to a grouping or
						// product list, but not in the all-product or default branches.
						Global.SUB_SUPP_BACK = true;
						i.setClass(SupplierListActivity.this, SubGroup.class);
						i.putExtra("categoryindex", productCategory);
						i.putExtra("isFrmSupplier", false);
						
						// Drops the two newest history entries before the new view is pushed,
						// which needs the history to hold at least two entries.
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						
						// Every branch starts its target under the same "ProductListActivity" id
						// with CLEAR_TOP, replacing the view shown in the group.
						View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						ProductGroup.group.replaceView(view);
					}else if(isFromSubSubGroup){
						Global.SUB_SUPP_BACK = true;
						i.setClass(SupplierListActivity.this, SubSubGroup.class);
						i.putExtra("categoryindex", productCategory);
						i.putExtra("subcategoryindex", productSubCategory);
						i.putExtra("isFrmSupplier", false);
						
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						
						View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						ProductGroup.group.replaceView(view);
					}else if(isFromProductList){
						Global.SUB_SUPP_BACK = true;
						i.setClass(SupplierListActivity.this, ProductListActivity.class);
						i.putExtra("categoryindex", productCategory);
						i.putExtra("subcategoryindex", productSubCategory);
						i.putExtra("subsubcategoryindex", productSubSubCategory);
						i.putExtra("isFrmSupplier", false);
						
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						
						View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						ProductGroup.group.replaceView(view);
					}else if(isFrmAllPrdtList){
						i.setClass(SupplierListActivity.this, AllProductActivity.class);
						i.putExtra("isFrmSupplier", false);
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						ProductGroup.group.history.remove(ProductGroup.group.history.size()-1);
						
						View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						ProductGroup.group.replaceView(view);
					}else{
						Global.PROD_CAT_NAME = "";
						Global.PROD_CAT_NAME = getString(R.string.show_by_supplier)+" > "+supplierName;
						i.setClass(SupplierListActivity.this, SubGroup.class);
						i.putExtra("isFrmSupplier", true);
						View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						ProductGroup.group.replaceView(view);
					}
					
				}
			});
			
			return listCell;
		}

	}
	
}
