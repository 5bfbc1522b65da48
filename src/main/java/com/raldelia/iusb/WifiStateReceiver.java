/*
 * BroadcastReceiver that turns wifi radio and wifi network broadcasts into WifiStateListener
 * callbacks. The constructor fetches the WifiManager and ConnectivityManager once. Broadcasts that
 * arrive before setListener is called are dropped. Radio broadcasts are translated from the
 * manager's current state and network broadcasts from the wifi NetworkInfo, each into the
 * listener's own constants. The receiver does not register itself for either action.
 */
package com.raldelia.iusb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

/**
 * This class inherits from BroadcastReceiver to manage WifiState.
 * 
 */
public class WifiStateReceiver extends BroadcastReceiver {
	
	private WifiManager wifiManager = null;
	private ConnectivityManager connectivityManager = null;
	/**
	 * Null until setListener is called; while null, onReceive returns at once.
	 */
	private WifiStateListener listener = null;
	
	/**
	 * This method constructs the class 
	 * @param context The instance of parent activity
	 */
	public WifiStateReceiver(Context context) {
		// Both services are looked up once here and reused for every broadcast.
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Sets state listener. Each state change should be managed in it.
	 */
	public void setListener(WifiStateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		/* make sure we have listener */
		if (listener == null) return;
		
		// Actions other than the two handled below produce no callback.
		String action = intent.getAction();
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			/* wifi state changed */
			int wifiState = wifiManager.getWifiState();
			// The state is read from WifiManager when the broadcast is handled, not from the
			// intent's extras. Each platform value maps to the listener constant of the same name,
			// and any other value is dropped.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				listener.onStateChanged(WifiStateListener.WIFI_STATE_DISABLED);
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				listener.onStateChanged(WifiStateListener.WIFI_STATE_DISABLING);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				listener.onStateChanged(WifiStateListener.WIFI_STATE_ENABLED);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				listener.onStateChanged(WifiStateListener.WIFI_STATE_ENABLING);
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				listener.onStateChanged(WifiStateListener.WIFI_STATE_UNKNOWN);
				break;
			}
		} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			/* network state changed */
			NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// No callback is made when the wifi NetworkInfo is null or reports itself not
			// available.
			if (netInfo != null && netInfo.isAvailable()) {
				// All six NetworkInfo.State values are mapped. UNKNOWN becomes
				// WIFI_STATE_NETWORK_UNKNOWN, which keeps it apart from the radio's
				// WIFI_STATE_UNKNOWN.
				if (netInfo.getState() == State.CONNECTED) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_CONNECTED);
				} else if (netInfo.getState() == State.CONNECTING) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_CONNECTING);
				} else if (netInfo.getState() == State.DISCONNECTED) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_DISCONNECTED);
				} else if (netInfo.getState() == State.DISCONNECTING) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_DISCONNECTING);
				} else if (netInfo.getState() == State.SUSPENDED) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_SUSPENDED);
				} else if (netInfo.getState() == State.UNKNOWN) {
					listener.onStateChanged(WifiStateListener.WIFI_STATE_NETWORK_UNKNOWN);
				}
			}
		}
	}
}
