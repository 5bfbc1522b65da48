/*
 * Drives the settings and about screens under Robolectric and checks the stored values, the row
 * texts and, after a pause and resume, that the server moved to the new port. row() taps a list
 * row and hands back its view, so one call both changes a setting and gives the view to read.
 * enterPort() builds on it for the port dialog.
 */
package com.raldelia.iusb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppCase {
	/**
	 * Reads the value column of one list row; the settings and about lists share this layout.
	 */
	private static String value(View row) {
		return ((TextView) row.findViewById(R.id.list_item_value)).getText().toString();
	}

	/**
	 * Tapping row 1 must open the port dialog, because the latest AlertDialog is taken to be that
	 * dialog. idle() lets the click's posted work finish before the caller checks the saved port.
	 */
	private static void enterPort(MenuSettingActivity settings, String port) {
		row(settings, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edittext_port)).setText(port);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void soundTogglesAndPortMovesTheServer() throws Exception {
		start();
		MenuSettingActivity settings = openMenu(R.id.menu_setting, MenuSettingActivity.class);
		View sound = row(settings, 0);
		assertEquals(0, AppUtils.getSound(context));
		assertEquals("Off", value(sound));
		// The second tap sets sound back to 1. The same row view is read again, so its text must
		// change in place.
		row(settings, 0);
		assertEquals(1, AppUtils.getSound(context));
		assertEquals("On", value(sound));

		int newPort = freePort();
		enterPort(settings, Integer.toString(newPort));
		assertEquals(newPort, AppUtils.getPort(context));
		assertEquals(Integer.toString(newPort), value(((android.widget.ListView)
				settings.findViewById(R.id.listview_application)).getChildAt(1)));

		// The new port takes effect only on this pause and resume. port is then updated to match
		// for the checks below.
		controller.pause().resume();
		port = newPort;
		assertEquals("http://127.0.0.1:" + newPort + "/", text(R.id.text_address));
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}

	@Test
	public void portOutsideTheRangeOrNotANumberChangesNothing() throws Exception {
		start();
		MenuSettingActivity settings = openMenu(R.id.menu_setting, MenuSettingActivity.class);
		// These are empty text, letters, one value above 65535 and one below 0. After all four,
		// the saved port must still be the one the server started on.
		for (String wrong : new String[] {"", "abc", "70000", "-1"}) {
			enterPort(settings, wrong);
		}
		assertEquals(port, AppUtils.getPort(context));
	}

	@Test
	public void aboutShowsVersionWebsiteAndEmail() throws Exception {
		start();
		MenuAboutActivity about = openMenu(R.id.menu_about, MenuAboutActivity.class);
		android.widget.ListView list = (android.widget.ListView) about.findViewById(R.id.listview_application);
		// The rows come in a fixed order: version, website, email.
		assertEquals("1.0", value(list.getChildAt(0)));
		assertEquals("http://www.vendor.example", value(list.getChildAt(1)));
		assertEquals("contact@vendor.example", value(list.getChildAt(2)));
	}
}
