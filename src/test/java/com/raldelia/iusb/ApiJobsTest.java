package com.raldelia.iusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.raldelia.iusb.billing.Item;
import com.raldelia.iusb.billing.PurchaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApiJobsTest extends AppCase {
	private ApiClient api;

	@Before
	public void setUpApi() {
		api = new ApiClient();
	}

	private void waitForLimit() throws Exception {
		waitFor(() -> activity.uploadLimitRow.getVisibility() == 0 || AppUtils.getItem(context) == 9999);
	}

	@Test
	public void firstStartRegistersAndShowsOneMegabyte() throws Exception {
		start();
		waitForLimit();
		assertEquals(1, AppUtils.getItem(context));
		assertEquals("1", api.getItem(DEVICE_ID, context.getPackageName()));
		assertEquals("Current upload limit: 1MB", text(R.id.text_upload_limit));
		assertTrue(activity.uploadLimitView.hasOnClickListeners());
	}

	@Test
	public void laterStartsTakeTheServersItemAndResendAfterAFailure() throws Exception {
		AppUtils.setItem(context, 1);
		api.setItem(DEVICE_ID, context.getPackageName(), 5, "", "", "");
		start();
		waitForLimit();
		assertEquals(5, AppUtils.getItem(context));
		assertFalse(activity.uploadLimitView.hasOnClickListeners());
		controller.pause().stop().destroy();

		AppUtils.setItem(context, 2);
		AppUtils.setNetworkFail(context, true);
		start();
		waitFor(() -> !AppUtils.getNetworkFail(context));
		assertEquals("2", api.getItem(DEVICE_ID, context.getPackageName()));
	}

	private AlertDialog transferRow() {
		MenuSettingActivity settings = openMenu(R.id.menu_setting, MenuSettingActivity.class);
		row(settings, 2);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aPaidDeviceMakesAndShowsATransferCode() throws Exception {
		PurchaseHandler.own(new Item("iusb_99", "order-1", DEVICE_ID));
		startAfterLoader();
		waitFor(() -> AppUtils.getItem(context) == 9999);
		AlertDialog dialog = transferRow();
		String code = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		assertTrue(code.matches("01234567[0-9]{2}"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("9999", api.transferApp("fedcba9876543210", context.getPackageName(), code));
	}

	private void enterCode(String code) {
		AlertDialog dialog = transferRow();
		((EditText) dialog.findViewById(R.id.edittext_transfer)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aFreeDeviceTakesTheItemOfATransferCode() throws Exception {
		api.setItem("fedcba9876543210", context.getPackageName(), 9999, "", "", "");
		api.setTransferCode("fedcba9876543210", context.getPackageName(), "fedcba9855");
		start();
		waitForLimit();
		enterCode(" fedcba9855 ");
		assertEquals(9999, AppUtils.getItem(context));
		assertEquals(context.getString(R.string.success_transfer_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongTransferCodeFails() throws Exception {
		start();
		waitForLimit();
		AppUtils.setItem(context, 2);
		enterCode("short");
		assertEquals(2, AppUtils.getItem(context));
		assertEquals(context.getString(R.string.fail_transfer_app), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		enterCode("unknown123");
		assertEquals(1, AppUtils.getItem(context));
		assertEquals(context.getString(R.string.fail_transfer_app), ShadowToast.getTextOfLatestToast());
	}
}
