/*
 * Handles taps in the settings list by row index. Row 0 flips the stored sound flag and restyles
 * the tapped row's value text. Row 1 opens a port editor dialog. Every later row opens a
 * transfer-code dialog whose kind depends on the stored item: with item 9999 a new code is
 * generated, sent to the server and displayed, and otherwise a dialog asks the user to enter one.
 * Focus handling and the dialog buttons are delegated to listener classes that receive this
 * listener and the EditText.
 */
package com.raldelia.iusb;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

class SettingItemClickListener implements AdapterView.OnItemClickListener {
	final MenuSettingActivity activity;
	
	SettingItemClickListener(MenuSettingActivity menuSettingActivity) {
		activity = menuSettingActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Taken from the tapped row itself, so only that row's value text changes when the sound
		// option is toggled.
		TextView valueView = view.findViewById(R.id.list_item_value);
		if (index == 0) {
			/* toggle the on/off option */
			if (AppUtils.getSound(activity.getApplicationContext()) == 1) {
				// Only a stored 1 counts as on and is switched to 0 with the off label and colour;
				// any other value is treated as off and switched to 1.
				valueView.setText(activity.getApplicationContext().getString(R.string.off));
				valueView.setTextColor(Color.parseColor("#B2B2B2"));
				AppUtils.setSound(activity.getApplicationContext(), 0);
			} else {
				valueView.setText(activity.getApplicationContext().getString(R.string.on));
				valueView.setTextColor(Color.parseColor("#1A4D80"));
				AppUtils.setSound(activity.getApplicationContext(), 1);
			}
		} else if (index == 1) {
			// For the port dialog, the layout is inflated with the activity's port container as
			// root, and its EditText is pre-filled with the stored port.
			LayoutInflater li = (LayoutInflater) AppUtils.appContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View formElementView = li.inflate(R.layout.dialog_edit_port, 
				activity.findViewById(R.id.linearlayout_port));
			
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				AppUtils.appContext);
			builder.setTitle(activity.getString(R.string.noti_port_input));
			
			/* set edittext to alertdialog */
			builder.setView(formElementView);
			EditText txt = formElementView.findViewById(R.id.edittext_port);
			txt.setText(Integer.toString(AppUtils.getPort(activity.getApplicationContext())));
			/* number input with decimal flag */
			txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Moves the cursor to the end of the pre-filled port so typing appends to it.
			txt.setSelection(txt.getText().length());
			txt.setOnFocusChangeListener(new PortFocusListener(this, txt));
			
			/* ok button */
			builder.setPositiveButton(
				activity.getString(R.string.ok),
				new PortConfirmListener(this, txt)
			);
			
			/* cancel button */
			builder.setNegativeButton(
				activity.getString(R.string.cancel),
				new PortCancelListener(this)
			);
			
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
		} else if (AppUtils.getItem(AppUtils.appContext)==9999) {
			SecureRandom rand = new SecureRandom();
			// nextInt(90) gives 0 to 89, so randInt is 10 to 99 and %02d always yields exactly two
			// digits. The code is the first 8 characters of the Android id followed by those
			// digits; an id starting a1b2c3d4 with randInt 57 gives a1b2c3d457. An id shorter than
			// 8 characters makes substring throw.
			int randInt = rand.nextInt(90)+10;
			
			/* generate transfer code */
			String transferCode = String.format("%s%02d", 
				AppUtils.getAndroidId(AppUtils.appContext).substring(0, 8), randInt);
			
			/* send transfer code */
			ApiClient apiClient = new ApiClient();
			// The dialog below is shown whatever this call returns.
			apiClient.setTransferCode(AppUtils.getAndroidId(AppUtils.appContext), 
				activity.getPackageName(), transferCode);

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					AppUtils.appContext);
			
			// The OK button's ValueSetListener receives the same generated code that was sent to
			// the server.
			builder
				.setTitle(R.string.transfer_code)
				.setMessage(transferCode)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.ok,	new ValueSetListener(this, transferCode));
			
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Without item 9999 the user types a code instead; confirm and cancel are handled by
			// TransferCodeConfirmListener and TransferCodeCancelListener.
			LayoutInflater li = (LayoutInflater) AppUtils.appContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View formElementView = li.inflate(R.layout.dialog_edit_transfer, 
				activity.findViewById(R.id.linearlayout_transfer));
			
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				AppUtils.appContext);
			builder.setTitle(activity.getString(R.string.input_transfer_code));
			
			/* set edittext to alertdialog */
			builder.setView(formElementView);
			EditText txt = formElementView.findViewById(R.id.edittext_transfer);
			txt.setOnFocusChangeListener(new CodeFocusListener(this, txt));
			
			/* ok button */
			builder.setPositiveButton(
				activity.getString(R.string.ok),
				new TransferCodeConfirmListener(this, txt)
			);
			
			/* cancel button */
			builder.setNegativeButton(
				activity.getString(R.string.cancel),
				new TransferCodeCancelListener(this)
			);
			
			android.app.AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
