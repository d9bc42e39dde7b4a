/*
 * Offers the account kinds from the newaccounts array; a tap opens the next screen and closes this
 * one. Row 0 starts the editor on a fresh Profile handed over through the static
 * SIPAccount.profile with newaccount set; any other row opens the preconfigured providers list.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Chooses the kind of account to add: a generic SIP account, or one of the
 * preconfigured providers.
 */
public class NewSipAccounts extends AppBaseActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.addaccount);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.preconfigured_row, R.id.preconfigured_title,
				getResources().getStringArray(R.array.newaccounts)));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			SIPAccount.profile = new Profile();
			Intent intent = new Intent(this, SIPAccount.class);
			intent.putExtra("newaccount", true);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, PreconfiguredActivity.class));
		}
		// finish() takes this chooser off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
