/*
 * Click handler that UploadLimitUpdater attaches to the upload limit text when the stored item is
 * below 2. Each click builds and shows a new three-button dialog: positive runs
 * UpgradeFreeListener, neutral runs UpgradePayListener, and negative runs CancelListener. All
 * three hold this listener to reach the activity.
 */
package com.raldelia.iusb;

import android.app.AlertDialog;
import android.view.View;

class UpgradePromptListener implements View.OnClickListener {
    final UploadLimitUpdater updater;

    UpgradePromptListener(UploadLimitUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(View v) {
        (new AlertDialog.Builder(AppUtils.appContext))
                .setTitle(AppUtils.appContext.getString(R.string.app_name))
                .setMessage(updater.loader.activity.getString(R.string.confirm_upgrade_app))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(updater.loader.activity.getString(R.string.upgrade_free), new UpgradeFreeListener(this))
                .setNeutralButton(updater.loader.activity.getString(R.string.upgrade_pay), new UpgradePayListener(this))
                .setNegativeButton(updater.loader.activity.getString(R.string.cancel), new CancelListener(this))
                .show();
    }
}
