/*
 * Signs in the first account. A click builds a Profile from three fields and shows a toast,
 * changing nothing, if any field is empty. Otherwise it marks the profile active, adds it to the
 * shared profiles, and has the engine save and register it. It then opens the main tabs and
 * finishes. The engine arrives through the service connection bound in onStart and released in
 * onStop.
 */
package mm.mebtalk.meb2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SessionTalkActivity;
import co.jalrizo.corelib.SharedSettings;

/**
 * Sign-in for the first account: user name, password and server. The account
 * is stored, registered and becomes the one calls go out on.
 */
public class LoginActivity extends AppBaseActivity implements View.OnClickListener {
	BackgroundEngine engine;
	boolean bound = false;
	private ServiceConnection connection = new LoginServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Profile takes an id one above the highest stored id.
		Profile profile = new Profile();
		// The user name and server are trimmed but the password is not, so a user name of spaces
		// only is rejected as empty.
		profile.Username = ((EditText) findViewById(R.id.login_username)).getText().toString().trim();
		profile.Password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		profile.Domain = ((EditText) findViewById(R.id.login_server)).getText().toString().trim();
		profile.AccountName = profile.Username;
		if (profile.Username.equals("") || profile.Password.equals("") || profile.Domain.equals("")) {
			Toast.makeText(this, R.string.login_needed, Toast.LENGTH_LONG).show();
			return;
		}
		// A click before the service connection has supplied the engine does nothing and adds no
		// account.
		if (engine == null)
			return;
		profile.active = true;
		SharedSettings.getInstance().getProfiles().add(profile);
		engine.saveProfiles();
		engine.registerAccount(profile.ProfileId);
		startActivity(new Intent(this, SessionTalkActivity.class));
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getApplicationContext().bindService(new Intent(this, BackgroundEngine.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		// Unbinds only when a bind was made, then clears the flag so a later stop does not unbind
		// twice.
		if (bound) {
			getApplicationContext().unbindService(connection);
			bound = false;
		}
		super.onStop();
	}
}
