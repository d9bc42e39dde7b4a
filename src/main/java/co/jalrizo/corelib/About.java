/*
 * Shows a fixed about screen by loading the about layout and setting its image view's background
 * to the about drawable.
 */
package co.jalrizo.corelib;

import android.os.Bundle;
import android.widget.ImageView;

public class About extends AppBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		// The cast assumes the about layout holds an ImageView with this id.
		ImageView about_view = (ImageView) this.findViewById(R.id.aboutscreen);
		about_view.setBackgroundResource(R.drawable.about4android);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
