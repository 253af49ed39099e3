/*
 * Base activity that wraps every screen in a shared frame: a header, a bottom bar with five
 * section buttons, and a content container. onCreate sets the frame layout and binds its views.
 * The overridden setContentView then inflates a subclass's layout into the container, so
 * subclasses must call it only after this class's onCreate has run. Each setX method marks exactly
 * one bottom button as selected. Each click handler starts the matching activity group, finishes
 * this screen and plays a slide animation.
 */
package com.quadeto.malproff.tabactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quadeto.malproff.BaseActivity;
import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.Global;

public class CustomTabActivity extends BaseActivity {
	/**
	 * Prefix for every log line written through Global.logInfo in this class.
	 */
	static final String TAG = "CustomTabActivity - ";
	public Button buttonBack;
	public Button buttonProducts;
	public Button buttonJobs;
	public Button buttonScan;
	public Button buttonNews;
	public Button buttonStores;
	
	TextView textLogo;
	/**
	 * Every layout passed to the overridden setContentView is inflated into this container.
	 */
	RelativeLayout layoutContainter;
	ImageView imageHome;
	TableLayout layoutBottom;
	RelativeLayout layoutHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the superclass version directly so that the frame fills the window rather than
		// going through the override, which needs the container to exist.
		super.setContentView(R.layout.base_layout);
		// Binding has to come before any call to the overridden setContentView, because until then
		// layoutContainter is null.
		bindComponents();
		init();
		addListeners();
	}
	@Override
	protected void onResume() {
		System.out.println("CustomTabActivity : Resume");
		super.onResume();
	}

	private void bindComponents() {
		Global.logInfo(TAG + "bindComponents - ");
		buttonBack = (Button) findViewById(R.id.btnBack);
		textLogo = (TextView) findViewById(R.id.txtTitle);
		imageHome = (ImageView) findViewById(R.id.imgHome);
		buttonProducts = (Button) findViewById(R.id.button_products);
		buttonJobs = (Button) findViewById(R.id.button_jobs);
		buttonScan = (Button) findViewById(R.id.button_scan);
		buttonNews = (Button) findViewById(R.id.button_news);
		buttonStores = (Button) findViewById(R.id.button_stores);

		layoutBottom = (TableLayout) findViewById(R.id.bottom_layout);
		layoutContainter = (RelativeLayout) findViewById(R.id.main_container);
		layoutHeader = (RelativeLayout) findViewById(R.id.layout_header);
	}

	private void init() {
		Global.logInfo(TAG + "init - ");

	}

	private void addListeners() {
		Global.logInfo(TAG + "addListeners - ");

	}

	// Inflates the given layout into the main container of the base layout
	@Override
	public void setContentView(int id) {
		Global.logInfo(TAG + "setContentView - ");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the container as root attaches the inflated views to it, so calling this twice
		// leaves both layouts stacked inside the container.
		inflater.inflate(id, layoutContainter);
	}

	/**
	 * flag is a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void showhideBottom(int flag) {
		Global.logInfo(TAG + "showhideBottom - ");
		layoutBottom.setVisibility(flag);
	}

	/**
	 * Each of the five setters marks one button as selected and clears the other four, so at most
	 * one bottom button shows the selected state.
	 */
	public void setProducts() {
		Global.logInfo(TAG + "setProducts - ");
		buttonProducts.setSelected(true);
		buttonJobs.setSelected(false);
		buttonScan.setSelected(false);
		buttonNews.setSelected(false);
		buttonStores.setSelected(false);
	}

	public void setJobs() {
		Global.logInfo(TAG + "setJobs - ");
		buttonProducts.setSelected(false);
		buttonJobs.setSelected(true);
		buttonScan.setSelected(false);
		buttonNews.setSelected(false);
		buttonStores.setSelected(false);
	}

	public void setScan() {
		Global.logInfo(TAG + "setScan - ");
		buttonProducts.setSelected(false);
		buttonJobs.setSelected(false);
		buttonScan.setSelected(true);
		buttonNews.setSelected(false);
		buttonStores.setSelected(false);
	}

	public void setNews() {
		Global.logInfo(TAG + "setNews - ");
		buttonProducts.setSelected(false);
		buttonJobs.setSelected(false);
		buttonScan.setSelected(false);
		buttonNews.setSelected(true);
		buttonStores.setSelected(false);
	}

	public void setStores() {
		Global.logInfo(TAG + "setStores - ");
		buttonProducts.setSelected(false);
		buttonJobs.setSelected(false);
		buttonScan.setSelected(false);
		buttonNews.setSelected(false);
		buttonStores.setSelected(true);
	}

	public void onProductClick(View v) {
		Global.logInfo(TAG + "onProductClick - ");
		// This screen is finished after the start, so it leaves the back stack, and the animation
		// is set right after both calls so it applies to this transition.
		Intent intent = new Intent(CustomTabActivity.this, ProductGroup.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}

	public void onJobClick(View v) {
		Global.logInfo(TAG + "onJobClick - ");
		Intent intent = new Intent(CustomTabActivity.this, JobGroup.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}

	public void onScanClick(View v) {
		Global.logInfo(TAG + "onScanClick - ");
		Intent intent = new Intent(CustomTabActivity.this, ScanGroup.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}

	public void onNewsClick(View v) {
		Global.logInfo(TAG + "onNewsClick - ");
		Intent intent = new Intent(CustomTabActivity.this, NewsGroup.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}

	public void onStoreClick(View v) {
		Global.logInfo(TAG + "onStoreClick - ");
		Intent intent = new Intent(CustomTabActivity.this, StoreGroup.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.right_slide_in,
				R.anim.left_slide_out);
	}
	
	public void showhideHeader(int flag) {
		layoutHeader.setVisibility(flag);
	}
	
	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager)
			        getSystemService(Context.INPUT_METHOD_SERVICE); 
	
			// getCurrentFocus returns null when no view has focus, and the catch block below
			// absorbs that failure along with any other.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
			         InputMethodManager.RESULT_UNCHANGED_SHOWN); 
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
}
