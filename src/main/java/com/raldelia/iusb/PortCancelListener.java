/*
 * Dialog button listener that does nothing when clicked; it only keeps the
 * SettingItemClickListener it was built with.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class PortCancelListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener settings;

	PortCancelListener(SettingItemClickListener settings) {
		this.settings = settings;
	}

	public void onClick(DialogInterface dialog, int whichButton) {}
}
