/*
 * Stand-in for the Google Analytics v3 SDK (not served by any registry here): only the members that
 * the app calls. There is no dispatcher: nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	static GAServiceManager instance = new GAServiceManager();
	int dispatchPeriod;

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		dispatchPeriod = seconds;
	}
}
