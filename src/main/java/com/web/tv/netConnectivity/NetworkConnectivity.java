package com.web.tv.netConnectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * One shared network monitor. configure binds it to an activity, startNetworkMonitor listens for
 * connectivity changes and tells every listener whether the connection was lost or established.
 */
public class NetworkConnectivity {

	private static final NetworkConnectivity shared = new NetworkConnectivity();

	private Activity activity;
	/** The context the receiver is registered on, so it is registered once per application. */
	private Context monitored;
	private final ArrayList<NetworkMonitorListener> listeners = new ArrayList<NetworkMonitorListener>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		// Broadcasts arrive on the UI thread.
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean connected = isConnected();
			for (NetworkMonitorListener listener : new ArrayList<NetworkMonitorListener>(listeners)) {
				listener.connectionCheckInProgress();
				if (connected)
					listener.connectionEstablished();
				else
					listener.connectionLost();
			}
		}
	};

	private NetworkConnectivity() {
	}

	public static NetworkConnectivity sharedNetworkConnectivity() {
		return shared;
	}

	/**
	 * Binds the monitor to this activity. Listeners added for an earlier activity are dropped, so
	 * a recreated activity does not leave its destroyed predecessor listening.
	 */
	public void configure(Activity activity) {
		if (this.activity != activity)
			listeners.clear();
		this.activity = activity;
	}

	public void addNetworkMonitorListener(NetworkMonitorListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void startNetworkMonitor() {
		Context context = activity.getApplicationContext();
		if (monitored != context) {
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			monitored = context;
		}
	}

	public boolean isConnected() {
		// Not configured (a screen restored without the main one, or the main one closed): the caller
		// just tries.
		if (activity == null)
			return true;
		ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
