/*
 * Dialog button listener whose click does nothing; it holds only the SettingItemClickListener that
 * created it.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class TransferCodeCancelListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener settings;

	TransferCodeCancelListener(SettingItemClickListener settings) {
		this.settings = settings;
	}

	public void onClick(DialogInterface dialog, int whichButton) {}
}
