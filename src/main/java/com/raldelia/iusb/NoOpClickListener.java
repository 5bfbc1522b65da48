/*
 * Dialog button handler that does nothing, so a click only closes the dialog through the button's
 * default behaviour.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	NoOpClickListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
