/*
 * Full-screen dialog that loads a page in a WebView and, for data sheets, offers to download a PDF
 * or open a link in another app. The page stays hidden behind a progress layout until
 * MLPWebViewClient reports that loading has finished. The bottom bar then appears, with the
 * download and open buttons only when isFromDataSheet is true. Download runs DownloadPDF, which
 * saves downloadUrl to a fixed file on external storage and opens it with a PDF viewer; without a
 * connection a small notice dialog is shown instead.
 */
package com.quadeto.malproff.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewDialog extends Dialog {
	private static final String TAG = "WebViewDialog - ";
	Context context;
	/**
	 * When the dialog is built with the three-argument constructor, downloadUrl keeps its empty
	 * initial value.
	 */
	String url = "", downloadUrl = "", productName = "";
	WebView webView;
	Button btnClose, btnDownload, btnBrowser;
	LinearLayout llBrowser;
	boolean isFromDataSheet;
	LinearLayout pbar;

	public WebViewDialog(Context context, String url, String downloadurl,
			String productName, boolean isFromDataSheet) {
		// The window feature request has to come before setContentView, because Android rejects
		// requestWindowFeature once content has been set.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		setContentView(R.layout.facebook);

		this.url = url;
		downloadUrl = downloadurl;
		this.context = context;
		this.isFromDataSheet = isFromDataSheet;
		bindComponents();
		init();
		addListeners();
	}

	public WebViewDialog(Context context, String info,
			boolean isFromDataSheet) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

		setContentView(R.layout.facebook);

		this.url = info;
		this.context = context;
		this.isFromDataSheet = isFromDataSheet;
		bindComponents();
		init();
		addListeners();

	}

	private void bindComponents() {
		btnClose = (Button) findViewById(R.id.btnClose);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnBrowser = (Button) findViewById(R.id.btnOpen);
		llBrowser = (LinearLayout) findViewById(R.id.llBrowser);

		pbar = (LinearLayout) findViewById(R.id.fbprogress);

		webView = (WebView) findViewById(R.id.fbscr);

	}

	private void init() {
		// The WebView stays hidden until onPageFinished; the layout's progress view shows in the
		// meantime.
		webView.setVisibility(View.GONE);
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MLPWebViewClient());
	}

	private void addListeners() {
		btnClose.setOnClickListener(clicklistener);
		btnDownload.setOnClickListener(clicklistener);
		btnBrowser.setOnClickListener(clicklistener);
	}

	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnClose:
				dismiss();
				break;
			case R.id.btnDownload:
				// Connectivity is checked only when download is pressed, not when the page loads.
				if (InternetConnectionChangeReceiver
						.CheckInternetConnection(context)) {
					new DownloadPDF().execute();
				} else
					showNoInternetDialog();
				break;
			case R.id.btnOpen:
				dismiss();
				Intent i_opendoc = new Intent(Intent.ACTION_VIEW);
				i_opendoc.setData(Uri.parse(url));
				// The second setData replaces the first, so the launched view intent carries
				// downloadUrl.
				i_opendoc.setData(Uri.parse(downloadUrl));
				context.startActivity(i_opendoc);
				break;
			default:
				break;
			}
		}
	};

	public void showNoInternetDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.custom_dialog_view);
		TextView txtLine1 = (TextView) dialog.findViewById(R.id.tvLine1);
		txtLine1.setText(R.string.nointernet);
		// The shared layout has a yes button; it is hidden so that closing is the only action.
		dialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
		ImageView btnClose = (ImageView) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class MLPWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				// This can run more than once per dialog, and each run only sets visibility, so
				// repeated runs leave the same state.
				webView.setVisibility(View.VISIBLE);
				llBrowser.setVisibility(View.VISIBLE);
				// With isFromDataSheet false, the bar is shown without the download and open
				// buttons.
				if (isFromDataSheet) {
					btnDownload.setVisibility(View.VISIBLE);
					btnBrowser.setVisibility(View.VISIBLE);
				}
				pbar.setVisibility(LinearLayout.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}
	}

	class DownloadPDF extends AsyncTask<Void, Void, Void> {
		Dialog dialog;
		boolean downloaded;

		@Override
		protected void onProgressUpdate(Void... values) {
			// This runs on the UI thread through publishProgress, so the progress dialog appears
			// once the output file is ready and before the connection opens.
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progress_dialog_view);
			dialog.findViewById(R.id.txtDownloading).setVisibility(View.VISIBLE);
			dialog.show();
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				FileOutputStream f;

				String PATH = Environment
						.getExternalStorageDirectory().toString();
				File pdfDir = new File(PATH, "MalProffPDF");
				// The result of mkdir is ignored; when the folder already exists it simply returns
				// false.
				pdfDir.mkdir();

				File outputFile = new File(pdfDir, "ViewDocument.pdf");
				try {

					// Because the file name is fixed, each download replaces the previous one.
					if (outputFile.exists()) {
						outputFile.delete();

					}

					// Errors while deleting or creating the file are only printed, and the
					// download continues.
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}

				publishProgress();

				f = new FileOutputStream(outputFile);
				URL u = new URL(downloadUrl);

				HttpURLConnection c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				InputStream in = c.getInputStream();

				byte[] buffer = new byte[1024];

				int len = 0;

				// Copies the body in chunks of up to 1 KB until read returns -1 at the end of the
				// stream. A 2500-byte body could arrive as writes of 1024, 1024 and 452 bytes.
				while ((len = in.read(buffer)) > 0) {

					f.write(buffer, 0, len);

				}

				f.close();
				// Set only after the whole body is written and the stream is closed; any exception
				// above skips it.
				downloaded = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog.isShowing())
				dialog.dismiss();
			// A failed download was logged above; its empty or partial file is not opened.
			if (!downloaded)
				return;
			// This path matches the directory and file name used in doInBackground.
			File file = new File(
					Environment.getExternalStorageDirectory()
							+ "/MalProffPDF/ViewDocument.pdf");

			Intent intent;

			intent = new Intent();

			intent.setAction(android.content.Intent.ACTION_VIEW);

			Uri uri = Uri.fromFile(file);

			// The explicit MIME type lets the system pick an app registered for PDFs.
			intent.setDataAndType(uri, "application/pdf");
			context.startActivity(intent);
			super.onPostExecute(result);
		}

	}
}
