package com.raldelia.iusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldelia.iusb.billing.Item;
import com.raldelia.iusb.billing.PurchaseHandler;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpgradeTest extends AppCase {
	/**
	 * Waits for the limit row to become visible (0 is View.VISIBLE) before clicking, then returns
	 * the dialog that click opened.
	 */
	private AlertDialog prompt() throws Exception {
		start();
		waitFor(() -> activity.uploadLimitRow.getVisibility() == 0);
		activity.uploadLimitView.performClick();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void limitRowOpensThePromptThatCancelCloses() throws Exception {
		AlertDialog dialog = prompt();
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.upgrade_free), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(context.getString(R.string.upgrade_pay), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void freeUpgradePostsAndRaisesTheLimitToTwo() throws Exception {
		// The upgrade must be stored both locally and on the API server. The limit row must stop
		// taking clicks, and the latest dialog shown must be closed.
		press(prompt(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, AppUtils.getItem(context));
		assertEquals("2", new ApiClient().getItem(DEVICE_ID, context.getPackageName()));
		assertEquals("Current upload limit: 2MB", text(R.id.text_upload_limit));
		assertFalse(activity.uploadLimitView.isClickable());
		assertEquals(context.getString(R.string.posting_completed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void paidUpgradeAnsweredUnpaidLeavesTheDeviceFree() throws Exception {
		press(prompt(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, AppUtils.getItem(context));
		assertEquals(0, activity.uploadLimitRow.getVisibility());
	}

	@Test
	public void anOwnedItemFoundAtStartGivesFullAccess() throws Exception {
		// The item is owned for this device before the activity starts, so the start-up query can
		// find it. 8 is View.GONE, and the options menu must hide the upgrade entry as well.
		PurchaseHandler.own(new Item("iusb_99", "order-7", DEVICE_ID));
		startAfterLoader();
		waitFor(() -> AppUtils.getItem(context) == 9999);
		assertEquals("9999", new ApiClient().getItem(DEVICE_ID, context.getPackageName()));
		assertEquals(8, activity.uploadLimitRow.getVisibility());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_upgrade).isVisible());
	}

	@Test
	public void onlyThisDevicesItemIsConsumedEvenWithTheServerDown() throws Exception {
		// An owned item tied to another device is not applied, so the item stays 1.
		PurchaseHandler.own(new Item("iusb_99", "order-8", "another-device"));
		startAfterLoader();
		assertEquals(1, AppUtils.getItem(context));
		controller.pause().stop().destroy();

		// With the API server stopped, this device's own item is still applied as 9999 and the
		// network failure flag is set.
		Device.api.stop();
		PurchaseHandler.own(new Item("iusb_99", "order-9", DEVICE_ID));
		start();
		assertEquals(9999, AppUtils.getItem(context));
		assertTrue(AppUtils.getNetworkFail(context));
	}
}
