/*
 * Shows a PDF inside the screen and can download one to external storage and hand it to an outside
 * PDF viewer. onCreate reads the download URL and local file from the launching intent, then
 * bindComponents looks up the views, builds the progress dialog and calls display for the local
 * file. display loads a file into the PDFView, and onPageChanged records the current page and
 * updates the page counter. The download button copies the URL's content on a background thread,
 * then posts back to the UI thread to close the dialog and open the saved file.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.quadeto.malproff.R;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFViewActivity extends SherlockActivity implements OnPageChangeListener, View.OnClickListener
{
	public static final String TAG = "PDFView";
	public static final String VIEWDOCUMENT = "ViewDocument.pdf";
	LinearLayout llSlideText,llBrowser, pbar, fbprogress;
	
	/**
	 * pdfName is the name that displaying() compares against. pageNumber is the page passed to
	 * defaultPage, and onPageChanged keeps it current so that display(..., false) reopens at the
	 * last page seen.
	 */
	String pdfName = VIEWDOCUMENT, pageCount = "";
	Integer pageNumber = 1;
	PDFView pdfView;
	TextView tvPageCount, tvSlideToNext;
	Uri uri;
	static Activity activity;
	Button btnClose, btnDownload, btnBrowser;
	/**
	 * openFile comes from the launching intent. downloadFile stays null until a download finishes
	 * and its path is assigned.
	 */
	File openFile, downloadFile;
	String downloadUrl= "", viewUrl= "";
	Dialog progressDialog;
	Intent getIntent;
	boolean isDownloadClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_view);
		activity = this;
		getIntent = getIntent();
		// The file extra is read only when a download URL is also present, so without
		// "downloadUrl" openFile stays null and nothing is displayed at start.
		if(getIntent.hasExtra("downloadUrl"))
		{
			downloadUrl = getIntent.getStringExtra("downloadUrl");
			openFile = (File) getIntent.getSerializableExtra("openFile"); 
		}
		
		bindComponents();
	}
	
	private void bindComponents()
	{

		tvPageCount = (TextView) findViewById(R.id.tvPageCount);
		tvSlideToNext = (TextView) findViewById(R.id.tvSlideToNext);
		tvPageCount.setTextColor(Color.RED);
		tvSlideToNext.setTextColor(Color.RED);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		btnClose = (Button) findViewById(R.id.btnClose);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnBrowser = (Button) findViewById(R.id.btnOpen);
		llBrowser = (LinearLayout) findViewById(R.id.llBrowser);
		fbprogress = (LinearLayout) findViewById(R.id.fbprogress);
		
		progressDialog = new Dialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog_view);
		progressDialog.setCancelable(false);
		progressDialog.findViewById(R.id.txtDownloading).setVisibility(View.VISIBLE);
		// Both the success path and the error path dismiss this dialog, so this listener is where
		// the download button becomes usable again after either outcome.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			  @Override
			  public void onDismiss(DialogInterface dialog) {
			    // actions after the progress dialog is dismissed
				  Logger.info(TAG + " ProgressDialog ");
				  btnDownload.setEnabled(true);
			  }
			});

		setOnClickListener();
		
		// display acts only on the names OpenDocument.pdf or ViewDocument.pdf, ignoring case, so a
		// file with any other name is not loaded.
		if(openFile != null)
			display(openFile.getName(), true);
	}
	
	private void setOnClickListener()
	{
		btnClose.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnBrowser.setOnClickListener(this);
	}
	
	public void showNoInternetDialog() 
	{
		final Dialog noInternetDialog = new Dialog(this);
		noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		noInternetDialog.setCancelable(true);
		noInternetDialog.setContentView(R.layout.custom_dialog_view);
		
		TextView tvLine1 = (TextView) noInternetDialog.findViewById(R.id.tvLine1);
		tvLine1.setText(R.string.nointernet);

		noInternetDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);

		ImageView closeButton = (ImageView) noInternetDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					noInternetDialog.dismiss();
				}
			});
		noInternetDialog.show();
	}
	
	void afterViews()
	{			
		display(pdfName, false);
	}

	public void about()
	{
		if (!displaying("ViewDocument.pdf"))
			display("ViewDocument.pdf", true);

	}

	@SuppressWarnings(
	{ "deprecation", "unchecked" })
	private void display(String assetFileName, boolean jumpToFirstPage) 
	{
		// With jumpToFirstPage false, the PDF reopens at whatever page onPageChanged last stored.
		if (jumpToFirstPage)
			pageNumber = 1;
		// The name picks the source: "OpenDocument.pdf" loads the intent's file and
		// "ViewDocument.pdf" loads the downloaded one. The two checks are independent ifs, so both
		// would run only for a name matching both, which cannot happen.
		if ("OpenDocument.pdf".equalsIgnoreCase(assetFileName))
			pdfView.fromFile(openFile).defaultPage(pageNumber).onPageChange(this).load();
		if ("ViewDocument.pdf".equalsIgnoreCase(assetFileName))
			pdfView.fromFile(downloadFile).defaultPage(pageNumber).onPageChange(this).load();
	}

	public void onPageChanged(int page, int pageCount)
	{
		pageNumber = page;
		// A one-page document hides the "slide to next" hint. For page 3 of 10, the
		// page_count_text format receives 3 and 10 in that order.
		if (pageCount <= 1)
			tvSlideToNext.setVisibility(View.GONE);
		String pageCountText = String.format(getString(R.string.page_count_text), page, pageCount);
		tvPageCount.setText(pageCountText);
	}

	@Override
	public void onBackPressed()
	{
		// Re-enabled before finishing, so a disabled state left by an unfinished download does not
		// linger on the button.
		btnDownload.setEnabled(true);
		finish();
	}
	
	private boolean displaying(String fileName)
	{
		return fileName.equals(pdfName);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnClose:
				onBackPressed();
				break;
			case R.id.btnDownload:
				Logger.info("Button Download");
				
				// No thread or dialog is started without a connection; the user gets the
				// no-internet dialog instead.
				if(InternetConnectionChangeReceiver.CheckInternetConnection(activity))
				{
					progressDialog.show();
					// Disabling the button keeps a second tap from starting a parallel download
					// into the same file while one is running.
					btnDownload.setEnabled(false);
					Thread thread = new Thread(new Runnable(){
					    @Override
					    public void run() 
					    {
					        try 
					        {
					        	Logger.info("StartDownloading");

					           // Every download goes to the fixed path
					           // MalProffPDF/ViewDocument.pdf under external storage, so each
					           // download overwrites the previous one.
					           String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
					           File folder = new File(extStorageDirectory, "MalProffPDF");
					           folder.mkdir();
					           File filename = new File(folder, "ViewDocument.pdf");
					           try {

								    // The old copy is removed first so the new download starts
								    // from an empty file. A failure here is only printed and the
								    // stream is opened anyway.
								    if (filename.exists ()) 
								    	filename.delete ();
									filename.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
					           FileOutputStream f = new FileOutputStream(filename);
					           URL u = new URL(downloadUrl);
					           HttpURLConnection c = (HttpURLConnection) u.openConnection();
					           c.setRequestMethod("GET");
					           c.setDoOutput(false);
					           c.connect();
					           

					           InputStream in = c.getInputStream();

					           byte[] buffer = new byte[1024];
					           int len1 = 0;
					           // The loop copies exactly len1 bytes per chunk of up to 1024 and
					           // stops when read returns -1 at end of stream (or 0).
					           while ((len1 = in.read(buffer)) > 0) 
					           {
					               f.write(buffer, 0, len1);
					           }
					           f.close();
					           Logger.info("FinishDownloading");
					           
					           // The path is rebuilt to the same file written above. The work is
					           // then posted to the UI thread because the dialog, the button and
					           // startActivity must be touched there.
					           downloadFile = new File(Environment.getExternalStorageDirectory()+"/MalProffPDF/"+"ViewDocument.pdf");
					           runOnUiThread(new Runnable() {
					                  @Override
					                  public void run() 
					                  {
					                	  	if(progressDialog != null && progressDialog.isShowing())
					                		  progressDialog.dismiss();
					                	  	
					                	  	if(downloadFile != null)
					                	  	{
					                	  		btnDownload.setEnabled(true);
					                	  		
					                	  		Intent intent = new Intent();
					                	  		intent.setAction(Intent.ACTION_VIEW);
					                    	  	Uri uri = Uri.fromFile(downloadFile);
					                    	  	intent.setDataAndType(uri, "application/pdf");
					                    	  	// The saved file goes to whatever app handles
					                    	  	// ACTION_VIEW for application/pdf, rather than to
					                    	  	// this screen's PDFView.
					                    	  	startActivity(intent);
					                	  	}
					                  }
					           });
					        }
					        catch (Exception e) 
					        {
					           e.printStackTrace();
					           if(progressDialog != null && progressDialog.isShowing())
			                	   progressDialog.dismiss();
					        }
					    }
					});
					thread.start();
				}
				else
				{
					showNoInternetDialog();
				}
				
				
				break;
			case R.id.btnOpen:
				// The raw download URL is handed to any app that views it, typically a browser,
				// with no download or connectivity check.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(downloadUrl));
				startActivity(i);
				
				break;
		}
	}
}
