package com.raldelia.iusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

public class MainActivityTest extends AppCase {
	@Test
	public void startServesTheRootOnTheStoredPort() throws Exception {
		start();
		assertEquals("http://127.0.0.1:" + port + "/", text(R.id.text_address));
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
		assertEquals(phone.getPath(), AppUtils.getRootDirectory(context));
		assertEquals(1, AppUtils.getRunCount(context));
	}

	@Test
	public void startFallsBackToTheFirstVolumeAndShowsABusyPort() throws Exception {
		AppUtils.setRootDirectory(context, temp.getRoot().getPath());
		ServerSocket busy = new ServerSocket(port);
		try {
			start();
			assertEquals(phone.getPath(), MainActivity.storagePath);
			assertEquals(phone.getPath(), AppUtils.getRootDirectory(context));
			assertEquals(context.getString(R.string.server_failed, port), text(R.id.text_address));
		} finally {
			busy.close();
		}
	}

	private AlertDialog exitDialog() {
		activity.onBackPressed();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void exitShowsTheAdOnAFreeDeviceThenFinishes() throws Exception {
		start();
		AlertDialog dialog = exitDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == 0);
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, activity.exitState);
		assertTrue(activity.isFinishing());
		assertFalse(activity.adHelper.a());
	}

	@Test
	public void exitOnAPaidDeviceFinishesWithoutAdOrUpgrade() throws Exception {
		AppUtils.setItem(context, 9999);
		new ApiClient().setItem(DEVICE_ID, context.getPackageName(), 9999, "", "", "");
		start();
		AlertDialog dialog = exitDialog();
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() != 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(activity.adHelper.a());
	}

	@Test
	public void tenthStartOfAFreeDeviceShowsTheAd() throws Exception {
		AppUtils.setRunCount(context, 9);
		start();
		assertEquals(1, AppUtils.getRunCount(context));
		assertEquals(0, activity.exitState);
	}

	@Test
	public void aPaidDeviceNeverShowsTheAd() throws Exception {
		AppUtils.setItem(context, 9999);
		new ApiClient().setItem(DEVICE_ID, context.getPackageName(), 9999, "", "", "");
		AppUtils.setRunCount(context, 9);
		start();
		assertEquals(10, AppUtils.getRunCount(context));
		assertTrue(activity.adHelper.a());
	}

	@Test
	public void wifiOffShowsAMessageAndWifiOnTheAddressAgain() throws Exception {
		start();
		WifiManager wifiManager = (WifiManager) context.getSystemService(android.content.Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals(context.getString(R.string.wifi_off), text(R.id.text_address));
		wifiManager.setWifiEnabled(true);
		context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals("http://127.0.0.1:" + port + "/", text(R.id.text_address));
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}
}
