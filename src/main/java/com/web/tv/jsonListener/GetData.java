package com.web.tv.jsonListener;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Blocking fetch for the plain-thread paths of API level 10 and below.
 */
public class GetData {

	public static DefaultHttpClient httpclient = new DefaultHttpClient(new PoolingClientConnectionManager());

	/**
	 * Returns the body; a failed call (no answer, an error status) throws, which the callers'
	 * catch blocks handle.
	 */
	public String getResponse(String url) throws Exception {
		return httpclient.execute(new HttpGet(url), new BasicResponseHandler());
	}
}
