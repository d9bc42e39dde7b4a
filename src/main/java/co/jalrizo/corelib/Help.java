/*
 * Fills a list with one row per string of the tutorials array and adds no click handling of its
 * own.
 */
package co.jalrizo.corelib;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The list of help topics.
 */
public class Help extends AppBaseActivity {

	/**
	 * Protected so a subclass can attach a listener, but only after this onCreate has run.
	 */
	protected ListView tutorialsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutoriallist);
		getSupportActionBar().setTitle(R.string.tutorial_title);
		tutorialsList = (ListView) findViewById(R.id.tutorialslist);
		tutorialsList.setAdapter(new ArrayAdapter<String>(this, R.layout.tutorial_row, R.id.tutorial_title,
				getResources().getStringArray(R.array.tutorials)));
	}
}
