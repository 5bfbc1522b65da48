/*
 * Negative-button handler of the prompt built by UpgradePromptListener; a click only cancels the
 * dialog and starts no upgrade path.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final UpgradePromptListener parent;
	
	CancelListener(UpgradePromptListener upgradePromptListener) {
		parent = upgradePromptListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
