/*
 * Shows the product subgroups of one category inside the ProductGroup activity group, optionally
 * narrowed by a supplier and by typed product text. Every refresh goes through iniitaliseAdapter,
 * which starts a GetSubgroup task: on resume, on each text change, on the search key, on cancel
 * and on removing the supplier filter. The task picks a MalProffDataSource query from
 * productCategory, supplierNumber and the text, then rebuilds the list adapter on the UI thread.
 * Tapping a row, the supplier bar or search-all builds an intent carrying category, supplier,
 * search text and the job flag, then swaps the group's view to that screen. init must run first,
 * because the task reads the fields and views it sets.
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
import com.quadeto.malproff.library.SubGroupInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

public class SubGroup extends CustomTabActivity implements View.OnClickListener {
  private static final String TAG = "SubGroup - ";

  /**
   * onActivityResult takes a supplier only when both the request code and the result code equal
   * 500.
   */
  public static final int REQUEST_CODE = 500;
  public static final int RESULT_CODE = 500;
  private static final String PRODUCT_NAME = "productname";
  CustomAdapter adapter;
  ArrayList<SubGroupInfo> listSubGroup;
  ListView lvwSubgroup;
  private Button btnBack, btnSearchAllProd, btnCancel;
  private ImageView imgHome, imgSupplierIcon;
  private EditText etProduct;
  private TextView tvTitle, tvNavigationText, tvRemoveFilter, tvFilterdOn;
  private LinearLayout llFilteredOn;

  /*
   * Variables for receiving the intent values from previous activity
   */
  int productCategory = -1; //intent from Category
  /**
   * The value -1 means no supplier filter. Every query branch tests for a value above zero, so 0
   * (what onActivityResult reads when the extra is missing) also means no filter.
   */
  int supplierNumber = -1;
  ProgressBar progress;
  /**
   * When true, the filter bar gets no click listener, and onPostExecute never swaps the supplier
   * icon for the remove-filter link.
   */
  boolean isFromSupplier = false; // Used when SubGroup is Call from supplier list Activity
  /**
   * Used only to prefill etProduct in init. The first query that uses it comes from the refresh in
   * onResume.
   */
  private String searchProductName = ""; //If function is called from search screen.
  MalProffDataSource mds = null;
  /**
   * filterdOn and showBySupplier are loaded from resources in init. onPostExecute compares the
   * filter label against showBySupplier to tell whether a supplier filter is shown.
   */
  String supplierName = "", filterdOn = "", removeFilter = "", showBySupplier = "", prod_cat_name = "";
  private boolean isComeFromJob;

  /*
   * Listener for Editing in EditText
   */
  private TextWatcher watcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Global.logInfo(TAG + "onTextChanged - ");
      // The first argument holds the text after the change, so every keystroke starts a new
      // background query with the full current text.
      iniitaliseAdapter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  AdapterView.OnItemClickListener subgroupItemListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int pos, long arg3) {
      Global.logInfo(TAG + "subgroupItemListener - onItemClick - ");
      // pos indexes listSubGroup, the list that onPostExecute last installed together with the
      // adapter.
      SubGroupInfo subgrop = listSubGroup.get(pos);
      Global.logInfo(TAG + "subgroupItemListener - onItemClick - HG - " + subgrop.HG + " - UG - " + subgrop.UG);
      //save subcategory name in global
      Global.PROD_SUBCAT_NAME = null;
      Global.PROD_SUBCAT_NAME = subgrop.NAVN;
      //Changing Navigation Here
      Global.NEVIGATION_TEXT = null;
      // For example, category "Paint" and subgroup "Primer" give the path "Paint > Primer".
      Global.NEVIGATION_TEXT = Global.PROD_CAT_NAME + " > " + subgrop.NAVN;
      Intent i = new Intent(SubGroup.this, SubSubGroup.class);
      Logger.info(TAG + " isFromSupplire  " + isFromSupplier);
      i.putExtra("iscomefromjob", isComeFromJob);
      // Supplier extras are added only while a supplier filter is active, so without one the next
      // screen receives no supplier keys.
      if (supplierNumber > 0) {
        i.putExtra("supplier_ID", supplierNumber);
        i.putExtra("supplier_name", supplierName);
        i.putExtra("isFrmSupplier", isFromSupplier);
      }
      // HG and UG are held as strings. Integer.parseInt throws NumberFormatException if either is
      // not a whole number.
      i.putExtra("categoryindex", Integer.parseInt(subgrop.HG));
      i.putExtra("subcategoryindex", Integer.parseInt(subgrop.UG));
      //Search Key Conditions
      if (etProduct.getText().toString().trim().length() > 0) {
        i.putExtra("searchproductname", etProduct.getText().toString().trim());
      }
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The next screen is started through the group's LocalActivityManager, and its decor view
      // replaces this one inside ProductGroup instead of opening a separate activity.
      View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i).getDecorView();
      ProductGroup.group.replaceView(view);
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // home_layout must contain every id that init looks up, or the casts and calls there fail.
    super.setContentView(R.layout.home_layout);
    Global.logInfo(TAG + "onCreate - ");
    init();

  }

  @Override
  public void onResume() {
    super.onResume();
    Global.logInfo(TAG + "onResume - ");

    handleResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    handlePause();
  }

  @Override
  public void onBackPressed() {
    Global.logInfo(TAG + "onBackPressed - ");
    // Back is passed to ProductGroup.group instead of the default, which would finish only this
    // embedded activity.
    ProductGroup.group.back();
  }

  /*
   * Function for Initialize all controls
   */
  private void init() {
    Global.logInfo(TAG + "init - ");
    showBySupplier = getString(R.string.show_by_supplier);
    filterdOn = getString(R.string.filteredon);
    removeFilter = getString(R.string.remove_filter);
    // The data source is fetched here because every GetSubgroup task queries it.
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
    tvTitle.setText(getString(R.string.subgroup));
    tvTitle.setBackgroundDrawable(null);
    tvNavigationText = (TextView) findViewById(R.id.tvNavigationText);
    llFilteredOn = (LinearLayout) findViewById(R.id.llFilteredOn);
    imgSupplierIcon = (ImageView) findViewById(R.id.imgSupplierIcon);
    tvFilterdOn = (TextView) findViewById(R.id.tvFilterdOn);
    tvFilterdOn.setTextColor(Color.RED);
    tvRemoveFilter = (TextView) findViewById(R.id.tvRemoveFilter);
    tvRemoveFilter.setTextColor(Color.WHITE);
    // The link stays hidden until onPostExecute or onActivityResult finds an active supplier
    // filter.
    tvRemoveFilter.setVisibility(View.GONE);
    Bundle data = getIntent().getExtras();
    if (data != null) {
      // Each extra is read only if present. Otherwise the defaults stay: category -1, supplier -1,
      // empty search text.
      if (data.containsKey("categoryindex")) {
        productCategory = data.getInt("categoryindex");
        Global.logInfo(TAG + "init - productCategory - " + productCategory);
      }
      if (data.containsKey("supplier_ID")) {
        supplierNumber = data.getInt("supplier_ID");
        Global.logInfo(TAG + "init - supplierId - " + supplierNumber);
      }
      if (data.containsKey("isFrmSupplier")) {
        isFromSupplier = data.getBoolean("isFrmSupplier");
        tvRemoveFilter.setVisibility(View.GONE);
        Global.logInfo(TAG + "init - isFromSupplier - " + isFromSupplier);
      }
      if (data.containsKey("supplier_name")) {
        supplierName = data.getString("supplier_name");
        tvFilterdOn.setText(filterdOn + " " + supplierName);
        Global.logInfo(TAG + "init - supplierName - " + supplierName);
      }
      if (data.containsKey("iscomefromjob")) {
        isComeFromJob = data.getBoolean("iscomefromjob");
      }
      if (data.containsKey("searchproductname")) {
        searchProductName = data.getString("searchproductname");
        // This runs before the watcher is registered in SetOnClickListener, so the prefill starts
        // no query of its own.
        etProduct.setText(String.valueOf(searchProductName));
      }
    }

    //Navigation
    if (Global.PROD_CAT_NAME.trim().length() > 0) {
      tvNavigationText.setText(Global.PROD_CAT_NAME);
      tvNavigationText.setVisibility(View.VISIBLE);
    }
    SetOnClickListener();

  }

  /*
   * Set Click Listeners
   */
  private void SetOnClickListener() {
    Global.logInfo(TAG + "SetOnClickListener - ");
    btnBack.setOnClickListener(this);
    imgHome.setOnClickListener(this);
    btnCancel.setOnClickListener(this);
    btnSearchAllProd.setOnClickListener(this);
    // The filter bar leads to the supplier list only when this screen was not itself opened from
    // that list.
    if (!isFromSupplier) {
      llFilteredOn.setOnClickListener(this);
    }
    tvRemoveFilter.setOnClickListener(this);

    etProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action is handled. Returning false for other actions leaves them to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String name = v.getText().toString();
          iniitaliseAdapter(name);
          hideKeyboard();
          // This restores the bottom area that tapping the search field hides.
          showhideBottom(View.VISIBLE);
          handled = true;
        }
        return handled;
      }
    });

    etProduct.setOnClickListener(this);
    lvwSubgroup.setOnItemClickListener(subgroupItemListener);
    // The watcher is registered last. From here on every text change, including setText in the
    // cancel branch, starts a query.
    etProduct.addTextChangedListener(watcher);

  }

  /*
   * Get Subgroup adter search
   */
  private void iniitaliseAdapter(String strProdName) {
    Global.logInfo(TAG + "iniitaliseAdapter - ");
    progress.setVisibility(View.VISIBLE);
    // A new GetSubgroup is created on each call, because an AsyncTask instance can be executed
    // only once.
    new GetSubgroup().execute(strProdName);

  }

  /*
   * Click Event Handler
   */
  @Override
  public void onClick(View v) {
    Global.logInfo(TAG + "onClick - ");
    switch (v.getId()) {
      case R.id.btnCancel:
        btnCancel.setVisibility(View.GONE);
        hideKeyboard();
        // Clearing the text already fires the watcher with empty text. The next call then starts
        // another query with the same empty argument.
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
        // Search-all forwards only the trimmed text and the job flag. Category and supplier are
        // not passed on.
        Intent intent = new Intent(this, AllProductActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("searchproductname", etProduct.getText().toString().trim()).putExtra("iscomefromjob", isComeFromJob);
        View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", intent)
            .getDecorView();
        ProductGroup.group.replaceView(view);
        break;
      case R.id.llFilteredOn:
        Global.NEVIGATION_TEXT = "";
        // The path is reset to the category name alone before the supplier list opens.
        Global.NEVIGATION_TEXT = Global.PROD_CAT_NAME;
        intent = new Intent();
        intent.setClass(this, SupplierListActivity.class);
        intent.putExtra("isFromSubGroup", true);
        intent.putExtra("categoryindex", productCategory);
        intent.putExtra("iscomefromjob", isComeFromJob);
        //Search Key Conditions
        if (etProduct.getText().toString().trim().length() > 0) {
          intent.putExtra("searchproductname", etProduct.getText().toString().trim());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        view = ProductGroup.group.getLocalActivityManager().startActivity("SupplierListActivity", intent)
            .getDecorView();
        ProductGroup.group.replaceView(view);
        break;
      case R.id.tvRemoveFilter:
        // With -1, GetSubgroup falls back to the category or text-search query. Restoring the
        // showBySupplier label stops onPostExecute from showing the remove link again.
        supplierNumber = -1;
        supplierName = "";
        tvFilterdOn.setText(showBySupplier);
        imgSupplierIcon.setVisibility(View.VISIBLE);
        tvRemoveFilter.setVisibility(View.GONE);
        iniitaliseAdapter(etProduct.getText().toString().trim());
        break;
      default:
        break;
    }
  }

  /*
   * Handle Resume Section
   */
  public void handleResume() {
    // Re-queries with the current trimmed text on every resume, so coming back from another screen
    // shows results for the filter now in effect.
    iniitaliseAdapter(etProduct.getText().toString().trim());
  }

  /*
   * Handle Pause Section
   */
  public void handlePause() {}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Global.logInfo(TAG + "onActivityResult - ");
    if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
      // A missing supplier_ID extra yields 0, which GetSubgroup treats the same as no supplier.
      supplierNumber = data.getIntExtra("supplier_ID", 0);
      supplierName = data.getStringExtra("supplier_name");
      tvFilterdOn.setText(filterdOn + " " + supplierName);
      tvRemoveFilter.setVisibility(View.VISIBLE);
    } else {
      Global.logInfo(TAG + "onActivityResult - Else");
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  class GetSubgroup extends AsyncTask<Object, Object, Object> {
    @Override
    protected Object doInBackground(Object... s) {
      // This runs off the UI thread and returns the rows; onPostExecute keeps them in listSubGroup
      // as it builds the adapter, so item click positions index into the list that is shown.
      String strProdName = (String) s[0];
      ArrayList<SubGroupInfo> list;
      // Worked cases: category 3 with supplier 12 uses the supplier-and-category query. Category
      // -1 with supplier 12 uses the supplier-only query. No supplier with text "pipe" searches
      // products. No supplier with empty text lists the whole category.
      if (productCategory > 0 && supplierNumber > 0) {
        list = mds.getSubGroupBySupplierAndProductCategory(strProdName, supplierNumber, productCategory);
      } else if (supplierNumber > 0) { // for only supplier based
        list = mds.getSubGroupBySupplier(strProdName, supplierNumber);
      } else {
        if (strProdName.length() > 0) {
          list = mds.searchSubgroupProduct(strProdName, productCategory);
        } else {
          list = mds.getSubGroupByCategory(productCategory);
        }
      }
      // list.size() assumes the chosen query returned a list, not null.
      Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - " + list.size());
      return list;
    }

    @Override
    public void onPostExecute(Object result) {
      listSubGroup = (ArrayList<SubGroupInfo>) result;
      adapter = new CustomAdapter(SubGroup.this, listSubGroup);
      lvwSubgroup.setAdapter(adapter);
      // For example, after init receives supplier_name "Acme", the label reads the filtered-on
      // text plus " Acme", not showBySupplier. So once results arrive, the icon is hidden and the
      // remove link shown, unless the screen came from the supplier list.
      if (!tvFilterdOn.getText().toString().equalsIgnoreCase(showBySupplier) && !isFromSupplier) {
        imgSupplierIcon.setVisibility(View.GONE);
        tvRemoveFilter.setVisibility(View.VISIBLE);
      }
      progress.setVisibility(View.GONE);
      // The filter bar appears only after the first result set has loaded.
      llFilteredOn.setVisibility(View.VISIBLE);
    }
  }

}
