/*
 * Bundles a TextView and an ImageView together with the CallImagePreference that created them.
 */
package mm.mebtalk.meb2;

import android.widget.ImageView;
import android.widget.TextView;

final class CallImageViewHolder {
  public TextView label;
  public ImageView image;
  final CallImagePreference owner;

  private CallImageViewHolder(CallImagePreference preference) {
    this.owner = preference;
  }

  /**
   * The byte argument is unused; it only routes to the private constructor.
   */
  CallImageViewHolder(CallImagePreference preference, byte b) {
    this(preference);
  }
}
