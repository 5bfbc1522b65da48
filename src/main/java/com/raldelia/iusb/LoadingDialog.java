/*
 * Keeps one process-wide progress dialog in a static field. show() builds it on first use and
 * displays it; dismiss() closes it and clears the field, so the next show() builds a fresh one.
 */
package com.raldelia.iusb;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * This dialog displays a modal progress bar dialog.
 * 
 */
public class LoadingDialog {
	
	/**
	 * Non-null between show() and dismiss(); the Context from the first show() stays bound to it
	 * until then.
	 */
	private static Dialog dialog = null;
	
	/**
	 * This method closes progress dialog.
	 */
	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * This method shows progress dialog.
	 */
	public static void show(Context context) {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.TransDialog);
			ProgressBar progressBar = new ProgressBar(context);
			
			ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
	            ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(progressBar, layoutParam);
			
	    	// Because it cannot be cancelled, only a dismiss() call closes it.
	    	dialog.setCancelable(false);
		}
    	dialog.show();
	}
}
