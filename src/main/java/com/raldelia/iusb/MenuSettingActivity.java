package com.raldelia.iusb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * The Settings screen: sound, port and transfer rows.
 */
public class MenuSettingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// The row dialogs open on AppUtils.appContext.
		AppUtils.appContext = this;

		ListView listView = findViewById(R.id.listview_application);
		listView.setAdapter(new MenuSettingAdapter(this));
		listView.setOnItemClickListener(new SettingItemClickListener(this));
	}
}
