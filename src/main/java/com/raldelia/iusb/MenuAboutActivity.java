package com.raldelia.iusb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

/**
 * The About screen: version, website and e-mail rows.
 */
public class MenuAboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		ListView listView = findViewById(R.id.listview_application);
		listView.setAdapter(new AboutMenuAdapter(this));
	}
}
