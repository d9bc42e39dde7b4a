package co.jalrizo.corelib;

import android.os.Bundle;

/**
 * Explains how dial rules rewrite the numbers dialled.
 */
public class HelpRuleActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helprule);
		getSupportActionBar().setTitle(R.string.help_rules_title);
	}
}
