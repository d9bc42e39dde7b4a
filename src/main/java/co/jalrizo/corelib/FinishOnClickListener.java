/*
 * Dialog button listener that calls finish on the held account whenever any button of the dialog
 * is clicked.
 */
package co.jalrizo.corelib;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final SIPAccount account;
	
	FinishOnClickListener(SIPAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		account.finish();
	}
	
}
