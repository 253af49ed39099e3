/*
 * Shows a paged, searchable list of products drawn from a data source, optionally narrowed to one
 * supplier, inside the ProductGroup activity group. No fetch starts in init; the scroll listener
 * sees an empty or nearly scrolled-out list and calls handleResume, which starts a GetProductList
 * task for the current search text, supplierNumber, limit and offSet. The task appends its page to
 * the shared products list that ProductListAdapter reads. Typing, an IME search, removing the
 * filter or opening the supplier list all cancel the running task and reset products, offSet,
 * resultCount and isLoadingMore, then install a fresh empty adapter so paging restarts from row
 * zero. Row taps and the filter row replace the group's view with another activity's decor view.
 */
package com.quadeto.malproff;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.tabactivity.CustomTabActivity;
import com.quadeto.malproff.tabactivity.ProductActivity;
import com.quadeto.malproff.tabactivity.SupplierListActivity;

import java.util.ArrayList;

/**
 * Serves as the click listener for the back, home, cancel, search-field, filter and remove-filter
 * views, dispatching on view id in onClick.
 */
public class AllProductActivity extends CustomTabActivity implements View.OnClickListener {

    ProgressBar progress;

    private LayoutInflater inflater;

    private ListView cateListView;

    private ProductListAdapter cateAdapter;

    private Button btnBack, btnCancel, btnSearchAllProd;

    private ImageView imgHome, imgSupplierIcon;

    private EditText etProduct;

    private TextView tvNavigationText, tvRemoveFilter, tvFilterdOn;

    private LinearLayout llFilteredOn;

    private final static String TAG = "AllProductActivity - ";

    /**
     * Backing rows for ProductListAdapter; its size is the adapter's count, so the next page's
     * offset is taken from it through the list's totalItemCount.
     */
    ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();

    /**
     * Text sent to both data-source queries; updated by the text watcher on each change and by the
     * IME search action.
     */
    private String searchProductName = "";

    private static final String PRODUCT_NAME = "productname";

    MalProffDataSource mds = null;

    String supplierName = "";

    String sizeText, unitText;

    String filterdOn = "";

    String removeFilter = "";

    String showBySupplier = "";

    String prod_cat_name = "";

    /**
     * Stays -1 unless a supplier_ID extra arrives; tvRemoveFilter sets it back to -1; passed
     * unchanged to both the count query and the page query.
     */
    int supplierNumber = -1;

    /**
     * When true, the filtered-on row gets no click listener and onPostExecute never shows the
     * remove-filter link.
     */
    boolean isFromSupplier = false;

    private GetProductList getProductList = null;

    /**
     * Page size: each task asks getAllProducts for at most this many rows.
     */
    private int limit = 100;

    /**
     * Row index where the next page starts; the scroll listener sets it to the list's current
     * count, e.g. 100 after the first full page, and resets set it to 0.
     */
    private int offSet = 0;

    /**
     * Set before each fetch so repeated scroll callbacks start only one task. It is cleared in
     * onPostExecute once rows exist, and when the search text or the filter changes.
     */
    private boolean isLoadingMore = false;

    /**
     * Total matching rows as reported by getAllProductsCount; 0 makes the next task query the
     * count again before loading its page.
     */
    private int resultCount = 0;

    /**
     * Fields initialise in declaration order, so limit is already 100 here and trigger is 50: the
     * next page is requested when 50 rows remain below the last visible one.
     */
    private int trigger = (limit / 2);

    boolean isComeFromJob = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before init, since init looks up every view with
        // findViewById.
        super.setContentView(R.layout.home_layout);
        sizeText = getString(R.string.size);
        unitText = getString(R.string.unit);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG + " resume ");
    }

    @Override
    public void onPause() {
        super.onPause();
        handlePause();
    }

    private void init() {
        Logger.info(TAG + " init ");

        setProducts();

        showBySupplier = getString(R.string.show_by_supplier);
        filterdOn = getString(R.string.filteredon);
        removeFilter = getString(R.string.remove_filter);
        progress = (ProgressBar) findViewById(R.id.progress);
        inflater = LayoutInflater.from(this);
        cateListView = (ListView) findViewById(R.id.productListView);
        btnBack = (Button) findViewById(R.id.btnBack);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        etProduct = (EditText) findViewById(R.id.etProductSearch);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSearchAllProd = (Button) findViewById(R.id.btnSearchAllProd);
        btnSearchAllProd.setVisibility(View.GONE);
        tvNavigationText = (TextView) findViewById(R.id.tvNavigationText);
        llFilteredOn = (LinearLayout) findViewById(R.id.llFilteredOn);
        imgSupplierIcon = (ImageView) findViewById(R.id.imgSupplierIcon);
        tvFilterdOn = (TextView) findViewById(R.id.tvFilterdOn);
        tvFilterdOn.setTextColor(Color.RED);
        tvRemoveFilter = (TextView) findViewById(R.id.tvRemoveFilter);
        tvRemoveFilter.setTextColor(Color.WHITE);
        tvRemoveFilter.setVisibility(View.GONE);
        cateAdapter = new ProductListAdapter();
        cateListView.setAdapter(cateAdapter);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            if (data.containsKey("searchproductname")) {
                searchProductName = data.getString("searchproductname");
                // This setText runs before SetOnClickListener attaches the watcher, so the
                // incoming search name does not trigger a list reset.
                etProduct.setText(String.valueOf(searchProductName));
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
                // The text set here is what onPostExecute compares against showBySupplier to
                // decide whether to swap the supplier icon for the remove-filter link.
                tvFilterdOn.setText(filterdOn + " " + supplierName);
                Global.logInfo(TAG + "init - supplierName - " + supplierName);
            }

            if (data.containsKey("iscomefromjob")) {
                isComeFromJob = data.getBoolean("iscomefromjob");
            }
        }
        // Fetches start only from the scroll listener, which is registered in SetOnClickListener
        // after this assignment, so mds is set before any task reads it.
        mds = Utils.getDataSource();
        SetOnClickListener();
    }

    private void SetOnClickListener() {
        btnBack.setOnClickListener(this);
        imgHome.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        etProduct.setOnClickListener(this);
        // The filtered-on row opens the supplier chooser only when this screen was not reached
        // from a supplier.
        if (!isFromSupplier) {
            llFilteredOn.setOnClickListener(this);
        }
        tvRemoveFilter.setOnClickListener(this);
        etProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchProductName = v.getText().toString();
                    if (getProductList != null) {
                        // cancel(false) does not interrupt the query, but the cancelled task's
                        // rows are never appended, so old results cannot mix with the new search.
                        getProductList.cancel(false);
                    }
                    isLoadingMore = false;
                    resultCount = 0;
                    products.clear();
                    offSet = 0;
                    // A fresh empty adapter leaves the list with zero items, which the scroll
                    // listener's empty-list branch then loads from offset 0.
                    cateAdapter = null;
                    cateAdapter = new ProductListAdapter();
                    cateListView.setAdapter(cateAdapter);
                    cateAdapter.notifyDataSetChanged();
                    hideKeyboard();
                    showhideBottom(View.VISIBLE);
                    handled = true;
                }
                return handled;
            }
        });

        // The watcher makes every keystroke reset the list the same way the IME search does.
        etProduct.addTextChangedListener(watcher);

        cateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    try {
                        // lastVisible is only recorded here; the paging decision in onScroll uses
                        // its own arguments instead.
                        lastVisible = view.getLastVisiblePosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // c is one past the last visible position, e.g. first 40 plus 10 visible gives 50.
                int c = firstVisibleItem + visibleItemCount;
                Logger.info("value of c:" + c);
                Logger.info("value of totalItemCount:" + totalItemCount);
                Logger.info("value of isLoadingMore:" + isLoadingMore);
                Logger.info("value of offSet:" + offSet);

                // Load the next page when the list is empty or the end is near
                if (c == 0 || (c + trigger) == totalItemCount || c == totalItemCount) {
                    // Without this guard every onScroll call near the end would start another task
                    // for the same offset.
                    if (!isLoadingMore) {
                        // An empty list always fetches the first page, at offset 0, since
                        // resultCount may still be unknown.
                        if (totalItemCount == 0) {
                            Logger.info(TAG + " SCROLL IF TOTALITEMCOUNT " + totalItemCount);
                            isLoadingMore = true;
                            offSet = totalItemCount;
                            handleResume();
                        } else if (totalItemCount < resultCount) {
                            Logger.info(TAG + " SCROLL ELSE TOTALITEMCOUNT " + totalItemCount);
                            isLoadingMore = true;
                            offSet = totalItemCount;
                            handleResume();
                        }
                    }
                }
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Global.logInfo(TAG + "onTextChanged - " + s);
            searchProductName = s.toString();
            if (getProductList != null) {
                getProductList.cancel(false);
            }
            isLoadingMore = false;
            products.clear();
            resultCount = 0;
            offSet = 0;
            cateAdapter = null;
            cateAdapter = new ProductListAdapter();
            cateListView.setAdapter(cateAdapter);
            Global.logInfo(TAG + "onTextChanged 1- " + searchProductName);
            cateAdapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    public void onBackPressed() {
        ProductGroup.group.back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                btnCancel.setVisibility(View.GONE);
                hideKeyboard();
                // Clearing the field fires the watcher, which already resets the task, offset,
                // count and adapter, before products is cleared again below.
                etProduct.setText("");
                products.clear();
                showhideBottom(View.VISIBLE);
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.imgHome:
                ProductGroup.group.finish();
                break;
            case R.id.etProductSearch:
                btnCancel.setVisibility(View.VISIBLE);
                showhideBottom(View.GONE);
                break;
            case R.id.llFilteredOn:
                // The navigation text is set to the current category name for the supplier list
                // screen that is started next.
                Global.NEVIGATION_TEXT = "";
                Global.NEVIGATION_TEXT = Global.PROD_CAT_NAME;
                Intent intent = new Intent();
                intent.setClass(this, SupplierListActivity.class);
                intent.putExtra("isFromAllPrdtList", true);
                // The trimmed search text is forwarded only when non-blank, so the supplier list
                // can keep the same product search.
                if (etProduct.getText().toString().trim().length() > 0) {
                    intent.putExtra("searchproductname", etProduct.getText().toString().trim());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                View view = ProductGroup.group
                        .getLocalActivityManager()
                        .startActivity("SupplierListActivity", intent)
                        .getDecorView();
                // State is reset before the view swap so that a later return to this screen
                // reloads from page one with whatever filter is then chosen.
                if (getProductList != null) {
                    getProductList.cancel(false);
                }
                isLoadingMore = false;
                products.clear();
                offSet = 0;
                resultCount = 0;
                cateAdapter = null;
                cateAdapter = new ProductListAdapter();
                cateListView.setAdapter(cateAdapter);
                ProductGroup.group.replaceView(view);
                break;
            case R.id.tvRemoveFilter:
                // Returning supplierNumber to -1 and the label to showBySupplier makes later pages
                // query without a supplier and keeps onPostExecute from showing the link again.
                supplierNumber = -1;
                supplierName = "";
                tvFilterdOn.setText(showBySupplier);
                imgSupplierIcon.setVisibility(View.VISIBLE);
                tvRemoveFilter.setVisibility(View.GONE);
                if (getProductList != null) {
                    getProductList.cancel(false);
                }
                isLoadingMore = false;
                products.clear();
                offSet = 0;
                resultCount = 0;
                cateAdapter = null;
                cateAdapter = new ProductListAdapter();
                cateListView.setAdapter(cateAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress bar, which onPostExecute hides, and starts a new task, replacing the
     * reference that the reset paths cancel.
     */
    private void iniitaliseAdapter(String productName) {
        Global.logInfo(TAG + "iniitaliseAdapter - productName - " + productName);
        progress.setVisibility(View.VISIBLE);

        getProductList = new GetProductList();
        getProductList.execute(productName);
    }

    /**
     * Loads the page at the current offSet for the current search text; the scroll listener calls
     * it after setting isLoadingMore and offSet.
     */
    public void handleResume() {
        iniitaliseAdapter(searchProductName);
    }

    public void handleResume(String productName) {
    }

    public void handleBack() {
    }

    public void handlePause() {
        Logger.info("AllProductActivity - AllProduct Pause");
    }

    /**
     * Loads one page of up to limit products for the given name at offSet and appends it to
     * products on the UI thread.
     */
    class GetProductList extends AsyncTask<Object, Object, Object> {

        /** resultCount when the task was made, or the count it queried; onPostExecute stores it. */
        int count = resultCount;

        @Override
        protected Object doInBackground(Object... params) {
            String productName = (String) params[0];
            // The total is queried only once per reset: count starts from resultCount, which the
            // resets set to 0 and which stays non-zero after the first page.
            if (count == 0) {
                count = mds.getAllProductsCount(productName, supplierNumber);
                Logger.info(TAG + " Result Count " + count);
            }
            // Runs off the UI thread and reads supplierNumber, limit and offSet as they are at
            // that moment, not when the task was created.
            ArrayList<ProductInfo> tempProducts = mds.getAllProducts(productName, supplierNumber, limit, offSet);
            Global.logInfo(TAG + "iniitaliseAdapter - handler - handleMessage - size - " + tempProducts.size());
            return tempProducts;
        }

        /** Not called for a task that a search or filter change cancelled. */
        @Override
        public void onPostExecute(Object result) {
            // Storing the count lets the scroll listener compare the shown rows with the total, so
            // it stops requesting pages at the end.
            resultCount = count;
            products.addAll((ArrayList<ProductInfo>) result);
            // When a fetch returns no rows, isLoadingMore stays true, so an empty result is not
            // fetched again on every scroll callback until a reset clears the flag.
            if (products != null && products.size() > 0) {
                cateAdapter.notifyDataSetChanged();
                isLoadingMore = false;
            }
            // A label that no longer reads showBySupplier means a supplier filter is active, so
            // the link to remove it replaces the supplier icon.
            if (!tvFilterdOn.getText().toString().equalsIgnoreCase(showBySupplier) && !isFromSupplier) {
                imgSupplierIcon.setVisibility(View.GONE);
                tvRemoveFilter.setVisibility(View.VISIBLE);
            }
            progress.setVisibility(View.GONE);
            // The filter row is made visible on every completed load, empty or not.
            llFilteredOn.setVisibility(View.VISIBLE);
            Logger.info(TAG + "" + isLoadingMore);
        }
    }

    public class ProductListAdapter extends BaseAdapter {
        /**
         * Row count comes straight from products, so appends and clears show up once
         * notifyDataSetChanged or a new adapter is applied.
         */
        public int getCount() {
            return products.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row with no parent and fills it from products at this
            // position.
            RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.allitem_list_layout, null);
            TextView txtProdName = (TextView) cell.findViewById(R.id.txtName);
            TextView txtSize = (TextView) cell.findViewById(R.id.txtSize);
            TextView txtPrice = (TextView) cell.findViewById(R.id.txtPrice);

            txtProdName.setText(products.get(position).mPRO_NAME);
            // The size text joins surface area and unit with a space, e.g. "12" and "m2" give "12
            // m2"; a "<null>" surface area becomes empty, giving " m2".
            String s = products.get(position).mPRO_SURAREA.equalsIgnoreCase("<null>") ? "" : products.get(position).mPRO_SURAREA;
            String unit = products.get(position).mPRO_UNIT;
            String price = products.get(position).mPRO_PRICE;
            txtSize.setText(s + " " + unit);
            txtPrice.setText(price);
            // The position is copied into a final local so the click listener created below can
            // read it.
            final int prodIndex = position;

            cell.setClickable(true);
            cell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AllProductActivity.this, ProductActivity.class);
                    // The tapped ProductInfo is read from products when the click happens and sent
                    // along with the job flag to ProductActivity.
                    i.putExtra("product", products.get(prodIndex));
                    i.putExtra("iscomefromjob", isComeFromJob);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The product screen is started inside the group's local activity manager
                    // under the id "StoreActivity", and its decor view replaces the current one.
                    View view = ProductGroup.group
                            .getLocalActivityManager()
                            .startActivity("StoreActivity", i)
                            .getDecorView();
                    ProductGroup.group.replaceView(view);
                }
            });
            return cell;
        }
    }

}
