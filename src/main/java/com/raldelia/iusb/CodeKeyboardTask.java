/*
 * Runnable posted by CodeFocusListener that asks the input method manager to show the soft
 * keyboard for its EditText.
 */
package com.raldelia.iusb;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class CodeKeyboardTask implements Runnable {
	final CodeFocusListener listener;
	
	private final EditText editText;

	CodeKeyboardTask(CodeFocusListener listener, EditText editText) {
		this.listener = listener;
		
		this.editText = editText;
	}

	@Override
	public void run() {
		// Uses the static AppUtils.appContext, which must be set before this runs; SHOW_IMPLICIT
		// lets the system decline the request.
		InputMethodManager inputManager = (InputMethodManager) AppUtils.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
