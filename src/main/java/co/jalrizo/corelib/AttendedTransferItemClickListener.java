/*
 * Handles a tap in the attended-transfer list. Only the second row (position 1), tapped while the
 * engine is bound, sends an attended transfer of the current call to the other call's number and
 * then closes the activity.
 */
package co.jalrizo.corelib;

import android.view.View;
import android.widget.AdapterView;

final class AttendedTransferItemClickListener implements AdapterView.OnItemClickListener {

  final AttendedTransfer activity;
  
  AttendedTransferItemClickListener(AttendedTransfer a)
  {
    this.activity = a;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    if (position == 1 && activity.engine != null) {
      // init transfer
      CallDisplayInfo info = activity.engine.getCallControl().getCallInfos().get(AttendedTransfer.otherCallId);
      boolean attended = true;
      Events.TransferCall transfer = new Events.TransferCall(info.numberText,AttendedTransfer.currentCallId,attended,AttendedTransfer.otherCallId);
      activity.engine.sendCommand(transfer);
      activity.finish();
    }
  }

}
