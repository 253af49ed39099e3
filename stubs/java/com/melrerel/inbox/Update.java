// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fetches the messages newer than the highest stored id from the push service stand-in
 * (GET INBOX_URL?since_id=N, answered with a JSON array of {id, title, description,
 * date "yyyy-MM-dd HH:mm:ss" in device time, link, group_id}) and stores the new ones. Then it
 * broadcasts MELREREL_INBOX_UPDATE (int numberOfMessage: how many arrived) when the service
 * answered, and MELREREL_INBOX_STATUS (int count: messages in the inbox) in any case. All of it
 * runs in doInBackground, so it does not matter which thread calls execute. The parameter
 * ("Regular") is not used.
 */
public class Update extends AsyncTask<String, Void, Integer> {

	static final String INBOX_URL = "http://sdk.melrerel.example/inbox";
	private static final int TIMEOUT_MS = 10000;

	@Override
	protected Integer doInBackground(String... params) {
		Context context = MelrerelManager.getContext();
		InboxHelper helper = MelrerelManager.getHelper();
		int arrived = 0;
		boolean answered = false;
		try {
			JSONArray messages = new JSONArray(fetch(helper.highestId()));
			answered = true;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (helper.insert(m.getLong("id"), m.optString("title"), m.optString("description"),
						dateFormat.parse(m.getString("date")).getTime(), m.optString("link"),
						m.optString("group_id")))
					arrived++;
			}
		} catch (Exception e) {
			Utils.Debug("Inbox update failed");
			Utils.DebugException(e);
		}

		if (answered) {
			Intent update = new Intent("MELREREL_INBOX_UPDATE");
			update.putExtra("numberOfMessage", arrived);
			context.sendBroadcast(update);
		}
		Intent status = new Intent("MELREREL_INBOX_STATUS");
		status.putExtra("count", helper.countInbox());
		context.sendBroadcast(status);
		return arrived;
	}

	private static String fetch(long sinceId) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(INBOX_URL + "?since_id=" + sinceId)
				.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("inbox service answered " + code);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
			} finally {
				in.close();
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
