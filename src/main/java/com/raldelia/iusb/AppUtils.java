/*
 * Static helpers shared across the app. Typed getters and setters read and write one private
 * SharedPreferences file named "iUSB", reopening it on each call and committing each write
 * synchronously. Other helpers give the total or free space of a path in kilobytes via StatFs,
 * wrap file delete and rename, read the device's Android ID, format sizes, timestamps and quotes
 * for display, and show a long toast. Other classes read the static appContext field without a
 * null check, so it must hold a Context before they run.
 */
package com.raldelia.iusb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;

public class AppUtils {
	/**
	 * Read directly by the keyboard tasks, the settings adapter and the transfer-code listener; as
	 * a static field it is null until assigned, and those callers would then throw
	 * NullPointerException.
	 */
	public static Context appContext;

	// SharedPreferences
	public static int getItem(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; every accessor here opens this same file, so all keys
		// share one namespace.
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		// Returns 0 when nothing was stored; the settings adapter compares the value with 9999.
		return preferences.getInt("Item", 0);
	}

	public static void setItem(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Item", value);
		// commit writes to disk on the calling thread before returning.
		editor.commit();
	}	
	
	public static String getRootDirectory(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		return preferences.getString("RootDirectory", "");
	}

	public static void setRootDirectory(Context context, String value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("RootDirectory", value);
		editor.commit();
	}

	public static boolean getNetworkFail(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		return preferences.getBoolean("NetworkFail", false);
	}
	
	public static void setNetworkFail(Context context, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("NetworkFail", value);
		editor.commit();
	}

	public static int getPort(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		// Defaults to 8080 until the port dialog stores another value.
		return preferences.getInt("Port", 8080);
	}

	public static void setPort(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Port", value);		
		editor.commit();
	}

	public static int getRunCount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		return preferences.getInt("RunCount", 0);
	}

	public static void setRunCount(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("RunCount", value);		
		editor.commit();
	}
	
	public static int getSound(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		// Defaults to 1, which the settings list shows as on; any other value shows as off.
		return preferences.getInt("Sound", 1);
	}

	public static void setSound(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("iUSB", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Sound", value);		
		editor.commit();
	}	
	
	// file operation
	public static long getTotalSpace(String path) {
		long total_space = 0;
		try {
			// An empty path returns 0 without calling StatFs; a null path throws inside the try
			// and, like any StatFs failure, is caught and returns 0.
			if(path.length() > 0) {
				StatFs stat = new StatFs(path);
				
				long blockCount = stat.getBlockCount();
				long blockSize = stat.getBlockSize();
				
				// Both factors are long, so the product is computed in 64 bits; for example 1000
				// blocks of 4096 bytes give 4096000 bytes, returned as 4000 kilobytes.
				long bytesInTotal = blockCount * blockSize;
				total_space = bytesInTotal/1024;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return total_space;
	}
	
	public static long getAvailableSpace(String path) {
		long available_space = 0;
		try {
			if(path.length() > 0) {
				StatFs stat = new StatFs(path);
				
				long availableBlocks = stat.getAvailableBlocks();
				long blockSize = stat.getBlockSize();
				
				long bytesAvailable = availableBlocks * blockSize;
				available_space = bytesAvailable/1024;
			}
		} catch(Exception e) {	
			e.printStackTrace();
		}
		return available_space;
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		
		// File.delete reports failure only by returning false, which is not passed to the caller.
		file.delete();
	}
	
	public static void renameFile(String from, String to) {
		File fromFile = new File(from);
		File toFile = new File(to);
		
		fromFile.renameTo(toFile);
	}
	
	public static String getAndroidId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A missing ID becomes an empty string, so callers never get null.
		return (android_id == null) ? "" : android_id;
	}

	public static String formatSize(long size) {
	    String hrSize = null;
				
	    if(size < 1024) {
	    	hrSize = size + " " + "B";
	    } else {
	        // exp is the whole part of log base 1024 of size: 1536 gives 1.06, so exp is 1, the
	        // prefix is 'K' and the text is "1.5 KB".
	        int exp = (int) (Math.log(size) / Math.log(1024));
	        char pre = "KMGTPE".charAt(exp-1);

	        // String.format uses the default locale, so the decimal separator may be a comma.
	        hrSize = String.format("%.1f %sB", size / Math.pow(1024, exp), pre);
	    }
	    
	    return hrSize;
	}

	public static String formatSizeShort(long size) {
	    String hrSize = null;

	    if(size < 1024) {
	    	// Here the input is in kilobytes: 512 prints "512KB", while 2048 gives exp 1, prefix
	    	// 'M' and "2.00 MB".
	    	hrSize = String.format("%dKB", size);
	    } else {
	        int exp = (int) (Math.log(size) / Math.log(1024));
	        char pre = "MGTPE".charAt(exp-1);

	        hrSize = String.format("%.2f %sB", size / Math.pow(1024, exp), pre);
	    }

	    return hrSize;
	}

	public static String formatTimestamp(long millis) {
		// A new formatter on each call means no SimpleDateFormat state is shared between threads;
		// the output uses the device's default time zone.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(millis);
	}
	
	public static String escapeQuotes(String text) {
       // Puts a backslash before each single quote, so it's becomes it\'s, and turns null into an
       // empty string.
       return (text == null)? "": text.replace("'", "\\'");
    }
		
	public static void showToast(Context context, String c) {
		Toast toast = Toast.makeText(context, c, Toast.LENGTH_LONG);
		toast.show();
	}
}
