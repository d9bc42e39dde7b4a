package mm.mebtalk.meb2;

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
  }
}
