/*
 * Handles the reply passed to a(). When response.a() is null, it raises the item to 2 both locally
 * and on the server, updates the limit label and shows a toast. The loading dialog is dismissed in
 * every case.
 */
package com.raldelia.iusb;

import android.text.Html;

class UploadLimitCallback implements com.facebook.as {
    final MainActivity activity;

    UploadLimitCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void a(com.facebook.az response) {
        if(response.a() == null) {
            ApiClient apiClient1 = new ApiClient();
            // Stored before the request, so 2 is kept even if the post fails. Any reply other than
            // 1 sets the network-fail flag, so UploadLimitLoader resends it.
            AppUtils.setItem(AppUtils.appContext, 2);
            String res = apiClient1.setItem(AppUtils.getAndroidId(AppUtils.appContext),
                activity.getPackageName(), 2, "", "", "");
            if(!res.equals("1")) {
                AppUtils.setNetworkFail(AppUtils.appContext, true);
            }

            // Disabling clicks stops the upgrade prompt that UploadLimitUpdater attached from
            // opening.
            activity.uploadLimitView.setClickable(false);
            String text = activity.getString(R.string.current_upload_limit) + ": " + String.valueOf(2) + "MB";
            activity.uploadLimitView.setText(Html.fromHtml("<u>" + text + "</u>"));
            AppUtils.showToast(AppUtils.appContext, activity.getString(R.string.posting_completed));
        }
        LoadingDialog.dismiss();
    }
}
