/*
 * Reacts to translated wifi states. Disabled refreshes the activity UI, enabled calls setState(0),
 * and every other state, including connect and disconnect events, is ignored.
 */
package com.raldelia.iusb;

class MainWifiStateListener implements WifiStateListener {
    final MainActivity activity;

    MainWifiStateListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onStateChanged(int stateId) {
        switch(stateId) {
        case WifiStateListener.WIFI_STATE_DISABLED:
            activity.refreshUi();
            break;
        case WifiStateListener.WIFI_STATE_ENABLED:
            activity.setState(0);
            break;
        default:
            break;
        }
    }
}
