/*
 * Fetches a URL with a GET request on a background thread and hands the response body to a
 * WebListener. A caller constructs it with a Context, optionally calls setProgressDialog, sets the
 * listener, then executes it with the URL string as the first argument. The body is read line by
 * line and joined. Any exception yields null, and then the listener is not called.
 */
package com.quadeto.malproff.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.listener.WebListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGET extends AsyncTask<Object, Object, Object> {
	private final static String TAG = "HttpGET - ";
	WebListener mListener;
	ProgressDialog progress;
	/**
	 * Stays false unless setProgressDialog is called with true, so by default no dialog appears.
	 */
	boolean mIsDisplay = false;
	Context mContext;

	public HttpGET(Context context) {
		mContext = context;
		progress = new ProgressDialog(context);
	}

	/**
	 * Must be called before execute, because onPreExecute reads mIsDisplay to decide whether to
	 * show the dialog.
	 */
	public void setProgressDialog(String message, boolean isShow) {
		mIsDisplay = isShow;
		progress.setMessage(message);
	}

	public void setWebListener(WebListener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (mIsDisplay)
			progress.show();
	}

	protected Object doInBackground(Object... arg0) {
		// Only the first argument is used, and it must be a String URL.
		String specs = (String) arg0[0];

		// get the response body from the url request
		String result = getResult(specs);

		return result;
	}

	protected void onPostExecute(Object result) {
		if (mIsDisplay)
			progress.dismiss();

		// A null result means getResult failed, so the listener is skipped. A non-null result
		// requires setWebListener to have been called.
		if (result != null) {
			mListener.getObject(result);
		}
	}

	private String getResult(String specs) {
		Global.logInfo(TAG + "getResult - spec - " + specs);
		BufferedReader reader = null;
		String returnStr = null;
		
		try {
			// defaultHttpClient
			HttpClient httpClient = new DefaultHttpClient();
			URI website = new URI(specs);
			HttpGet getRequest = new HttpGet();
			getRequest.setURI(website);
			HttpResponse response = httpClient.execute(getRequest);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			
			// readLine strips line terminators, so a body "a\nb" is returned as "ab".
			while((line = reader.readLine())!=null){
				sb.append(line);
			}
			
			reader.close();

			returnStr = sb.toString();

		} catch (Exception e) {
			Global.logError(TAG + "Error occured while http communicate to server. Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// reader stays null when the failure happens before the response stream is opened.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					Global.logError(TAG + "Error occured while http communicate to server. Message: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}

		return returnStr;
	}

}
