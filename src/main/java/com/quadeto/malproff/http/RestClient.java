package com.quadeto.malproff.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Client and response helpers for the data-sheet service.
 */
public class RestClient {

	public static HttpClient getHttpClient(HttpParams params) {
		return new DefaultHttpClient(params);
	}

	/**
	 * Reads the stream to its end as UTF-8 text, keeping line breaks. The caller closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
