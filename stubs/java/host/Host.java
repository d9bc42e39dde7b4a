package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.jalrizo.corelib.BackgroundEngine;
import co.jalrizo.corelib.Profile;
import co.jalrizo.corelib.SettingsStore;

import dalvik.system.CloseGuard;

import mm.mebtalk.meb2.SplashActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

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
	 * Android as this app, written for API 17, sees it: a cleared preference file calls no
	 * listener with a null key; the device's sounds play. Robolectric's reports of unclosed
	 * cursors are left out.
	 */
	private static void prepare() {
		CloseGuard.setEnabled(false);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long change) {
				return change != 119147584L;
			}
		});
	}

	/** The engine service this run created. */
	public static BackgroundEngine engine() {
		return engine;
	}

	/**
	 * Creates the engine service and serves it to every bind. The engine of an earlier
	 * run in this JVM is gone with its process: its thread and its stack are stopped.
	 */
	public static BackgroundEngine startEngine() {
		prepare();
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

	/** Stores an account in the settings database, as an earlier session of the app did; the first is active. */
	public static void storeAccount(String user, String password, String domain) {
		prepare();
		Profile profile = new Profile();
		profile.AccountName = user;
		profile.Username = user;
		profile.Password = password;
		profile.Domain = domain;
		SettingsStore store = new SettingsStore(app());
		store.openWritableDatabase();
		store.initRow();
		ArrayList<Profile> profiles = (ArrayList<Profile>) store.loadSip();
		profile.ProfileId = profiles.size();
		profile.active = profiles.isEmpty();
		profiles.add(profile);
		store.saveSip(profiles);
		store.close();
	}

	/** Starts the activity the app asked for last, or returns null when it asked for none. */
	public static Activity follow() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static Map<Activity, ActivityController<? extends Activity>> controllers =
			new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts an activity and shows it. */
	public static Activity start(Class<? extends Activity> activity, Intent intent) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user leaves an activity for good: it pauses, stops and is destroyed. */
	public static void close(Activity activity) {
		controllers.get(activity).pause().stop().destroy();
	}

	/** The user comes back to an activity: it pauses for what covered it, and resumes. */
	public static void resume(Activity activity) {
		controllers.get(activity).pause().resume();
	}

	/** Starts the app from its launcher as a user does: the splash, then the tabs it hands over to. */
	public static Activity launch() throws Exception {
		startEngine();
		start(SplashActivity.class, null);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 5);
		return follow();
	}

	/** The options menu as the system builds it when the user opens it. */
	public static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Picks an item of the options menu, as the system does when the user taps it. */
	public static boolean clickMenu(Activity activity, int id) {
		return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
	}

	/** The item picked in the context menu of a list's row, as the system hands it to the screen. */
	public static MenuItem contextItem(int id, ListView list, int position) {
		return contextItem(id, new AdapterView.AdapterContextMenuInfo(row(list, position), position, position));
	}

	/** The item picked in a context menu opened on a view that told the system this about itself. */
	public static MenuItem contextItem(final int id, final ContextMenu.ContextMenuInfo info) {
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	/** A row of a list as the screen shows it. */
	public static View row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a row of a list. */
	public static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * Runs the main thread, one task at a time, until the condition holds, for at most the
	 * given seconds; the clock moves on 10 ms at each round.
	 */
	public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			while (true) {
				if (condition.getAsBoolean()) {
					return true;
				}
				if (main.isIdle()) {
					break;
				}
				main.runOneTask();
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
