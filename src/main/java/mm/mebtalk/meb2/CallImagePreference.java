/*
 * Preference row for the call background image. getView inflates the row once and caches its label
 * and image in a holder stored as the view's tag. It then shows the app-private file
 * smallbitmap.png, falling back to a built-in drawable if opening or reading the file throws. A
 * tap runs the base click handling, then asks the UserPrefs given through setUserPrefs to pick an
 * image.
 */
package mm.mebtalk.meb2;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

/**
 * The branded call background image preference: shows the picked image,
 * and picks another on a tap.
 */
public class CallImagePreference extends co.jalrizo.corelib.CallImagePreference {
	private UserPrefs userPrefs;

	public CallImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setUserPrefs(UserPrefs userPrefs) {
		this.userPrefs = userPrefs;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.callimagpref, parent, false);
			CallImageViewHolder holder = new CallImageViewHolder(this, (byte) 0);
			holder.label = (TextView) convertView.findViewById(R.id.callbkgndtext);
			holder.image = (ImageView) convertView.findViewById(R.id.callImage);
			convertView.setTag(holder);
		}
		// A reused row already carries its holder, so the lookups are done only when the row is
		// first inflated.
		CallImageViewHolder holder = (CallImageViewHolder) convertView.getTag();
		holder.label.setText(R.string.imgpreftext);
		try {
			FileInputStream in = activity.openFileInput("smallbitmap.png");
			holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			holder.image.setImageResource(R.drawable.smallsplash);
		}
		return convertView;
	}

	@Override
	protected void onClick() {
		super.onClick();
		// Does nothing beyond the base click until setUserPrefs has been called.
		if (userPrefs != null) userPrefs.pickImage();
	}
}
