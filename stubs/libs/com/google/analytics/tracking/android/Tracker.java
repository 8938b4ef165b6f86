/*
 * Stand-in for the Google Analytics v3 SDK (not served by any registry here): only the members that
 * the app calls. A hit is built from the tracker's fields and the given parameters, then only
 * logged: it is sent nowhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	HashMap<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		HashMap<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i("Analytics stand-in", "not sent: " + hit);
	}
}
