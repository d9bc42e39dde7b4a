/*
 * Shows an OK-only dialog for a tapped help topic, titled with the tapped item's text.
 */
package mm.mebtalk.meb2;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
  final Help help;

  HelpItemClickListener(Help help) {
    super();
    this.help = help;
  }

  public final void onItemClick(AdapterView adapter, View view, int which,
                                long index) {
    // The tapped position indexes tutorial_texts directly, so that array must match the list's
    // item order and length.
    new AlertDialog.Builder(help).setTitle((String) adapter.getItemAtPosition(which))
        .setMessage(help.getResources().getStringArray(R.array.tutorial_texts)[which])
        .setPositiveButton(R.string.alert_dialog_ok, null).show();
  }
}
