package com.raldelia.iusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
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

	private MenuSettingActivity settings;

	private AlertDialog transferRow() {
		settings = openMenu(R.id.menu_setting, MenuSettingActivity.class);
		row(settings, 2);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A paid device's transfer row: the code it makes, shows and sends. */
	private String makeCode() throws Exception {
		PurchaseHandler.own(new Item("iusb_99", "order-1", DEVICE_ID));
		startAfterLoader();
		waitFor(() -> AppUtils.getItem(context) == 9999);
		AlertDialog dialog = transferRow();
		String code = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return code;
	}

	@Test
	public void aPaidDeviceMakesAndShowsATransferCode() throws Exception {
		String code = makeCode();
		assertTrue(code.matches("01234567[0-9]{2}"));
		ListView list = (ListView) settings.findViewById(R.id.listview_application);
		assertEquals(code, ((TextView) list.getChildAt(2).findViewById(R.id.list_item_value)).getText().toString());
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
		String code = makeCode();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
		AppUtils.setItem(context, 1);
		enterCode(" " + code + " ");
		assertEquals(9999, AppUtils.getItem(context));
		assertEquals("9999", api.getItem("fedcba9876543210", context.getPackageName()));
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
