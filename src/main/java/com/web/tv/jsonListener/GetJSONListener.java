package com.web.tv.jsonListener;

/**
 * Callback of every web API call: receives the response body on the UI thread.
 */
public interface GetJSONListener {
	public void onRemoteCallComplete(String jsonFromNet);
}
