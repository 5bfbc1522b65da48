/*
 * List adapter for a fixed three-row about screen. Row 0 shows the installed version name, and
 * rows 1 and 2 show fixed contact strings with a next arrow. All rows share one layout that may be
 * recycled, so each case sets every view it changes.
 */
package com.raldelia.iusb;

import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class AboutMenuAdapter extends BaseAdapter {
    final MenuAboutActivity activity;

    AboutMenuAdapter(MenuAboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public int getCount() {
        // Fixed row count; getView has no content for positions past 2.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // There are no backing objects; rows are identified only by position, which getItemId
        // returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with whatever text and visibility it last had, which is why the
        // later cases reset visibility.
        if(convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.listview_item, null);
        }

        TextView titleText = convertView.findViewById(R.id.list_item_title);
        TextView valueText = convertView.findViewById(R.id.list_item_value);
        ImageView nextImage = convertView.findViewById(R.id.image_nextitem);

        switch(position) {
        case 0: {
            // This value is shown if the package lookup throws; any exception from it is
            // swallowed.
            String appVersion = "1.0";
            try{
                PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = pkgInfo.versionName;
            }catch(Exception ex){;}

            titleText.setText(R.string.menu_about_current_version);
            valueText.setText(appVersion);
            nextImage.setVisibility(View.GONE);
            break;
        }
        case 1:
            titleText.setText(R.string.menu_about_website);
            valueText.setText("http://www.vendor.example");
            valueText.setVisibility(View.VISIBLE);
            // Set back to visible because a recycled view may come from row 0, which hides the
            // arrow.
            nextImage.setVisibility(View.VISIBLE);
            break;
        case 2:
            titleText.setText(R.string.menu_about_email);
            valueText.setText("contact@vendor.example");
            valueText.setVisibility(View.VISIBLE);
            nextImage.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
        return convertView;
    }
}
