/*
 * List adapter for a fixed three-row settings screen. Row 0 shows whether sound is on, row 1 shows
 * the stored port, and row 2 shows a transfer entry whose title depends on the stored item value.
 * Each getView call reads these values fresh from AppUtils preferences.
 */
package com.raldelia.iusb;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MenuSettingAdapter extends BaseAdapter {
	final MenuSettingActivity activity;

	MenuSettingAdapter(MenuSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// There are no backing objects; each row is built from its position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when one is given, so each branch resets the title, value and
		// arrow visibility.
		if (convertView == null)
			convertView = this.activity.getLayoutInflater().inflate(R.layout.listview_item, null);

		TextView titleText = convertView.findViewById(R.id.list_item_title);
		TextView valueText = convertView.findViewById(R.id.list_item_value);
		ImageView nextImage = convertView.findViewById(R.id.image_nextitem);

		if (position == 0) {
			titleText.setText(R.string.menu_setting_sound);
			nextImage.setVisibility(View.GONE);

			// A sound value of 1 shows on in blue; any other value shows off in grey.
			if (AppUtils.getSound(this.activity.getApplicationContext()) == 1) {
				valueText.setTextColor(Color.parseColor("#1A4D80"));
				valueText.setText(this.activity.getApplicationContext().getString(R.string.on));
			} else {
				valueText.setTextColor(Color.parseColor("#B2B2B2"));
				valueText.setText(this.activity.getApplicationContext().getString(R.string.off));
			}
		} else if (position == 1) {
			titleText.setText(R.string.menu_setting_port);
			nextImage.setVisibility(View.VISIBLE);

			valueText.setText(Integer.toString(AppUtils.getPort(this.activity.getApplicationContext())));			
		} else {
			// Reads through AppUtils.appContext, not the activity; an item of exactly 9999 selects
			// the transfer-app title, and any other value the transfer-code title.
			if(AppUtils.getItem(AppUtils.appContext) == 9999) {		
				titleText.setText(R.string.menu_setting_transfer_app);
			} else {
				titleText.setText(R.string.menu_setting_transfer_code);
			}
			// Clears value text that a recycled view may still hold from another row.
			valueText.setText("");
			
			nextImage.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
