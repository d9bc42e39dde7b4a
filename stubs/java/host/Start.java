package host;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import mm.mebtalk.meb2.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, under Robolectric: the launcher's splash hands over to the tabs with the
 * engine running, and each screen the app shows is printed. The phone's contacts hold
 * two people. With -Ddomain=... an
 * account on that server is stored first, as if entered in an earlier session.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		if (System.getProperty("domain") != null) {
			Host.storeAccount(System.getProperty("user", "demo"), "secret", System.getProperty("domain"));
		}
		ContactsProvider.install();
		ContactsProvider.add("Adam", "100", Phone.TYPE_MOBILE);
		ContactsProvider.add("Bea", "200", Phone.TYPE_HOME);
		Host.startEngine();
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (screen != null) {
			System.out.println("== " + screen.getClass().getName());
			Host.waitFor(() -> false, 3);
			System.out.print(Host.screen(screen));
			screen = Host.follow();
		}
		System.out.println("== notification: " + Host.notification());
	}
}
