/*
 * Hosts the app's five bottom tabs in a TabActivity, and each tab starts one activity group class
 * through an intent. onCreate builds each tab indicator with createTab, selects the tab index held
 * in Global.tabInitFlag, and then registers itself for tab changes. refreshTab and onTabChanged
 * each pick a tab bar bitmap that is as wide as the screen. refreshTab is keyed by index 0 to 4
 * and sets that bitmap as the tab widget background. onTabChanged is keyed by tag and records the
 * current tag. Both use myImage and r, which onCreate assigns, so neither may run before onCreate.
 */
package com.quadeto.malproff.tabactivity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MyImage;
import com.quadeto.malproff.library.Utils;

/**
 * Tabs activities
 *
 */
public class BottomTab extends TabActivity implements TabHost.OnTabChangeListener {

    /**
     * Assigned to the running instance in onCreate, so other classes can reach this activity and
     * its tab host without holding a reference.
     */
    public static BottomTab tabActivity;
    public static int radius = 12;
    public static float xDistance = 5, yDistance = 32;
    Resources res;
    TabHost tabHost;
    /**
     * Starts as the first tab's tag and is overwritten with the tag passed to each onTabChanged
     * call.
     */
    String strCurrentTabID = "tab_1";

    MyImage myImage = null;

    Resources r = null;

    Paint paint = null;

    int nIndex = 0;

    /**
     * Activity result call back event handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the tab bar background drawable for the given tab index
     *
     * @param nNum
     */
    public void refreshTab(int nNum) {

        Bitmap imageTabBar = null;

        // The bar height keeps a 480 by 110 ratio to the screen width; for example, a 720 pixel
        // wide screen gives 720 / 480.0 * 110 = 165.
        int height = (int) (Utils.getScreenWidth(this) / 480.0 * 110);

        // Indices follow the order in which onCreate adds the tabs; a value outside 0 to 4 leaves
        // imageTabBar null when the Canvas below is built.
        if (nNum == 0)
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_home),
                    Utils.getScreenWidth(this), height);
        else if (nNum == 1)
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_project),
                    Utils.getScreenWidth(this), height);
        else if (nNum == 2)
            imageTabBar = myImage.loadBitmap(r.getDrawable(R.drawable.home_bottom_btn_prefix),
                    Utils.getScreenWidth(this), height);
        else if (nNum == 3)
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_my),
                    Utils.getScreenWidth(this), height);
        else if (nNum == 4)
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_map),
                    Utils.getScreenWidth(this), height);

        Canvas c = new Canvas(imageTabBar);

        if (c != null) {

            // The Paint is created on the first call only and kept for later calls.
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            // The whole tab widget background is replaced by the bitmap scaled to the screen width
            // and the derived height.
            tabHost.getTabWidget().setBackgroundDrawable(
                    new BitmapDrawable(imageTabBar));
        }

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView; the platform rejects the
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.tab_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The static reference is published before the tabs are built, so activities that the tabs
        // start can already find it.
        tabActivity = this;

        // refreshTab and onTabChanged both dereference myImage and r, so these two fields must be
        // set before the tab listener is registered.
        myImage = new MyImage();

        r = this.getBaseContext().getResources();

        res = getResources(); // Resource object to get Drawables
        // The tabs below take indices 0 to 4 in the order they are added, and both
        // Global.tabInitFlag and refreshTab's index rely on that order.
        tabHost = getTabHost(); // The activity TabHost

        // Add the tabs here
        tabHost.addTab(createTab(ProductGroup.class, "tab_1", getResources()
                .getString(R.string.products), R.drawable.bkt_btn_brush));
        tabHost.addTab(createTab(JobGroup.class, "tab_2", getResources()
                .getString(R.string.jobs), R.drawable.tab_btn_icon2));
        tabHost.addTab(createTab(ScanGroup.class, "tab_3", getResources()
                .getString(R.string.scan), R.drawable.home_bottom_btn_prefix));
        tabHost.addTab(createTab(NewsGroup.class, "tab_4", getResources()
                .getString(R.string.news), R.drawable.tab_btn_news));
        // The listener is registered only after the initial tab is selected, so that first
        // selection does not reach onTabChanged.
        tabHost.addTab(createTab(StoreGroup.class, "tab_5", getResources()
                .getString(R.string.stores), R.drawable.bkt_btn_map));
        // Set the tab to be selected
        tabHost.setCurrentTab(Global.tabInitFlag);
        // Register Tab changes listener
        tabHost.setOnTabChangedListener(this);
    }

    /**
     * Add tab programmatically and inflate from xml file inside
     *
     * @return
     */
    private TabHost.TabSpec createTab(final Class<?> intentClass,
                                      final String tag, final String title, final int drawable) {
        // Each tab's content is a whole activity, started from this explicit intent and hosted by
        // the TabHost.
        final Intent intent = new Intent().setClass(this, intentClass);

        final LayoutInflater inflater = LayoutInflater.from(getTabHost()
                .getContext());

        // The indicator is inflated with no parent because the TabHost attaches it when the spec
        // is added.
        final View tab = inflater.inflate(R.layout.tabcolview, null);

        TextView titleText = (TextView) tab.findViewById(R.id.txtTabStore);
        titleText.setText(title);

        ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);

        icon.setImageResource(drawable);

        // The tag given here is the string that onTabChanged later receives as TabName.
        return this.getTabHost().newTabSpec(tag).setIndicator(tab)
                .setContent(intent);
    }

    /**
     * Records the selected tab and loads the tab bar bitmap for it
     *
     * @param TabName
     */
    @Override
    public void onTabChanged(String TabName) {

        strCurrentTabID = TabName;

        int height = (int) (Utils.getScreenWidth(this) / 480.0 * 110);

        Bitmap imageTabBar = null;
        // The tags map to the same drawables as refreshTab's indices 0 to 4, so tab_1 matches 0
        // and tab_5 matches 4.
        if (TabName == "tab_1")
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_home),
                    Utils.getScreenWidth(this), height);
        else if (TabName == "tab_2")
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_project),
                    Utils.getScreenWidth(this), height);
        else if (TabName == "tab_3")
            imageTabBar = myImage.loadBitmap(r.getDrawable(R.drawable.home_bottom_btn_prefix),
                    Utils.getScreenWidth(this), height);
        else if (TabName == "tab_4")
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_my),
                    Utils.getScreenWidth(this), height);
        else if (TabName == "tab_5")
            imageTabBar = myImage.loadBitmap(
                    r.getDrawable(R.drawable.tab_bar_map),
                    Utils.getScreenWidth(this), height);

    }

    /**
     * Builds a plain vertical tab view that holds a single horizontally centred text label.
     */
    private class MyTabView extends LinearLayout {

        public MyTabView(Context c, String label) {
            super(c);
            // set up tab's view here
            TextView tv = new TextView(c);
            tv.setText(label);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            this.setOrientation(LinearLayout.VERTICAL);
            this.addView(tv);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Sets the slide animation for the transition under way as this activity pauses.
        this.overridePendingTransition(R.anim.left_slide_in,
                R.anim.right_slide_out);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Sets the opposite slide direction for the transition under way when the activity comes
        // back to the front.
        this.overridePendingTransition(R.anim.right_slide_in,
                R.anim.left_slide_out);
    }
}
