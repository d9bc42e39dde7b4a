/*
 * Dialog button handler that closes the whole SIPAccount screen, whichever button was pressed.
 */
package mm.mebtalk.meb2;

import android.content.DialogInterface;

final class SipAccountExitListener implements DialogInterface.OnClickListener {
  final SIPAccount account;

  SipAccountExitListener(SIPAccount account) {
    super();
    this.account = account;
  }

  public final void onClick(DialogInterface dialog, int which) {
    account.finish();
  }
}
