/*
 * Dialog click handler that writes a fixed string into the value text of the settings list's third
 * row; it changes only the display.
 */
package com.raldelia.iusb;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

class ValueSetListener implements DialogInterface.OnClickListener {
	final SettingItemClickListener settings;
	
	private final String value;

	ValueSetListener(SettingItemClickListener settings, String value) {
		this.settings = settings;
		
		this.value = value;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		ListView listview = settings.activity.findViewById(R.id.listview_application);
		// getChildAt counts laid-out rows, so index 2 is the third visible row.
		View view = listview.getChildAt(2);
		
		TextView valueText = view.findViewById(R.id.list_item_value);
		valueText.setText(value);
	}
}
