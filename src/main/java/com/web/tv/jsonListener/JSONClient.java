package com.web.tv.jsonListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Fetches one URL in the background and hands the body to the listener on the UI thread.
 */
public class JSONClient extends AsyncTask<String, Void, String> {

	/**
	 * Shared by every call, so the session cookie that sign-in sets goes with the later calls.
	 */
	public static DefaultHttpClient httpclient = new DefaultHttpClient(new PoolingClientConnectionManager());

	Context context;
	GetJSONListener getJSONListener;

	public JSONClient(Context context, GetJSONListener listener) {
		this.context = context;
		this.getJSONListener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			// BasicResponseHandler throws on an error status, so a failed call hands on null
			return httpclient.execute(new HttpGet(urls[0]), new BasicResponseHandler());
		} catch (Exception e) {
			Log.e("JSONClient", "" + e.getMessage());
			return null;
		}
	}

	/**
	 * A failed call reaches the listener as null; the listeners' parsing throws on it and their
	 * catch blocks end the call.
	 */
	@Override
	protected void onPostExecute(String result) {
		getJSONListener.onRemoteCallComplete(result);
	}
}
