package com.web.tv.netConnectivity;

/**
 * Told by NetworkConnectivity, on the UI thread, when the network connection changes.
 */
public interface NetworkMonitorListener {

	void connectionCheckInProgress();

	void connectionEstablished();

	void connectionLost();
}
