// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports device events to the push service stand-in: a POST of a JSON object to REPORT_URL.
 * Any failure (no answer, not a 2xx answer) is a MelrerelClientException.
 */
public class MelrerelClient {

	static final String REPORT_URL = "http://sdk.melrerel.example/report";
	private static final int TIMEOUT_MS = 10000;

	private final Configuration configuration;

	MelrerelClient(Configuration configuration) {
		this.configuration = configuration;
	}

	/** The device opened the push notification of this message. */
	public void reportDevicePushOpen(long messageId) throws MelrerelClientException, JSONException {
		JSONObject report = new JSONObject();
		report.put("event", "push_open");
		report.put("message_id", messageId);
		post(report);
	}

	/** The device opened an inbox message of this group. */
	public void reportDeviceMessageActionOpen(String groupId) throws MelrerelClientException, JSONException {
		JSONObject report = new JSONObject();
		report.put("event", "message_action_open");
		report.put("group_id", groupId);
		post(report);
	}

	private void post(JSONObject report) throws MelrerelClientException, JSONException {
		report.put("sdk_key", configuration.appSDKKey);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(REPORT_URL).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(report.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2)
				throw new MelrerelClientException("push service answered " + code);
		} catch (IOException e) {
			throw new MelrerelClientException("push service not reached", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
