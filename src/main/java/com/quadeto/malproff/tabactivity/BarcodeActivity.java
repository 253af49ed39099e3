/*
 * Scans barcodes and routes each result. onCreate starts a ZXing scan inside ScanGroup using the
 * capture layout, and handleActivityResult receives the scanned text. Text that looks like a web
 * address opens in a WebViewDialog when a connection is available. Other text is looked up as an
 * EAN and shown in ProductActivity inside ScanGroup, or reported with a toast if it is not found.
 * Back re-applies and stores the chosen app language before leaving.
 */
package com.quadeto.malproff.tabactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.dialog.WebViewDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;

import java.util.Locale;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

@SuppressLint("SetJavaScriptEnabled")
public class BarcodeActivity extends CustomTabActivity{
	
	private TextView txtScanResult;
	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper.
	 */
	private Handler handler = new Handler();
	MalProffDataSource mds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.barcode_layout);
		txtScanResult = (TextView) findViewById(R.id.scan_result);
		mds = Utils.getDataSource();

		SetOnClickListener();
		// The scan starts immediately on creation; the scan button starts it again.
		IntentIntegrator.initiateScan(ScanGroup.group,  R.layout.capture,
				R.id.viewfinder_view, R.id.preview_view, true);
	}

	
	@Override
	public void onBackPressed() {
		// Maps the stored language code to a locale string. Any other code falls back to the
		// device default locale string.
		int langCode = PreferenceData.getCurrentLanguage(BarcodeActivity.this);
		if (langCode == Global.LAG_CODE_NORWEGIAN) {
			setLanguageLocale("nb_NO");
		} else if (langCode == Global.LAG_CODE_ENGLISH) {
			setLanguageLocale("en_GB");
		} else if (langCode == Global.LAG_CODE_POLISH) {
			setLanguageLocale("pl_PL");
		} else {
			setLanguageLocale(Locale.getDefault().toString());
		}
		
		ScanGroup.group.back();
	}
	
	/**
	 * Uses only the first two characters as the language, so "nb_NO" becomes "nb". It sets the JVM
	 * default locale, updates the resource configuration and stores the code through the data
	 * source.
	 */
	public void setLanguageLocale(String langValue){
	
		Global.logInfo("TAGsetLanguageLocale - langValue - " +langValue );
		Locale locale = new Locale(langValue.substring(0, 2));
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		
		String languageCode = langValue.substring(0, 2);
		Global.logInfo("TAGsetLanguageLocale - langValue - " +langValue.substring(0, 2) );
		
		// The data source is opened only around this update and closed straight after it.
		mds.open();
		mds.updateLanguage(languageCode);
		mds.close();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void SetOnClickListener() {
		findViewById(R.id.btnBack)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ScanGroup.group.back();
					}
				});
		findViewById(R.id.btnScan)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						IntentIntegrator.initiateScan(ScanGroup.group,  R.layout.capture,
								R.id.viewfinder_view, R.id.preview_view, true);
					}
				});

	}

	/**
	 * The progress layout is shown when a page starts loading and hidden when it finishes. A load
	 * error dismisses the whole dialog, and the download button is hidden.
	 */
	public void showQRCodeSite(String result) {
		final Dialog fileDailog = new Dialog(this);
		fileDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fileDailog.setCancelable(true);
		fileDailog.setContentView(R.layout.facebook);
		final LinearLayout fbprogress = (LinearLayout) fileDailog.findViewById(R.id.fbprogress);
		LinearLayout llBrowser = (LinearLayout) fileDailog.findViewById(R.id.llBrowser);
		llBrowser.setVisibility(View.VISIBLE);
		ImageView closeButton = (ImageView) fileDailog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileDailog.dismiss();
			}
		});
	
		Button btnDownload;
		
		btnDownload = (Button) fileDailog.findViewById(R.id.btnDownload);
		btnDownload.setVisibility(View.GONE);
		
		WebView webView=(WebView) fileDailog.findViewById(R.id.fbscr);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {

				try {
					fbprogress.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}              
				super.onPageFinished(view, url);                        
			}
			
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				try{
					fbprogress.setVisibility(View.VISIBLE);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				fileDailog.dismiss();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		webView.loadUrl(result);
		webView.getSettings().setJavaScriptEnabled(true);
		fileDailog.show();
	}
	
	/**
	 * Shows the no-internet message with only a close button; the yes button is hidden.
	 */
	@Override
	public void showNoInternetDialog() {
		final Dialog noInternetDialog = new Dialog(this);
		noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noInternetDialog.setCancelable(true);
		noInternetDialog.setContentView(R.layout.custom_dialog_view);
		TextView line1 = (TextView) noInternetDialog
				.findViewById(R.id.tvLine1);
		line1.setText(R.string.nointernet);
		ImageView closeButton = (ImageView) noInternetDialog
				.findViewById(R.id.btnClose);
		noInternetDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});
		noInternetDialog.show();
	}

	/**
	 * Only the ZXing request code is handled; results with any other request code are ignored
	 * after the base call.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {

		// request code of the zxing scan
		case IntentIntegrator.REQUEST_CODE:

			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanResult != null) {

				final String result = scanResult.getContents();
				Logger.info("Scan Result "+result);
				
				if (result != null) {

					if (result.contains("http://") || result.contains("https://") || result.contains("www")) {

						if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
							WebViewDialog dialog = new WebViewDialog(this, result, false);
							dialog.show();

						} else {
							showNoInternetDialog();
						}
					} else {

						// The lookup and any navigation are posted to the handler, so they run
						// later on the handler's thread rather than inside this callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								
								txtScanResult.setText(result);
								
								// The stored language is re-applied through Utils before the
								// product lookup and navigation.
								int langCode = PreferenceData
										.getCurrentLanguage(BarcodeActivity.this);
								if (langCode == Global.LAG_CODE_NORWEGIAN) {
									Utils.setLanguageLocale("nb_NO", BarcodeActivity.this);
								} else if (langCode == Global.LAG_CODE_ENGLISH) {
									Utils.setLanguageLocale("en_GB", BarcodeActivity.this);
								} else if (langCode == Global.LAG_CODE_POLISH) {
									Utils.setLanguageLocale("pl_PL", BarcodeActivity.this);
								} else {
									Utils.setLanguageLocale(Locale.getDefault().toString(), BarcodeActivity.this);
								}
								
								boolean isEANAvailable = mds
										.isEANAvailable(result);

								if (isEANAvailable) {
									ProductInfo product = mds.getProductByEAN(result);

									Intent i = new Intent(BarcodeActivity.this, ProductActivity.class);
									i.putExtra("product", product);
									i.putExtra("iscomefromscan", true);
									
									// ProductActivity is started in ScanGroup's local activity
									// manager under the id "ProductListActivity", with CLEAR_TOP,
									// and its decor view replaces ScanGroup's current view.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									View view = ScanGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i).getDecorView();
									ScanGroup.group.replaceView(view);
								} else {
									Toast.makeText(BarcodeActivity.this, "Did not find the product you were searching for", Toast.LENGTH_LONG).show();
									// On a miss, the shown scan text is cleared again after the
									// toast.
									txtScanResult.setText("");
								}
							}
						});
					}

				}
			}
			break;

		default:
			break;
		}
	}

}
