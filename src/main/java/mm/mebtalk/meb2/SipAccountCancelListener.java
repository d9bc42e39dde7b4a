/*
 * Dialog button handler that only cancels the dialog and leaves the SIPAccount screen open.
 */
package mm.mebtalk.meb2;

import android.content.DialogInterface;

final class SipAccountCancelListener implements DialogInterface.OnClickListener {
  final SIPAccount account;

  SipAccountCancelListener(SIPAccount account) {
    super();
    this.account = account;
  }

  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
