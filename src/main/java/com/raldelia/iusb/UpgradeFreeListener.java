/*
 * Positive-button handler of the upgrade prompt; it cancels the prompt first. If ba.i() returns a
 * session whose a() is true, it calls upgradeFree directly. Otherwise it calls ba.a with the
 * activity and a LoginCallback that later calls upgradeFree under the same a() check.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class UpgradeFreeListener implements DialogInterface.OnClickListener {
	final UpgradePromptListener parent;

	UpgradeFreeListener(UpgradePromptListener upgradePromptListener) {
		parent = upgradePromptListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		com.facebook.ba session = com.facebook.ba.i();
        if(session != null && session.a()) {
        	parent.updater.loader.activity.upgradeFree();
        } else {
        	com.facebook.ba.a(parent.updater.loader.activity, true, new LoginCallback(this));
        }
	}
}
