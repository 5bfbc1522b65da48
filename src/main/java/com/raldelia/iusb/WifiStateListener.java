/*
 * Callback contract for wifi changes, with its own numbering that WifiStateReceiver translates
 * into. Values 0 to 4 describe the wifi radio, and 5 to 10 describe the wifi network connection.
 */
package com.raldelia.iusb;

/**
 * This class defines the interface to be implemented by wifi state listener to manage state-changed message.
 * 
 */
public  interface WifiStateListener {
	/**
	 * These values are separate from WifiManager's constants, so receivers map each case instead
	 * of passing platform values through.
	 */
	public static final int WIFI_STATE_DISABLED			= 0;
	public static final int WIFI_STATE_DISABLING		= 1;
	public static final int WIFI_STATE_ENABLED			= 2;
	public static final int WIFI_STATE_ENABLING			= 3;
	public static final int WIFI_STATE_UNKNOWN			= 4;
	/**
	 * Sent only for network state broadcasts, and only when the wifi NetworkInfo is available.
	 */
	public static final int WIFI_STATE_CONNECTED		= 5;
	public static final int WIFI_STATE_CONNECTING		= 6;
	public static final int WIFI_STATE_DISCONNECTED		= 7;
	public static final int WIFI_STATE_DISCONNECTING	= 8;
	public static final int WIFI_STATE_SUSPENDED		= 9;
	public static final int WIFI_STATE_NETWORK_UNKNOWN	= 10;
	
	/**
	 * Implement this method to manage wifi state changed event.
	 * @param state	a new state of wifi
	 */
	public void onStateChanged(int state);
}
