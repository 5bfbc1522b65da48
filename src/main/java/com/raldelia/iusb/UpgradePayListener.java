/*
 * Neutral-button handler of the upgrade prompt: it closes the prompt, then calls startUpgrade on
 * the activity reached through the updater and loader.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class UpgradePayListener implements DialogInterface.OnClickListener {
	final UpgradePromptListener parent;
	
	UpgradePayListener(UpgradePromptListener upgradePromptListener) {
		parent = upgradePromptListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		parent.updater.loader.activity.startUpgrade();
	}
}
