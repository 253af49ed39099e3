/*
 * Shows the supplier contact details for a product passed in the launching intent, and lets the
 * user call, email or open the web address of that supplier, or call and email a fixed contact.
 * init reads the "product" extra and the two origin flags, binds the views and gets the data
 * source. onResume then looks up the supplier by the product's mPRO_LEVNUMBER, so the supplier
 * fields are refreshed on every resume. The origin flags choose which activity group handles the
 * Back and Home buttons, with the product group as the fallback.
 */
package com.quadeto.malproff;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.SupplierInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.tabactivity.CustomTabActivity;

import java.util.ArrayList;

/**
 * This is the main class of Technical Question page
 */
public class TechnicalQuestionActivity extends CustomTabActivity implements View.OnClickListener{

	/**
	 * Set only from the "product" extra; setSuppInfo reads its mPRO_LEVNUMBER on each resume, so
	 * the launching intent must carry it.
	 */
	ProductInfo product = null;
	MalProffDataSource mds = null;
	/**
	 * Both flags default to false, so when neither extra is present the Back and Home buttons fall
	 * through to ProductGroup.
	 */
	boolean isComeFromJob = false;
	boolean isComeFromScan = false;
	TextView labelNa;
	
	/**
	 * Holds the first supplier row found by the last setSuppInfo; the supplier call, email and web
	 * buttons read their number, mail and address from it.
	 */
	private SupplierInfo suppInfo;
	private Button btnBack,btnCall,btnSuppCall,btnEmail,btnSuppEmail,btnSuppWeb;
	private ImageView imgHome;
	private TextView tvSuppName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.technicalquestion_layout);
		
		init();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		setSuppInfo();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * This method is for initializing all necessary controls
	 */
	private void init() {

		setProducts();

		// get the extra bundle.
		Bundle data = getIntent().getExtras();

		if (data != null) 
		{
			if (data.containsKey("product")) 
			{
				// get the product value from bundle.
				product = (ProductInfo) data.getSerializable("product");
			}
			
			// get the flag will tell is activity is created from job tab or not.
			if(data.containsKey("iscomefromjob")){
				isComeFromJob = data.getBoolean("iscomefromjob");
			}
			
			// get the flag will tell is activity is created from scan tab or not.
			if(data.containsKey("iscomefromscan")){
				isComeFromScan = data.getBoolean("iscomefromscan");
			}
		}
				
		btnBack			= (Button)findViewById(R.id.btnBack);
		imgHome			= (ImageView)findViewById(R.id.imgHome);
		tvSuppName 		= (TextView)findViewById(R.id.tvSuppName);
		btnSuppCall 	= (Button) findViewById(R.id.btnSuppCall);
		btnSuppEmail 	= (Button) findViewById(R.id.btnSuppemail);
		btnSuppWeb 		= (Button)findViewById(R.id.btnSuppWeb);
		btnCall 		= (Button) findViewById(R.id.btnMPCall);
		btnEmail 		= (Button) findViewById(R.id.btnMPEmail);
		labelNa			= (TextView)findViewById(R.id.label_na);
		
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnSuppCall.setOnClickListener(this);
		btnSuppEmail.setOnClickListener(this);
		btnSuppWeb.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		
		// initialize the data source object.
		mds = Utils.getDataSource();
	}
	
	private void setSuppInfo(){
		
		// Hidden first so the label shows only when this pass finds no supplier row.
		labelNa.setVisibility(View.GONE);
		
		// Runs from onResume, after onCreate has called init, so mds and the bound views are ready
		// here.
		ArrayList<SupplierInfo> supp = mds.getSupplier(product.mPRO_LEVNUMBER);
		
		if(supp != null && supp.size() > 0){
			
			// Only the first row is used, even when several suppliers match.
			suppInfo = supp.get(0);
			
			// The name is set only when non-empty; otherwise tvSuppName keeps its earlier text.
			if(suppInfo.vendor != null &&  suppInfo.vendor.length() > 0){
				tvSuppName.setText(suppInfo.vendor);
			}
			
			if(suppInfo.levNumber != null &&  suppInfo.levNumber.length() > 0){
				btnSuppCall.setVisibility(View.VISIBLE);
			}
			else{
				// INVISIBLE rather than GONE keeps the button's space, so the other buttons don't
				// shift.
				btnSuppCall.setVisibility(View.INVISIBLE);
			}
			
			if(suppInfo.mail != null &&  suppInfo.mail.length() > 0){
				btnSuppEmail.setVisibility(View.VISIBLE);
			}
			else{
				btnSuppEmail.setVisibility(View.INVISIBLE);
			}
			
			if(suppInfo.online != null &&  suppInfo.online.length() > 0){
				btnSuppWeb.setVisibility(View.VISIBLE);
			}
			else{
				btnSuppWeb.setVisibility(View.INVISIBLE);
			}
			
		}
		else{
			// With no supplier, every supplier control is hidden and the label_na view is shown
			// instead.
			tvSuppName.setVisibility(View.INVISIBLE);
			btnSuppCall.setVisibility(View.INVISIBLE);
			btnSuppEmail.setVisibility(View.INVISIBLE);
			btnSuppWeb.setVisibility(View.INVISIBLE);
			labelNa.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * This function will open the in built email feature of the phone with the pre-filled email value.
	 * @param mailid : Email id to be entered as a TO.
	 */
	public void sendMPEmail(String mailid) {
		
		// The recipient goes in a one-element array, and the subject and body come from string
		// resources; the chooser lets the user pick the mail app.
		Intent emIntent = new Intent(Intent.ACTION_SEND);
		emIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailid });
		emIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailsubjectsupplier));
		emIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.emailcontentsupplier));
		emIntent.setType("plain/text");
		startActivity(Intent.createChooser(emIntent, "Send mail..."));
	}
	
	
	private void openBrowser(String malproffUrl){
		
		try {
			
			Logger.info("malproffUrl" + malproffUrl);

			if (!malproffUrl.startsWith("https://")
					&& !malproffUrl.startsWith("http://"))
				malproffUrl = "http://" + malproffUrl;

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(malproffUrl));
			startActivity(browserIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openCall(String no) {
		try {
			// ACTION_CALL places the call directly; any exception thrown by startActivity is
			// caught and only logged.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + no));
			startActivity(callIntent);
		} catch (Exception activityException) {
			Logger.info("Calling a Phone NumberCall failed"
					+ activityException);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			// The job flag is checked before the scan flag, so if both are true JobGroup handles
			// Back.
			case R.id.btnBack:
				
				// check is request came from the job tab or not?
				if(isComeFromJob){
					JobGroup.group.back();
				}
				else if(isComeFromScan){
					ScanGroup.group.back();
				}
				else{
					ProductGroup.group.back();
				}
				break;
				
				
			// Home finishes the whole group instead of stepping back one screen.
			case R.id.imgHome:
				
				// check is request came from the job tab or not?
				if(isComeFromJob){
					JobGroup.group.finish();
				}
				else if(isComeFromScan){
					ScanGroup.group.finish();
				}
				else{
					ProductGroup.group.finish();
				}
				break;
				
				
			case R.id.btnSuppCall:
				openCall(suppInfo.levNumber);
				break;
				
			case R.id.btnSuppemail:
				sendMPEmail(suppInfo.mail);
				break;
				
			case R.id.btnSuppWeb:
				openBrowser(suppInfo.online);
				break;
				
			// Calls a number fixed in code rather than one read from supplier data.
			case R.id.btnMPCall:
				openCall("55501");
				break;
				
			// The address comes from the malproffmailid string resource.
			case R.id.btnMPEmail:
				sendMPEmail(getResources().getString(R.string.malproffmailid));
				break;

			default:
				break;
		}
	}

}
