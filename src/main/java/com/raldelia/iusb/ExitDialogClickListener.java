/*
 * Dialog button handler that calls startUpgrade on the activity, the same entry point
 * UpgradePayListener uses; which button was pressed is ignored.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startUpgrade();
    }
}
