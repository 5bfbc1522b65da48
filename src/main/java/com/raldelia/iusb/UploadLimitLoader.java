/*
 * Background job that reconciles the stored item with the server, then hands UI work to
 * UploadLimitUpdater through the activity's handler. A stored 0 triggers registration. A set
 * network-fail flag triggers a resend of the stored item. Otherwise the server's value replaces
 * the local one. The updater rereads the stored item, so each branch writes it before the post.
 */
package com.raldelia.iusb;

import java.util.Locale;

class UploadLimitLoader implements Runnable {
	final MainActivity activity;
	
	UploadLimitLoader(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void run() {
        ApiClient apiClient1 = new ApiClient();
        int item = AppUtils.getItem(AppUtils.appContext);

        // Item 0 registers the device with language, email and item 1, and stores 1 whatever the
        // reply.
        if(item == 0) {
            String lang = Locale.getDefault().getLanguage();
            String email = activity.getEmail();
            apiClient1.register(AppUtils.getAndroidId(AppUtils.appContext),
            	activity.getPackageName(), email, lang, String.valueOf(1));
            item = 1;
            AppUtils.setItem(AppUtils.appContext, item);
        } else {
	        // Resends the stored item; the flag is cleared only when the reply is exactly 1.
	        if(AppUtils.getNetworkFail(AppUtils.appContext)) {
	        	String res = apiClient1.setItem(AppUtils.getAndroidId(AppUtils.appContext),
                    activity.getPackageName(), item, "", "", "");
	
	        	if(!res.equals("1")) {
	                AppUtils.setNetworkFail(AppUtils.appContext, true);
                } else {
                    AppUtils.setNetworkFail(AppUtils.appContext, false);
	            }
	        } else {
	            String res = apiClient1.getItem(AppUtils.getAndroidId(AppUtils.appContext),
	                    activity.getPackageName());
	            // An empty or null reply keeps the stored item, except that a negative one becomes
	            // 1; 0 cannot reach this branch.
	            if(res==null || res.length()<=0) {
	                if(item<=0) {
	                    item = 1;
                        AppUtils.setItem(AppUtils.appContext, item);
	                }
	            } else {
	                try {
	                    // A positive number replaces the stored item, so reply 5 stores 5. Zero or
	                    // a negative number stores 1. A non-numeric reply is ignored and the
	                    // stored item stays.
	                    int newItem = Integer.parseInt(res);
	                    if(newItem > 0) {
	                        item = newItem;
                            AppUtils.setItem(AppUtils.appContext, item);
                        } else {
	                        item = 1;
                            AppUtils.setItem(AppUtils.appContext, item);
	                    }
	                } catch(Exception ex) {
	                    ;
	                }
	            }
	        }
		}
        // Always posted, so the label refreshes even when every request failed.
        activity.handler.post(new UploadLimitUpdater(this));
	}
}
