/*
 * Confirm handler for the port dialog: parses the entered text, stores it as the port if it lies
 * between 0 and 65535, and refreshes the value shown in the port row of the settings list.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

class PortConfirmListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener settings;

	private final EditText portEdit;

	PortConfirmListener(SettingItemClickListener settings, EditText portEdit) {
		this.settings = settings;
		
		this.portEdit = portEdit;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Empty or non-numeric text throws NumberFormatException, which is caught below, so
			// nothing is saved or shown.
			int port = Integer.parseInt(portEdit.getText().toString());

			// Out-of-range input such as 70000 is dropped without a message; 0 is accepted.
			if(port >= 0 && port <= 65535) {
				AppUtils.setPort(settings.activity.getApplicationContext(), port);

				// Row 1 is the port row (getChildAt counts laid-out rows); the shown value is read
				// back from storage.
				ListView listview = settings.activity.findViewById(R.id.listview_application);
				View view = listview.getChildAt(1);

				TextView valueText = view.findViewById(R.id.list_item_value);				
				valueText.setText(Integer.toString(AppUtils.getPort(settings.activity.getApplicationContext())));					
			}
		} catch(NumberFormatException ne) {}
	}
}
