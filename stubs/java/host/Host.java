package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SettingsStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the parts of Android that Robolectric leaves to the caller: it creates
 * the app's engine service and hands its binder to every bind, as the system does for
 * a service bound with BIND_AUTO_CREATE, and it starts the activities the app asks for.
 * The main thread runs when asked; the engine's own thread runs for real.
 */
public final class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static BackgroundEngine engine;

	/**
	 * Creates the engine service and serves it to every bind. The engine of an earlier
	 * run in this JVM is gone with its process: its thread and its stack are stopped.
	 */
	public static BackgroundEngine startEngine() {
		if (engine != null) {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HandlerThread && t.getName().equals("BackgroundEngine")) {
					((HandlerThread) t).quit();
				}
			}
			engine.getRegistrationControl().StopSIPConnection();
		}
		engine = Robolectric.buildService(BackgroundEngine.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BackgroundEngine.class),
				engine.onBind(null));
		return engine;
	}

	/** Stores an account in the settings database, as an earlier session of the app did. */
	public static void storeAccount(String user, String password, String domain) {
		Profile profile = new Profile();
		profile.AccountName = user;
		profile.Username = user;
		profile.Password = password;
		profile.Domain = domain;
		profile.active = true;
		ArrayList<Profile> profiles = new ArrayList<Profile>();
		profiles.add(profile);
		SettingsStore store = new SettingsStore(app());
		store.openWritableDatabase();
		store.initRow();
		store.saveSip(profiles);
		store.close();
	}

	/** Starts the activity the app asked for last, or returns null when it asked for none. */
	public static Activity follow() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		String name = intent.getComponent().getClassName();
		if (name.equals("co.jalrizo.corelib.Start")) {
			name = "co.jalrizo.corelib.SessionTalkActivity";
		}
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main thread until the condition holds, for at most the given seconds. */
	public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	/** Runs the main thread for a while, letting the engine's thread work meanwhile. */
	public static void run(int millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** The texts the screen shows, one line each. */
	public static String screen(Activity activity) {
		StringBuilder text = new StringBuilder();
		texts(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The text of the engine's notification, or null when it shows none. */
	public static String notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().isEmpty() ? null
				: shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
	}
}
