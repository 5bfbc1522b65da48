/*
 * Confirm handler for the transfer-code dialog. A trimmed 10-character code is sent with the
 * device's Android ID and the package name to ApiClient.transferApp. The integer reply decides the
 * stored item value and which toast appears.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;
import android.widget.EditText;

class TransferCodeConfirmListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener settings;

	private final EditText codeEdit;

	TransferCodeConfirmListener(SettingItemClickListener settings, EditText codeEdit) {
		this.settings = settings;
		
		this.codeEdit = codeEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String code = this.codeEdit.getText().toString().trim();

		// Any other length, such as 9 characters, shows the failure toast at once and sends no
		// request.
		if(code.length() == 10) {
			String android_id = AppUtils.getAndroidId(AppUtils.appContext);
			String package_name = settings.activity.getPackageName();

			ApiClient api = new ApiClient();

			String result = api.transferApp(android_id, package_name, code);
			if(result != null && result.length() > 0) {
				try {
					// A non-numeric reply throws here and is caught, leaving the item unchanged
					// and showing no toast.
					int item = Integer.parseInt(result);

					// A positive reply is stored as the item; zero or a negative reply sets it to
					// 1 and shows the failure toast.
					if(item > 0) {
						AppUtils.setItem(AppUtils.appContext, item);

						AppUtils.showToast(AppUtils.appContext, AppUtils.appContext.getString(R.string.success_transfer_app));
					} else {
						AppUtils.setItem(AppUtils.appContext, 1);

						AppUtils.showToast(AppUtils.appContext, AppUtils.appContext.getString(R.string.fail_transfer_app));
					}
				} catch(Exception e) {}
			} else {
				AppUtils.showToast(AppUtils.appContext, AppUtils.appContext.getString(R.string.fail_transfer_app));
			}
		} else {
			AppUtils.showToast(AppUtils.appContext, AppUtils.appContext.getString(R.string.fail_transfer_app));			
		}
	}
}
