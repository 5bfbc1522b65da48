/*
 * Runs on the activity's handler after UploadLimitLoader and renders the stored item. Below 9999
 * it shows an underlined upload limit label and makes the row visible; at 9999 or more it calls
 * showFullAccess. The options menu is invalidated first on every run.
 */
package com.raldelia.iusb;

import android.text.Html;
import android.view.View;

class UploadLimitUpdater implements Runnable {
	
	final UploadLimitLoader loader;
	
	UploadLimitUpdater(UploadLimitLoader uploadLimitLoader) {
		loader = uploadLimitLoader;
	}

	@Override
	public void run() {
        loader.activity.invalidateOptionsMenu();
        // Reads the stored value rather than the loader's local, so writes made by other callbacks
        // are reflected too.
        int item = AppUtils.getItem(AppUtils.appContext);
        if(item < 9999) {
        	String text;
            // Both branches build the same text; item 1 gives the label plus ": 1MB". Only items
            // below 2 get the upgrade prompt listener.
            if(item < 2) {
                text = loader.activity.getString(R.string.current_upload_limit)
                		+ ": " + String.valueOf(item) + "MB";
                
                loader.activity.uploadLimitView
                	.setOnClickListener(new UpgradePromptListener(this));
                    
            } else {
                text = loader.activity.getString(R.string.current_upload_limit)
                		+ ": " + String.valueOf(item) + "MB";
            }

            loader.activity.uploadLimitView.setText(Html.fromHtml("<u>" + text + "</u>"));
            loader.activity.uploadLimitRow.setVisibility(View.VISIBLE);
        } else {
            loader.activity.showFullAccess();
        }
    }
}
