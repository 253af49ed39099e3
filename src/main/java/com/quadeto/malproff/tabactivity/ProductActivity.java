/*
 * Shows one product passed in the launching intent (name, item number, size, unit and price) and
 * lets the user mark it as a favourite, register or pick a customer, add it to a job, open
 * technical questions or fetch a data sheet. The origin flags read in init decide which activity
 * group (job, scan or product) handles back, home and forward navigation. The price starts from
 * the intent's value and is then overwritten by an HTTP GET whose listener rewrites the price
 * view. Data sheets come from the GetProductDataSheet task, which posts a SOAP request, parses the
 * returned link, downloads the PDF to external storage and opens it in PDFViewActivity. init must
 * run before onResume, because onResume reads product and mds.
 */
package com.quadeto.malproff.tabactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quadeto.malproff.DataSheetParser;
import com.quadeto.malproff.R;
import com.quadeto.malproff.TechnicalQuestionActivity;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.dialog.CustomDialog;
import com.quadeto.malproff.dialog.ExistingCustomerDialog;
import com.quadeto.malproff.dialog.NewCustomerDialog;
import com.quadeto.malproff.http.RestClient;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.ProductList;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;
import com.quadeto.malproff.web.HttpGET;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * The activity is its own click listener for every button wired in SetOnClickListener, and onClick
 * dispatches on the view id.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductActivity extends CustomTabActivity implements
		OnClickListener {

	private Button btnBack;
	private ImageView imgHome;
	private TextView tvProductName, tvProductid, tvSize, tvUnit, tvPrice;
	private Button btnNewCustomer, btnExistingCustomer, btnAddJobs,
			btnTechQue, btnFav, btnProdSheet;
	/**
	 * Set from the "iscomefromjob" extra. Every branch tests it before isComeFromScan, so when
	 * both flags are true the job group wins.
	 */
	boolean isComeFromJob = false;
	boolean isComeFromScan = false;
	/**
	 * Mirrors whether the item number is in the favourites store. It is loaded in onResume and
	 * changed by the favourite paths, and it decides both the button label and whether a click
	 * adds or asks to remove.
	 */
	private boolean fav;
	ProductInfo product = null;
	MalProffDataSource mds = null;

	/**
	 * Receives the body from the HttpGET started in init and ignores any result that is not a
	 * String. The body is parsed as a ProductList and each entry's salePrice overwrites the price
	 * view, so the last entry is the one shown. A comma is swapped for a dot so that, for example,
	 * "12,5" parses to 12.5 and shows as "12.50" (String.format uses the default locale's decimal
	 * separator).
	 */
	WebListener pricelistener = new WebListener() {

		@Override
		public void getObject(Object result) {
			String response;
			if (result instanceof String)
				response = (String) result;
			else
				return;

			Global.logInfo(TAG + "pricelistener - response - "+response);

			Gson gson = new Gson();
			ProductList dproducts = gson.fromJson(response,
					ProductList.class);

			if (dproducts != null) {

				for (ProductInfo dproduct : dproducts) {

					String price = dproduct.salePrice;
					Global.logInfo(TAG + "pricelistener - price - "+price);
					if (price.indexOf(",") != -1) {
						price = price.replace(",", ".");
					}

					double d = Double.parseDouble(price);
					tvPrice.setText(String.format("%.2f", d));

				}
			}
		}
	};
	/**
	 * Kept as a field so that GetProductDataSheet.onPostExecute can close the sheet chooser once a
	 * result arrives.
	 */
	Dialog prodSheetDialog=null;
	/**
	 * Runs after the existing-customer dialog reports back, and re-checks the stored customer so
	 * the price view and the customer buttons swap visibility.
	 */
	WebListener existingDoneListener=new WebListener() {
		
		@Override
		public void getObject(Object result) {
			setCustomerCardLayout();
			
		}
	};
	/**
	 * Shows the success message after the new-customer dialog reports back. It does not re-run
	 * setCustomerCardLayout.
	 */
	WebListener dislogsussess=new WebListener() {
		
		@Override
		public void getObject(Object result) {
			CustomDialog customdialog = new CustomDialog(ProductActivity.this, getString(R.string.newcustomersuccessmessage));
			customdialog.show();		
		}
	};
	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.product_layout);

		// On API levels above 9 this installs a thread policy that permits everything, which turns
		// off StrictMode checks for work such as disk or network access on the main thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Does all the setup: reads the extras, binds the views, fills them and wires the clicks.
		init();

	}

	@Override
	public void onBackPressed() {

		// Back goes to the group the screen was opened from, tested in the same job, scan, product
		// order used by onClick.
		if (isComeFromJob) {
			JobGroup.group.back();
		} else if(isComeFromScan)
		{
			ScanGroup.group.back();
		}else {
			ProductGroup.group.back();
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// Depends on init having set product and mds. A missing "product" extra leaves product
		// null here.
		Global.logInfo(TAG + "onResume - product.mPRO_ITEMNUMBER - "+product.mPRO_ITEMNUMBER);
        // Only the remove label is set here. When fav is false the label is left as it was.
        fav=mds.isFavouriteProd(product.mPRO_ITEMNUMBER);
        if(fav)
        {
            btnFav.setText(getResources().getString(R.string.removefromfavourites));
        }
		
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	public void init() {
		// Each extra is read only when present, so a missing key keeps the field default (null
		// product, false flags).
		Bundle data= getIntent().getExtras();
        if(data!=null)
        {
        	if(data.containsKey("product"))
        	{
        		product=(ProductInfo) data.getSerializable("product");
        	}
        	if(data.containsKey("iscomefromjob"))
        	{
        		isComeFromJob=data.getBoolean("iscomefromjob");
        	}
        	if(data.containsKey("iscomefromscan"))
        	{
        		isComeFromScan=data.getBoolean("iscomefromscan");
        	}
        }
		
        Logger.info("ProductActivity isComeFromJob "+isComeFromJob);
		// Exactly one origin-specific setup method runs, picked with the same priority as the
		// navigation code.
		if (isComeFromJob) 
		{	
			setJobs();
		} 
		else if(isComeFromScan)
		{
			setScan();
		} 
		else 
		{		
			setProducts();
		}

		
		// The data source must be fetched before onResume, which calls isFavouriteProd on it.
		mds = Utils.getDataSource();
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		tvProductName=(TextView) findViewById(R.id.txtProductName);
		tvProductid=(TextView) findViewById(R.id.txtProductId);
		tvSize=(TextView) findViewById(R.id.txtSizeValue);
		tvUnit=(TextView) findViewById(R.id.txtUnitValue);
		tvPrice=(TextView) findViewById(R.id.txtWholeSaleValue);
		btnNewCustomer = (Button) findViewById(R.id.btnNewCust);
		btnExistingCustomer = (Button) findViewById(R.id.btnExistingCust);
		btnAddJobs = (Button) findViewById(R.id.btnAddJob);
		btnTechQue = (Button) findViewById(R.id.btnTechQuestions);
		btnFav = (Button) findViewById(R.id.btnFavourites);
		btnProdSheet=(Button) findViewById(R.id.btnProductSheet);
		
		// Has to come after the views are bound, because it toggles tvPrice and the two customer
		// buttons.
		setCustomerCardLayout();
		
		tvProductName.setText(product.mPRO_NAME);
		tvProductid.setText(product.mPRO_ITEMNUMBER);
		// The literal text "<null>" in the surface area is shown as an empty field.
		tvSize.setText(product.mPRO_SURAREA.equalsIgnoreCase("<null>") ? "" : product.mPRO_SURAREA);
		tvUnit.setText(product.mPRO_UNIT);

		// A null price becomes "", which skips both the local display and the network refresh. For
		// example, "99,9" becomes "99.9" and is shown as "99.90".
		String s = product.mPRO_PRICE == null ? "" : product.mPRO_PRICE;
		if (s.indexOf(",") != -1) {
			s = s.replace(",", ".");
		}
		if (s.length() > 0) {

			double d = Double.parseDouble(s);
			tvPrice.setText(String.format("%.2f", d));

			// The live price is requested only when a local price exists and the device is online.
			// pricelistener then overwrites the value shown here.
			if (Utils.isNetworkConnected(getApplicationContext())) {
				HttpGET get = new HttpGET(this);
				get.setWebListener(pricelistener);
				// The request URL is the price endpoint followed directly by the item number.
				get.execute(Global.URL_PRODUCT_PRICE + product.mPRO_ITEMNUMBER);
			}
			
		}

		SetOnClickListener();
	}

	/**
	 * Every button is routed to this activity's onClick, so a new button also needs a case in the
	 * switch there.
	 */
	public void SetOnClickListener() {

		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnNewCustomer.setOnClickListener(this);
		btnExistingCustomer.setOnClickListener(this);
		btnAddJobs.setOnClickListener(this);
		btnTechQue.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnProdSheet.setOnClickListener(this);
	}

	/**
	 * Builds the training popup on the parent activity's context. Each button dismisses the popup
	 * before acting.
	 */
	public void showTrainingDialog() {
		final Dialog priceDialog = new Dialog(ProductActivity.this.getParent());
		priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		priceDialog.setCancelable(true);
		priceDialog.setContentView(R.layout.train_popup_layout);

		Button btnClose = (Button) priceDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();

			}
		});

		Button btnCall = (Button) priceDialog.findViewById(R.id.btnCall);
		btnCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();

				// ACTION_DIAL with no data opens the dialer without a number filled in.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				startActivity(callIntent);
			}
		});

		Button btnEmail = (Button) priceDialog.findViewById(R.id.btnSendMail);
		btnEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();
				String strTo = "project@company.example";
				String strSubject = "Kontaktskjema Mal Proff App";
				String strBody = "<br>-Sent from the Mal Proff App";
				// Only the subject and body go through Uri.encode. The recipient is concatenated
				// as is into the mailto URI.
				String uriText = "mailto:" + strTo + "?subject="
						+ Uri.encode(strSubject) + "&body="
						+ Uri.encode(strBody);
				Uri uri = Uri.parse(uriText);

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);

				startActivity(sendIntent);

			}
		});
		priceDialog.show();

	}

	/**
	 * A free-form mail form on a translucent, title-less dialog. Send dismisses it, then hands the
	 * typed fields to a mail app through a mailto ACTION_SENDTO intent.
	 */
	public void showMailDialog() {
		final Dialog mailDialog = new Dialog(ProductActivity.this.getParent(),android.R.style.Theme_Translucent_NoTitleBar);
		mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mailDialog.setCancelable(true);

		mailDialog.setContentView(R.layout.send_mail_layout);

		Button btnBack = (Button) mailDialog.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mailDialog.dismiss();

			}
		});

		Button btnSend = (Button) mailDialog.findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mailDialog.dismiss();
				String strTo = ((EditText) mailDialog.findViewById(R.id.txtTo))
						.getText().toString();
				String strSubject = ((EditText) mailDialog
						.findViewById(R.id.txtSubject)).getText().toString();
				String strBody = ((EditText) mailDialog
						.findViewById(R.id.txtBody)).getText().toString();

				// Subject and body are URI-encoded so spaces and symbols survive the query string.
				// The typed recipient is inserted raw.
				String uriText = "mailto:" + strTo + "?subject="
						+ Uri.encode(strSubject) + "&body="
						+ Uri.encode(strBody);
				Uri uri = Uri.parse(uriText);

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);

				startActivity(sendIntent);

			}
		});
		mailDialog.show();
	}

	

	/**
	 * A confirmation only: the Yes button is hidden, so the close icon is the only way out besides
	 * cancelling.
	 */
	public void showAddFavDialog() {
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.addedtofavorite));

		ImageView btnClose = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button btnYesDone = (Button) feedbackDialog.findViewById(R.id.btnYes);
		btnYesDone.setVisibility(View.GONE);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				feedbackDialog.dismiss();
			}
		});

		feedbackDialog.show();

	}

	public void showRemoveSuccessDialog() {
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(
				R.string.removeproductasfavoritesuccessfull));

		ImageView btnClose = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button btnYesDone = (Button) feedbackDialog.findViewById(R.id.btnYes);
		btnYesDone.setVisibility(View.GONE);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				feedbackDialog.dismiss();
			}
		});

		feedbackDialog.show();
		
	}
	
	/**
	 * Opened only when fav is true. Nothing is removed unless Yes is pressed; closing leaves the
	 * favourite in place.
	 */
	public void showRemoveFavDialog()
	{
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		Button btnYesDone = (Button) feedbackDialog.findViewById(R.id.btnYes);
		btnYesDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Yes removes the item, resets the label to "add", flips fav (true becomes false
				// on this path) and then shows the success notice.
				mds.removeFromFavourite(product.mPRO_ITEMNUMBER);
				btnFav.setText(getResources().getString(R.string.addtofavourites));

				fav= fav?false:true;		

				feedbackDialog.dismiss();
				showRemoveSuccessDialog();
			}
		});
		
		ImageView btnClose = (ImageView) feedbackDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();				
			}
		});
		
		feedbackDialog.show();		
		
	}
     
	/**
	 * A new chooser is built on every call and stored in the field, replacing the previous
	 * reference. Each sheet button starts GetProductDataSheet with its tag, 111 for the data sheet
	 * and 222 for the second sheet.
	 */
	public void showProductSheetDialog()
	{
		if(prodSheetDialog!=null)
		{
			prodSheetDialog=null;
		}
		prodSheetDialog = new Dialog(this);
		prodSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		prodSheetDialog.setCancelable(true);
		prodSheetDialog.setContentView(R.layout.prod_sheet_dialog_view);

		ImageView btnClose = (ImageView) prodSheetDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				prodSheetDialog.dismiss();				
			}
		});
		
		Button btnDataSheet=(Button)prodSheetDialog.findViewById(R.id.btnProdDataSheet);
		btnDataSheet.setTag(111);
		btnDataSheet.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// The tag is stored as an Integer, so toString and parseInt turn it back into the
				// task's parameter.
				new GetProductDataSheet().execute(Integer.parseInt(v.getTag().toString()));
				
			}
		});
		
		Button btnSecDataSheet=(Button)prodSheetDialog.findViewById(R.id.btnProdSecSheet);
		btnSecDataSheet.setTag(222);
		btnSecDataSheet.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				new GetProductDataSheet().execute(Integer.parseInt(v.getTag().toString()));
				
			}
		});
		
		prodSheetDialog.show();
		
	}
	
	/**
	 * Shown by GetProductDataSheet when the service returns no document link. It is a message-only
	 * dialog with Yes hidden.
	 */
	public void showNoDataSheetDialog()
	{
		final Dialog noDataSheetDialog = new Dialog(this);
		noDataSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noDataSheetDialog.setCancelable(true);
		noDataSheetDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) noDataSheetDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.altDocNotAvailable));

		ImageView btnClose = (ImageView) noDataSheetDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				noDataSheetDialog.dismiss();
			}
		});

		Button btnYesDone = (Button) noDataSheetDialog.findViewById(R.id.btnYes);
		btnYesDone.setVisibility(View.GONE);

		noDataSheetDialog.show();
		
	}

	@Override
	public void onClick(View v) {
		// Each navigation case picks its group by the origin flags, testing job first, then scan,
		// then falling back to the product group.
		switch (v.getId()) {
		case R.id.btnBack:
			if (isComeFromJob) {
				JobGroup.group.back();
			} else if(isComeFromScan)
			{
				ScanGroup.group.back();
			}else {
				ProductGroup.group.back();
			}
			break;
		case R.id.imgHome:
			// Home finishes the whole activity group rather than stepping back one screen.
			if(isComeFromJob ) {	
				
				JobGroup.group.finish();
			} else if (isComeFromScan)
				ScanGroup.group.finish();
			else {
				
				ProductGroup.group.finish();
			}
			break;
		case R.id.btnNewCust:
			NewCustomerDialog dialog = new NewCustomerDialog(ProductActivity.this);
			dialog.setDialogListener(dislogsussess);
			dialog.show();

			break;
		case R.id.btnExistingCust:
			ExistingCustomerDialog existingcustomerdialog = new ExistingCustomerDialog(ProductActivity.this);
			existingcustomerdialog.setActivityListener(existingDoneListener);
			existingcustomerdialog.show();

			break;
		case R.id.btnAddJob:
			Global.logInfo(TAG + "onClick - Add Job - product - "+product);
			// Started inside the scan group when the product came from a scan, otherwise inside
			// the product group. The origin flags are passed on so the next screen can tell.
			View view;
			if (isComeFromScan) {
				view = ScanGroup.group.getLocalActivityManager().startActivity("ProductListActivity",
						new Intent(getApplicationContext(), AddToJobActivity.class).putExtra("iscomefromscan", true)
								.putExtra("product", product).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				ScanGroup.group.replaceView(view);
				break;
			}
			view = ProductGroup.group
			.getLocalActivityManager()
			.startActivity(
					"ProductListActivity",
					new Intent(getApplicationContext(),
							AddToJobActivity.class).putExtra(
							"iscomefromjob", isComeFromJob)
							.putExtra("product", product)
							.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView();
		    ProductGroup.group.replaceView(view);

			break;
		case R.id.btnTechQuestions:
			
			
			// The same three-way choice as Add Job, but the job origin also gets its own group and
			// flag here.
			if(isComeFromJob)
			{
				
				 view = JobGroup.group
				.getLocalActivityManager()
				.startActivity(
						"ProductListActivity",
						new Intent(getApplicationContext(),
								TechnicalQuestionActivity.class).putExtra(
								"iscomefromjob", true)
								.putExtra("product", product)
								.addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP))
									.getDecorView();
			    JobGroup.group.replaceView(view);
			}
			else if(isComeFromScan)
			{
				
				 view = ScanGroup.group
								.getLocalActivityManager()
								.startActivity(
										"ProductListActivity",
										new Intent(getApplicationContext(),
												TechnicalQuestionActivity.class).putExtra(
												"iscomefromscan", true)
												.putExtra("product", product)
												.addFlags(
													Intent.FLAG_ACTIVITY_CLEAR_TOP))
													.getDecorView();
										    ScanGroup.group.replaceView(view);
			}
			
			else {

			    view = ProductGroup.group
						.getLocalActivityManager()
						.startActivity(
								"ProductListActivity",
								new Intent(getApplicationContext(),
										TechnicalQuestionActivity.class)
										.putExtra("product", product)
										.addFlags(
												Intent.FLAG_ACTIVITY_CLEAR_TOP))
												.getDecorView();
			    ProductGroup.group.replaceView(view);
			}

			break;
		case R.id.btnFavourites:
			// Removal asks for confirmation through showRemoveFavDialog. Adding is immediate: fav
			// flips to true, the notice shows, the store is updated and the label changes.
			if (fav) {
				showRemoveFavDialog();
				
			} 
			else
			{
				fav= fav?false:true;		    

				showAddFavDialog();
			    mds.addToFavourite(product.mPRO_ITEMNUMBER);				
			    btnFav.setText(getResources().getString(R.string.removefromfavourites));
			}

			break;
			
		case R.id.btnProductSheet:
			showProductSheetDialog();
			break;
			

		default:
			break;
		}

	}

	/**
	 * When neither a customer card nor a customer id is stored, the price is hidden and the
	 * new/existing customer buttons are offered. If either value is present, the price shows and
	 * the buttons hide.
	 */
	private void setCustomerCardLayout() {
		if(PreferenceData.getCustomerCARD(ProductActivity.this)==null && PreferenceData.getCustomerID(ProductActivity.this)==null)
		{
			tvPrice.setVisibility(View.GONE);
			btnNewCustomer.setVisibility(View.VISIBLE);
			btnExistingCustomer.setVisibility(View.VISIBLE);
		}
	   
		else
		{
			tvPrice.setVisibility(View.VISIBLE);
			btnNewCustomer.setVisibility(View.GONE);
			btnExistingCustomer.setVisibility(View.GONE);
			
		}
		
	}
	/**
	 * Replaces the base class's no-internet notice with the shared custom dialog layout, Yes
	 * hidden.
	 */
	@Override
	public void showNoInternetDialog() {
		final Dialog noInternetDialog = new Dialog(this);
		noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noInternetDialog.setCancelable(true);
		noInternetDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) noInternetDialog.findViewById(R.id.tvLine1);
		line1.setText(R.string.nointernet);

		Button btnYes = (Button) noInternetDialog.findViewById(R.id.btnYes);

		btnYes.setVisibility(View.GONE);

		ImageView btnClose = (ImageView) noInternetDialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();
	}
	/**
	 * Takes one button tag and returns the document link. It returns "noInternet" when the
	 * connectivity check fails, and null when there is no entity or any exception occurs. openFile
	 * holds the downloaded PDF for onPostExecute.
	 */
	class GetProductDataSheet extends AsyncTask<Integer, Void, String>
	{
		Dialog dialog;
		File openFile=null;
		
		/**
		 * The progress dialog is created here, reached by publishProgress, because this method
		 * runs on the UI thread while doInBackground does not.
		 */
		protected void onProgressUpdate(Void... values) {
			dialog=new Dialog(ProductActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.progress_dialog_view);
			dialog.show();
			
			super.onProgressUpdate(values);
		}
		@Override
		protected String doInBackground(Integer... params) {
			
			boolean isNetConnected=InternetConnectionChangeReceiver.CheckInternetConnection(ProductActivity.this);
			if(isNetConnected)
           {
				publishProgress();
				
			   String docType;
			   // Tag 111 requests doc type "F". Any other value, including the 222 of the second
			   // button, requests "H".
			   if(params[0]==111)
			   {
				   docType="F";
			   }
			   else
			   {
				   docType="H";   
			   }
			   
			   StringBuilder builder = new StringBuilder();
				// A SOAP 1.2 envelope whose two placeholders are filled with the product's EAN as
				// the GTIN and the chosen doc type.
				builder.append(String.format("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\" xmlns:a=\"http://www.w3.org/2005/08/addressing\">\n<s:Header>\n<a:Action s:mustUnderstand=\"1\">http://tempuri.org/ICobProductSearchService/GetAllDocumentsByGtinId</a:Action>\n</s:Header>\n<s:Body>\n<tem:GetAllDocumentsByGtinId>\n<tem:accountId>YOUR_COBUILDER_ACCOUNT_ID</tem:accountId>\n<tem:gtinId>%s</tem:gtinId>\n<tem:doktype>%s</tem:doktype>\n</tem:GetAllDocumentsByGtinId>\n</s:Body>\n</s:Envelope>",product.mPRO_EAN,docType));
				Logger.info("SOAP BODY  " + builder.toString());
				final String xml = builder.toString();

				try {
					// invoke the SOAP method
					HttpParams httpParameters = new BasicHttpParams();

					HttpClient client = RestClient.getHttpClient(httpParameters);
					
					String url = "https://services.cobuilder.com/Product/ProductService.svc";

					HttpPost postMethod = new HttpPost(url);

					StringEntity se = new StringEntity(xml, HTTP.UTF_8);
					postMethod.setEntity(se);

					postMethod.setHeader("Accept", "application/soap+xml");
					postMethod.setHeader("Content-type",
							"application/soap+xml;charset="+HTTP.UTF_8);
					// gzip is offered here, which is why the response stream is wrapped in a
					// GZIPInputStream when the server answers with that Content-Encoding.
					postMethod.setHeader("Accept-Encoding", "gzip");
					postMethod.setHeader("SOAPAction","http://tempuri.org/Execute");

					HttpResponse httpResponse;
					HttpEntity entity =null;
					try {
						httpResponse = client.execute(postMethod);
						int responseCode = httpResponse.getStatusLine()
								.getStatusCode();
						Logger.info("responseCode" + responseCode);
						String message = httpResponse.getStatusLine()
								.getReasonPhrase();
						Logger.info("message " + message);

						entity = httpResponse.getEntity();
						if (entity != null) {
	                    InputStream instream = entity.getContent();
	                
		                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
		                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
		                instream = new GZIPInputStream(instream);
		                }
		     
	                String response = RestClient.convertStreamToString(instream);
	                 instream.close();
	                Logger.info("Response " + response);
	                // The parser reads the response as a DOM. getBUrl yields the document link, or
	                // null when none was found.
	                DataSheetParser parser=new DataSheetParser(response);
	                parser.getDomElement();
	                // The PDF is downloaded only when a link exists. The link is returned even if
	                // the download failed and openFile stayed null.
	                if(parser.getBUrl()!=null)
	                {
	                	openFile=downloadFile(parser.getBUrl());
	                }
	                
	                return parser.getBUrl();
	                

						}

					} catch (Exception e) {
						e.printStackTrace();
						// Rethrown so the finally block still releases the connection. The outer
						// catch then logs it and execution falls through to return null.
						throw e;
					} finally {

						try {
							entity.consumeContent();
						} catch (  NullPointerException e) {
						}

						// Shutting the connection manager down in finally releases the client on
						// the success, empty and failure paths alike.
						client.getConnectionManager().shutdown(); // close
																	// connection
					}

					

				} catch (Exception e) {
					e.printStackTrace();
				}
			   
			   
		   }
			else
			{
				return "noInternet";
			}
			// Reached when the response has no entity or when any step above threw.
			return null;
		}
		
		/**
		 * Always dismisses the progress dialog first. Then it shows the no-internet notice for the
		 * sentinel, opens the downloaded PDF when a link and file exist, or shows the
		 * no-data-sheet notice for a null or empty result.
		 */
		protected void onPostExecute(String result) {
			
			if(dialog!=null&& dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			if(result!=null && result.equalsIgnoreCase("noInternet"))
			{
				showNoInternetDialog();
			}
			else
			{
				// The sheet chooser closes on every outcome except "noInternet", where it stays
				// open so the user can retry.
				if (prodSheetDialog!=null&&prodSheetDialog.isShowing()) 
				{
					prodSheetDialog.dismiss();
				}
				if(result!=null && result.length()>0)
				{
					// A viewer URL is built around the raw link and passed along with the link and
					// the local file, so PDFViewActivity has both an online and an offline source.
					String newUrl = "https://docs.google.com/gview?embedded=true&url=" + result;
					if(openFile!=null)
					{
						Intent intent=new Intent(ProductActivity.this,PDFViewActivity.class);
						intent.putExtra("downloadUrl", result);
						intent.putExtra("viewUrl", newUrl);
						intent.putExtra("openFile", openFile);
						startActivity(intent);
						
					}
					
					super.onPostExecute(result);
				}
				else
				{
					Logger.info("No Data sheet");
					showNoDataSheetDialog();
				}
			}
			
			super.onPostExecute(result);
		
		}
	}
	
	/**
	 * Saves to one fixed path, MalProffPDF/OpenDocument.pdf under external storage, so each
	 * download replaces the previous one. It returns that file, or null when any step throws.
	 */
	public File downloadFile(String fileURL) {
		// write the URL to the file
		File fileDirectory = null;
		try {
			
			String extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			File folder = new File(extStorageDirectory, "MalProffPDF");
			// mkdir only returns false when the folder already exists, which is harmless here.
			folder.mkdir();
			fileDirectory = new File(folder, "OpenDocument.pdf");

			try {
				// Any old copy is deleted and a fresh empty file created, so the stream below
				// always starts writing at offset zero.
				if (fileDirectory.exists()) {
					fileDirectory.delete();
				}
				fileDirectory.createNewFile();
			} catch (IOException e1) {

				e1.printStackTrace();
			}

			FileOutputStream f = new FileOutputStream(fileDirectory);
			URL u = new URL(fileURL);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();

			InputStream in = c.getInputStream();

			final byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies in 1024-byte chunks until read signals end of stream, then closes the file,
			// the input stream and the connection in that order.
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			f.close();
			in.close();
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return fileDirectory;
	}

	/**
	 * Opens the link through an embedded online viewer in a WebView dialog. A progress bar is
	 * visible while each page loads, a load error closes the dialog, and the download button opens
	 * the same viewer URL in an external app.
	 */
	public void showPdf(final String result) {
		final String newUrl = "https://docs.google.com/gview?embedded=true&url=" + result;
		final Dialog fileDailog = new Dialog(this);
		fileDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fileDailog.setCancelable(true);
		fileDailog.setContentView(R.layout.facebook);
		final LinearLayout fbprogress = (LinearLayout) fileDailog.findViewById(R.id.fbprogress);
		LinearLayout llBrowser=(LinearLayout)fileDailog.findViewById(R.id.llBrowser);
		llBrowser.setVisibility(View.VISIBLE);
		
		ImageView btnClose = (ImageView) fileDailog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fileDailog.dismiss();
			}
		});
		Button btnBrowser=(Button)fileDailog.findViewById(R.id.btnDownload);
		btnBrowser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(newUrl));
                startActivity(i);
				
			}
		});
		

		WebView webView = (WebView) fileDailog.findViewById(R.id.fbscr);
		webView.setWebViewClient(new WebViewClient() {
            @Override
			 public void onPageFinished(WebView view, String url) {
				 try {
						 
						 // The try/catch keeps a failure to update the progress view from breaking
						 // the WebView callback.
						 fbprogress.setVisibility(View.GONE);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onPageFinished(view, url);
			 }
            
            @Override
    		public void onPageStarted(WebView view, String url,Bitmap favicon) {
            	try {
			
            		 fbprogress.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	super.onPageStarted(view, url, favicon);
	}
            
            public  void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
            	// Any load error closes the whole dialog instead of showing an error page.
            	fileDailog.dismiss();
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
         });
		webView.loadUrl(newUrl);
         // JavaScript is enabled for the viewer page, which the class-level SetJavaScriptEnabled
         // suppression covers.
         webView.getSettings().setJavaScriptEnabled(true);
		fileDailog.show();
	}
	
}
