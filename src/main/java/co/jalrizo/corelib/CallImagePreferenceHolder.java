/*
 * Pairs an image view and a text view with the CallImagePreference they belong to. The views are
 * assigned after construction.
 */
package co.jalrizo.corelib;

import android.widget.ImageView;
import android.widget.TextView;

final class CallImagePreferenceHolder {
	CallImagePreferenceHolder(CallImagePreference preference) {
		this.preference = preference;
	}
	public ImageView imageView;
	public TextView textView;
	final CallImagePreference preference;
}
