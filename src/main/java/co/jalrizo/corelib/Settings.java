/*
 * Shows the top-level settings screen: it loads the toplevelsettings string array, hands it to
 * SettingsAdapter to draw titled, iconed rows, and sends row taps to SettingsItemClickListener.
 */
package co.jalrizo.corelib;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class Settings extends SherlockFragmentActivity {
	private String[] topLevelItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view and set up main settings list
		setContentView(R.layout.settingsmenu);
		ListView settingsList = (ListView) findViewById(R.id.settingslist);
		topLevelItems = getResources().getStringArray(R.array.toplevelsettings);
		getSupportActionBar().setTitle(R.string.settings);

		// Copied into an ArrayList because the Arrays.asList view has a fixed size, and
		// ArrayAdapter's add or remove would throw on it.
		ArrayList mInList = new ArrayList<String>(Arrays.asList(topLevelItems));
		settingsList.setAdapter(new SettingsAdapter(Settings.this, mInList));

		// Typing while the list has focus filters rows through the adapter's filter.
		settingsList.setTextFilterEnabled(true);
		settingsList.setOnItemClickListener(new SettingsItemClickListener(this));

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();



	}

}
