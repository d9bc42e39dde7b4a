/*
 * Dialog button listener that cancels the dialog it was clicked in, whichever button was pressed.
 */
package co.jalrizo.corelib;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener {

	final SIPAccount account;
	
	CancelOnClickListener(SIPAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
