/*
 * Downloads the URL passed as the first execute argument on a background thread and saves it in
 * the external storage root. doInBackground streams the body in 4096-byte chunks and logs the
 * progress as a percentage. It returns one of four results: the saved file's absolute path, an
 * HTTP status message for any response other than 200, null when cancelled mid-read, or an empty
 * string after an exception. The finally block closes the streams and disconnects on every path.
 * onPreExecute and onPostExecute only print a start line and the result.
 */
package com.quadeto.malproff.library;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownloadDb extends AsyncTask<String, String, String>{
	int totalSize = 0;
    @Override
    protected String doInBackground(String... params){

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            Log.i("DownloadTask", "Response " + connection.getResponseCode());
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
			File SDCardRoot = Environment.getExternalStorageDirectory();
			File file = new File(SDCardRoot,new File(params[0]).getName());
			output = new FileOutputStream(file,false);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task has been cancelled
                if (isCancelled()) {
                    Log.i("DownloadTask", "Cancelled");
                    input.close();
                    // The finally block still closes the output stream and disconnects. AsyncTask
                    // hands a cancelled task's result to onCancelled, not onPostExecute.
                    return null;
                }
                total += count;
                    // The percentage is total*100/fileLength in long arithmetic: 2048 bytes read
                    // of 8192 logs 25.
                    Log.i("DownloadTask : Progress : ", (int) (total * 100 / fileLength)+"");
                output.write(data, 0, count);
            }
			return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
         // Reached only after an exception, so the caller sees an empty string instead of a path.
         return "";
    }
    
    @Override
    protected void onPostExecute(String result) {
    	System.out.println("DownloadTask : Download Result: " +result);
    	super.onPostExecute(result);
    }
    
    @Override
    protected void onPreExecute() {
    	System.out.println("DownloadTask : Download started");
    	super.onPreExecute();
    }
}
