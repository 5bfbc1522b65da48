/*
 * On every focus change, gained or lost, posts a PortKeyboardTask to the EditText's queue, so the
 * keyboard request runs after the current event finishes.
 */
package com.raldelia.iusb;

import android.view.View;
import android.widget.EditText;

class PortFocusListener implements View.OnFocusChangeListener {
	final SettingItemClickListener settings;
	
	private final EditText editText;

	PortFocusListener(SettingItemClickListener settings, EditText editText) {
		this.settings = settings;

		this.editText = editText;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		editText.post(new PortKeyboardTask(this, editText));
	}
}
