/*
 * Shows a splash image and starts a SplashThread on the first launch, then records that launch in
 * private preferences; on later launches it opens SessionTalkActivity at once and closes itself.
 */
package mm.mebtalk.meb2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import co.jalrizo.corelib.AppBaseActivity;
import co.jalrizo.corelib.SessionTalkActivity;

public class SplashActivity extends AppBaseActivity {


	 SharedPreferences prefs;
	 boolean started = false;

	 static String className = SplashActivity.class.getName();

	 public static Button splashButton = null;	
	 static long splashDelay = 2;

	 final String welcomeKey = "welcomeScreenShown";
	 final String profileKey = "profileExists";
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);

	 // The preferences file is named after the app_name string resource, so both flags are stored
	 // in that file.
	 prefs = getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
	 
	 setContentView(R.layout.splash);
	 Boolean welcomeScreenShown =
	 prefs.getBoolean(welcomeKey, false);
	 Boolean profileExists = prefs.getBoolean(profileKey, false);

	 // A missing key reads as false, so a fresh install takes this branch.
	 if (!welcomeScreenShown) {
	 ImageView imageView = (ImageView) findViewById(R.id.splashscreen);
	 imageView.setBackgroundResource(R.drawable.splash);
	 SharedPreferences.Editor editor = prefs.edit();
	 editor.putBoolean(welcomeKey, true);
	 // commit writes synchronously, so the flag is stored before the thread starts and the next
	 // launch skips the splash.
	 editor.commit();
	 new SplashThread(this, (byte) 0).start();
	 } else {
	 Intent intent = new Intent(SplashActivity.this, SessionTalkActivity.class);
	 startActivity(intent);
	 // finish removes the splash from the back stack, so Back from the session screen does not
	 // return here.
	 finish();
	 }

	 }
	 @Override
	 public void onDestroy() {
	 super.onDestroy();
	 
	 }
	 


}
