/*
 * Sends a form-encoded POST to a URL on a background thread and hands the response body to a
 * WebListener. The client comes from RestClient, and the request body is built from the name-value
 * pairs set beforehand. Callers set the pairs, the listener and optionally a progress dialog, then
 * execute with the URL string as the first argument. Response lines are joined without separators.
 * Any exception yields null, and then the listener is not called.
 */
package com.quadeto.malproff.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quadeto.malproff.http.RestClient;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.listener.WebListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;

public class HttpPOST extends AsyncTask<Object, Object, Object> {
	private final static String TAG = "HttpPOST - ";
	WebListener mListener;
	ProgressDialog progress;
	/**
	 * Stays false unless setProgressDialog is called with true, so by default no dialog appears.
	 */
	boolean mIsDisplay = false;
	Context mContext;
	List<NameValuePair> mNameValuePairs;

	public HttpPOST(Context context) {
		mContext = context;
		progress = new ProgressDialog(context);
	}

	public void setProgressDialog(String message, boolean isShow) {
		mIsDisplay = isShow;
		progress.setMessage(message);
	}

	public void setWebListener(WebListener listener) {
		mListener = listener;
	}

	/**
	 * Must be called before execute. The list is read in the background by UrlEncodedFormEntity,
	 * which encodes pairs such as (name, "a b") as name=a+b.
	 */
	public void setNameValuePairs(List<NameValuePair> nameValuePairs) {
		mNameValuePairs = nameValuePairs;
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
			// a client for http and https
			HttpClient httpClient = RestClient.getHttpClient(new BasicHttpParams());
			URI website = new URI(specs);
			HttpPost postRequest = new HttpPost();
			postRequest.setURI(website);
			// Encoding the pairs can throw, and that is caught below like a network error, giving
			// a null result.
			postRequest.setEntity(new UrlEncodedFormEntity(mNameValuePairs));
			HttpResponse response = httpClient.execute(postRequest);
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
