/*
 * Shows the sub-sub-groups under a chosen category and sub-category inside the ProductGroup
 * activity group, optionally narrowed by a product-name search and a supplier filter. init reads
 * the launching extras into the category, sub-category and supplier fields, then wires the
 * listeners. Every list refresh goes through iniitaliseAdapter, which runs GetSubgroup to pick one
 * of four data-source queries from those fields, and onPostExecute shows the rows. A row tap, the
 * search-all button or the filter bar starts the next activity through ProductGroup's local
 * activity manager and swaps its decor view in, passing on ids, supplier and search text.
 * Global.NEVIGATION_TEXT is shared breadcrumb state that is shown here and rewritten before
 * forward navigation.
 */
package com.quadeto.malproff.tabactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import com.quadeto.malproff.adapter.CustomAdapter;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.SubSubGroupInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

/**
 * Class Description: This is the third level where user display sub group of
 * product
 * 
 */

public class SubSubGroup extends CustomTabActivity implements
		View.OnClickListener
{

	CustomAdapter adapter;
	ArrayList<SubSubGroupInfo> listSubGroup;
	ListView lvwSubgroup;
	private Button btnBack, btnCancel, btnSearchAllProd;
	private ImageView imgHome, imgSupplierIcon;
	private EditText etProduct;
	private LinearLayout llFilteredOn;
	private TextView tvTitle, tvNavigationText, tvFilterdOn, tvRemoveFilter;
	private boolean isComeFromJob;
	private static final String TAG = "SubSubGroup - ";
	private final static String PRODUCT_NAME = "productname";
	ProgressBar progress;

	private String searchProductName = "";

	MalProffDataSource mds = null;

	/**
	 * onActivityResult accepts a supplier choice only when both the request and result codes equal
	 * these values (500).
	 */
	public static final int REQUEST_CODE = 500;
	public static final int RESULT_CODE = 500;

	boolean isFromSupplier = false;
	/**
	 * -1 marks a value not given by the extras; GetSubgroup tests each with > 0, so 0 and -1 both
	 * mean no filter.
	 */
	int productCategory = -1, productSubCategory = -1, supplierNumber = -1;
	/**
	 * The three label texts are loaded from resources in init; onPostExecute compares the filter
	 * label against showBySupplier to decide whether a filter is active.
	 */
	String supplierName = "", filterdOn = "", removeFilter = "",
			showBySupplier = "", prod_cat_name = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.home_layout);
		Global.logInfo(TAG + "onCreate - ");
		init();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Global.logInfo(TAG + "onResume - ");
		// The list is queried again on every resume with the current search text, which is also
		// how it is first filled after onCreate.
		handleResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		handlePause();
	}

	public void onBackPressed()
	{
		Global.logInfo(TAG + "onBackPressed - ");
		ProductGroup.group.back();
	}

	private void init()
	{
		Global.logInfo(TAG + "init - ");

		showBySupplier = getString(R.string.show_by_supplier);
		filterdOn = getString(R.string.filteredon);
		removeFilter = getString(R.string.remove_filter);

		mds = Utils.getDataSource();

		setProducts();

		lvwSubgroup = (ListView) findViewById(R.id.productListView);
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		etProduct = (EditText) findViewById(R.id.etProductSearch);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSearchAllProd = (Button) findViewById(R.id.btnSearchAllProd);
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		progress = (ProgressBar) findViewById(R.id.progress);

		tvTitle.setText(getString(R.string.subsubgroup));
		tvTitle.setBackgroundDrawable(null);
		tvNavigationText = (TextView) findViewById(R.id.tvNavigationText);

		llFilteredOn = (LinearLayout) findViewById(R.id.llFilteredOn);

		imgSupplierIcon = (ImageView) findViewById(R.id.imgSupplierIcon);

		tvFilterdOn = (TextView) findViewById(R.id.tvFilterdOn);
		tvFilterdOn.setTextColor(Color.RED);

		tvRemoveFilter = (TextView) findViewById(R.id.tvRemoveFilter);
		tvRemoveFilter.setTextColor(Color.WHITE);
		tvRemoveFilter.setVisibility(View.GONE);

		// Each extra is optional; a missing key leaves the field at its default (-1, empty string
		// or false).
		Bundle data = getIntent().getExtras();

		if (data != null)
		{
			if (data.containsKey("categoryindex"))
			{
				productCategory = data.getInt("categoryindex");
				Global.logInfo(TAG + "init - productCategory - "
						+ productCategory);
			}
			if (data.containsKey("supplier_ID"))
			{
				supplierNumber = data.getInt("supplier_ID");
				Global.logInfo(TAG + "init - supplierId - " + supplierNumber);
			}
			if (data.containsKey("isFrmSupplier"))
			{
				isFromSupplier = data.getBoolean("isFrmSupplier");
				tvRemoveFilter.setVisibility(View.GONE);
				Global.logInfo(TAG + "init - isFromSupplier - "
						+ isFromSupplier);
			}
			if (data.containsKey("supplier_name"))
			{
				supplierName = data.getString("supplier_name");

				tvFilterdOn.setText(filterdOn + " " + supplierName);
				Global.logInfo(TAG + "init - supplierName - " + supplierName);
			}
			if (data.containsKey("iscomefromjob"))
			{
				isComeFromJob = data.getBoolean("iscomefromjob");
			}

			if (data.containsKey("searchproductname"))
			{
				searchProductName = data.getString("searchproductname");
				// The text is set before SetOnClickListener adds the TextWatcher, so this does not
				// start a query; the first load comes from onResume.
				etProduct.setText(String.valueOf(searchProductName));
			}

			if (data.containsKey("subcategoryindex"))
			{
				productSubCategory = data.getInt("subcategoryindex");
			}
		}

		if (Global.NEVIGATION_TEXT.trim().length() > 0)
		{
			tvNavigationText.setText(Global.NEVIGATION_TEXT);
			tvNavigationText.setVisibility(View.VISIBLE);
		}
		SetOnClickListener();
	}

	private void SetOnClickListener()
	{
		Global.logInfo(TAG + "SetOnClickListener - ");

		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSearchAllProd.setOnClickListener(this);
		// When opened from a supplier the filter bar gets no click listener, so the supplier
		// filter cannot be changed from this screen.
		if (!isFromSupplier)
			llFilteredOn.setOnClickListener(this);

		tvRemoveFilter.setOnClickListener(this);

		etProduct.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				boolean result = false;
				// Only the keyboard's search action is consumed (returns true); other actions fall
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					String productName = v.getText().toString();
					iniitaliseAdapter(productName);
					hideKeyboard();
					showhideBottom(View.VISIBLE);
					result = true;
				}
				return result;
			}
		});

		etProduct.setOnClickListener(this);
		lvwSubgroup.setOnItemClickListener(subSubgroupItemListener);

		etProduct.addTextChangedListener(watcher);
	}

	private void iniitaliseAdapter(String productName)
	{
		Global.logInfo(TAG + "iniitaliseAdapter - ");
		progress.setVisibility(View.VISIBLE);

		new GetSubgroup().execute(productName);
	}

	@Override
	public void onClick(View v)
	{
		Global.logInfo(TAG + "onClick - ");
		switch (v.getId())
		{
		case R.id.btnCancel:
		{
			// Clearing the text also fires the TextWatcher, which starts its own GetSubgroup with
			// "", in addition to the explicit call below.
			btnCancel.setVisibility(View.GONE);
			hideKeyboard();
			etProduct.setText("");
			iniitaliseAdapter("");
			showhideBottom(View.VISIBLE);
			break;
		}
		case R.id.btnBack:
		{
			ProductGroup.group.back();
			break;
		}
		case R.id.imgHome:
		{
			ProductGroup.group.finish();
			break;
		}
		case R.id.etProductSearch:
		{
			// Tapping the search box shows Cancel and hides the bottom area; Cancel and the search
			// action restore it with VISIBLE.
			btnCancel.setVisibility(View.VISIBLE);
			showhideBottom(View.GONE);
			break;
		}

		case R.id.btnSearchAllProd:
		{
			// The all-products view is started under the id "ProductListActivity", the same id the
			// row listener uses, and replaces the current view in the group.
			View view = ProductGroup.group.getLocalActivityManager()
					.startActivity(
							"ProductListActivity",
							new Intent(SubSubGroup.this,
									AllProductActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("iscomefromjob",
											isComeFromJob)
									.putExtra(
											"searchproductname",
											etProduct.getText().toString()
													.trim())).getDecorView();
			ProductGroup.group.replaceView(view);
			break;
		}

		case R.id.llFilteredOn:
		{
			// The breadcrumb is cut back to the category name alone before moving to the supplier
			// list.
			Global.NEVIGATION_TEXT = "";

			Global.NEVIGATION_TEXT = Global.PROD_CAT_NAME;

			Intent intent = new Intent();
			intent.setClass(SubSubGroup.this, SupplierListActivity.class);
			intent.putExtra("iscomefromjob", isComeFromJob);
			intent.putExtra("isFromSubSubGroup", true);
			intent.putExtra("categoryindex", productCategory);
			intent.putExtra("subcategoryindex", productSubCategory);
			// The search text is passed on only when it is not blank.
			if (etProduct.getText().toString().trim().length() > 0)
				intent.putExtra("searchproductname", etProduct.getText().toString()
						.trim());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			View view = ProductGroup.group.getLocalActivityManager()
					.startActivity("SupplierListActivity", intent)
					.getDecorView();
			ProductGroup.group.replaceView(view);
			break;
		}

		case R.id.tvRemoveFilter:
		{
			// Resetting the supplier to -1 makes GetSubgroup skip both supplier queries; the list
			// is reloaded with the current search text.
			supplierNumber = -1;
			supplierName = "";

			tvFilterdOn.setText(showBySupplier);
			imgSupplierIcon.setVisibility(View.VISIBLE);
			tvRemoveFilter.setVisibility(View.GONE);

			iniitaliseAdapter(etProduct.getText().toString().trim());
			break;
		}
		default:
			break;
		}
	}

	public void handleResume()
	{
		iniitaliseAdapter(etProduct.getText().toString().trim());
	}

	public void handlePause()
	{

	}

	/**
	 * Responsible to perform certin action on click on item from list
	 */
	AdapterView.OnItemClickListener subSubgroupItemListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> group, View view, int position,
				long arg3)
		{
			Global.logInfo(TAG + "subgroupItemListener - onItemClick - ");

			// position indexes listSubGroup, the same list handed to the adapter in onPostExecute,
			// so rows and entries line up.
			SubSubGroupInfo subgrop = listSubGroup.get(position);

			Global.logInfo(TAG + "subgroupItemListener - onItemClick - HG - "
					+ subgrop.mainCatId + " - UG - " + subgrop.subCatId);

			Global.NEVIGATION_TEXT = null;

			// Builds the breadcrumb from category, sub-category and the tapped row, e.g. "A > B >
			// C".
			Global.NEVIGATION_TEXT = Global.PROD_CAT_NAME + " > "
					+ Global.PROD_SUBCAT_NAME + " > " + subgrop.subCatName;

			Intent i = new Intent(SubSubGroup.this, ProductListActivity.class);

			Logger.info(TAG + " isFromSupplier  " + isFromSupplier);

			// Supplier extras, including isFrmSupplier, are forwarded only when a supplier is set;
			// otherwise the next screen gets none of them.
			if (supplierNumber > 0)
			{
				i.putExtra("supplier_ID", supplierNumber);
				i.putExtra("supplier_name", supplierName);
				i.putExtra("isFrmSupplier", isFromSupplier);
			}

			// The ids are held as strings; a non-numeric id makes Integer.parseInt throw
			// NumberFormatException here.
			i.putExtra("categoryindex", Integer.parseInt(subgrop.mainCatId));
			i.putExtra("subcategoryindex",
					Integer.parseInt(subgrop.subCatId));
			i.putExtra("subsubcategoryindex",
					Integer.parseInt(subgrop.subSubCatId));
			i.putExtra("iscomefromjob", isComeFromJob);
			if (etProduct.getText().toString().trim().length() > 0)
				i.putExtra("searchproductname", etProduct.getText().toString().trim());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View v = ProductGroup.group.getLocalActivityManager()
					.startActivity("ProductListActivity", i).getDecorView();

			ProductGroup.group.replaceView(v);
		}
	};

	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			Global.logInfo(TAG + "onTextChanged - ");

			// Each text change starts a separate GetSubgroup, so typing "abc" issues three
			// queries, one per keystroke.
			iniitaliseAdapter(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		Global.logInfo(TAG + "onActivityResult - ");

		// A missing supplier_ID yields 0, which GetSubgroup treats as no supplier; no query is
		// started here.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE)
		{

			supplierNumber = data.getIntExtra("supplier_ID", 0);
			supplierName = data.getStringExtra("supplier_name");
			tvFilterdOn.setText(filterdOn + " " + supplierName);
			tvRemoveFilter.setVisibility(View.VISIBLE);

		}
		else
		{
			Global.logInfo(TAG + "onActivityResult - Else");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the rows for the list off the UI thread. The chosen query's rows are returned and
	 * onPostExecute keeps them in listSubGroup on the UI thread.
	 */
	class GetSubgroup extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			// The single parameter is the search text passed by iniitaliseAdapter; it may be
			// empty.
			String productName = (String) params[0];
			ArrayList<SubSubGroupInfo> list;
			// Branches are checked in order and the first match wins, e.g. supplier 7, category 2,
			// sub-category 3 takes the first; supplier 7, category -1, sub-category 3 takes the
			// second; no supplier and text "ab" takes the name search; otherwise all groups of the
			// category are listed.
			if (productCategory > 0 && supplierNumber > 0
					&& productSubCategory > 0)
			{
				list = mds
						.getSubSubGroupBySupplierAndProductCategory(
								productName, supplierNumber, productCategory,
								productSubCategory);
			}
			else if (supplierNumber > 0 && productSubCategory > 0)
			{
				list = mds.getSubSubGroupBySupplier(productName,
						supplierNumber, productCategory, productSubCategory);
			}
			else if (productName.length() > 0)
			{
				list = mds.searchSubSubgroupProduct(productName,
						productCategory, productSubCategory);
			}
			else
			{

				list = mds.getSubSubGroupByCategory(productCategory,
						productSubCategory);
			}

			Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - "
					+ list.size());
			return list;
		}

		@Override
		public void onPostExecute(Object result)
		{
			// Runs on the UI thread, replacing the list and building a fresh adapter on each load.
			listSubGroup = (ArrayList<SubSubGroupInfo>) result;
			adapter = new CustomAdapter(SubSubGroup.this, listSubGroup);
			lvwSubgroup.setAdapter(adapter);

			// Example: after the filter is removed the label equals showBySupplier, so the
			// supplier icon stays and the remove link stays hidden; with a supplier name in the
			// label it is swapped for the remove link.
			if (!tvFilterdOn.getText().toString()
					.equalsIgnoreCase(showBySupplier)
					&& !isFromSupplier)
			{
				imgSupplierIcon.setVisibility(View.GONE);
				tvRemoveFilter.setVisibility(View.VISIBLE);
			}

			progress.setVisibility(View.GONE);
			llFilteredOn.setVisibility(View.VISIBLE);
		}
	}
}
