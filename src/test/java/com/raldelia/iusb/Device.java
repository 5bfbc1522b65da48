package com.raldelia.iusb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;

import com.raldelia.iusb.api.ApiServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;

/**
 * The device's part under Robolectric, for the tests and the Launcher: its id, Wi-Fi on at
 * 127.0.0.1, its storage volumes with their real disk figures, and the vendor API replacement.
 */
final class Device {
	static ApiServer api;

	static Context setUp(String androidId, File primary, File secondary) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);

		ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
		registerStats(primary);
		if (secondary != null) {
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("sdcard", secondary,
					"SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
			registerStats(secondary);
		}

		api = new ApiServer(0);
		System.setProperty("iusb.api.url", api.url());
		return context;
	}

	private static void registerStats(File folder) {
		int size = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / size),
				(int) (folder.getFreeSpace() / size), (int) (folder.getUsableSpace() / size));
	}

	/** Clears what outlives a test and stops the API replacement. */
	static void tearDown() {
		AppUtils.appContext = null;
		HttpServer.mainActivity = null;
		MainActivity.storagePath = null;
		if (api != null) api.stop();
		api = null;
	}
}
