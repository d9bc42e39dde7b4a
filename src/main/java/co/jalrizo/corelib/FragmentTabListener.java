package co.jalrizo.corelib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

/**
 * 
 * @ingroup session-ui
 * 
 *          A TabListener implementation which manages a tab fragment added to
 *          the layout
 * 
 */
public final class FragmentTabListener implements TabListener {
	private final Activity activity;
	private final String tag;
	@SuppressWarnings("rawtypes")
	private final Class fragmentClass;
	private Fragment fragment;
	@SuppressWarnings("deprecation")
	private final Bundle arguments;

	/**
	 * Constructor used each time a new tab is created.
	 * 
	 * @param activity
	 *            The host Activity, used to instantiate the fragment
	 * @param tag
	 *            The identifier tag for the fragment
	 * @param clz
	 *            The fragment's Class, used to instantiate the fragment
	 */
	@SuppressWarnings("rawtypes")
	public FragmentTabListener(final Activity activity, final String tag,
			final Class clz) {
		this(activity, tag, clz, null);
	}

	/**
	 * Constructor used each time a new tab is created.
	 * 
	 * @param activity
	 *            The host Activity, used to instantiate the fragment
	 * @param tag
	 *            The identifier tag for the fragment
	 * @param clz
	 *            The fragment's Class, used to instantiate the fragment
	 * @param args
	 *            Parameters to pass along to the fragment when it is
	 *            instantiated
	 */
	@SuppressWarnings({ "rawtypes", "deprecation" })
	private FragmentTabListener(final Activity activity, final String tag,
			final Class clz, final Bundle args) {
		this.activity = activity;
		this.tag = tag;
		fragmentClass = clz;
		arguments = args;
	}

	@Override
	public void onTabReselected(final Tab tab, final FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(final Tab tab, final FragmentTransaction ft) {
		try {
			if (fragment == null) {
				// the fragment that the FragmentManager restored under this tag, if any
				fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
			}
			if (fragment == null) {
				// Instantiate the fragment and add it to the activity
				fragment = Fragment.instantiate(activity, fragmentClass.getName(), arguments);
				
				ft.add(R.id.fragment_container, fragment, tag);
			} else {
				ft.attach(fragment);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTabUnselected(final Tab tab, final FragmentTransaction ft) {
		try {
			if (fragment != null) {
				ft.detach(fragment);
			}
		} catch (Exception e) {
		}
	}
}
