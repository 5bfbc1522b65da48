/*
 * Callback created by UpgradeFreeListener. When the session's a() returns true, it calls
 * upgradeFree on the activity reached through the parent chain.
 */
package com.raldelia.iusb;

import com.facebook.bt;

class LoginCallback implements com.facebook.bo {
	final UpgradeFreeListener parent;

	LoginCallback(UpgradeFreeListener upgradeFreeListener) {
		parent = upgradeFreeListener;
	}

	@Override
	public void a(com.facebook.ba session, bt state, Exception exception) {
		if((session.a()))
			parent.parent.updater.loader.activity.upgradeFree();
	}
}
