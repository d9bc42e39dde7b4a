/*
 * Builds each row of the settings list from the settings_row layout, putting the item's text in
 * the title and choosing an icon from the row's position.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class SettingsAdapter extends ArrayAdapter {
	private static BackgroundEngine mService;
	private static final String SETTINGS_ICON_TAG = "SettingsIcon";
	Activity activity;
	private ArrayList items;
	private static ListView modeList;
	private static Dialog alert;

	/**
	 * Keeps the same list given to ArrayAdapter, so getView reads titles from it by position.
	 */
	SettingsAdapter(Activity context, ArrayList txt) {
		super(context, R.layout.settings_row, txt);
		activity = context;
		items = txt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is ignored, so no row views are
		// reused.
		View row = layoutInflater.inflate(R.layout.settings_row, parent, false);
		TextView text = (TextView) row.findViewById(R.id.settings_title);

		ImageView imageView = (ImageView) row.findViewById(R.id.settings_icon);
		text.setText((CharSequence) items.get(position));
		// Icons follow position, not text: entries 0 to 3 get these images, so reordering the
		// array mismatches them, and a fifth or later entry gets no icon set here.
		if (position == 0) {
			imageView.setImageResource(R.drawable.myaccounts_icon);
		} else if (position == 1) {
			imageView.setImageResource(R.drawable.prefs_icon);
		} else if (position == 2) {
			imageView.setImageResource(R.drawable.help_icon);
		} else if (position == 3) {
			imageView.setImageResource(R.drawable.about_icon);
		}

		return (row);
	}

}
