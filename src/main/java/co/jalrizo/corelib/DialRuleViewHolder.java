/*
 * Holds a row's title TextView for a DialRulePreference; the package-private constructor ignores
 * its byte and forwards to the private one.
 */
package co.jalrizo.corelib;

import android.widget.TextView;

final class DialRuleViewHolder {
  private DialRuleViewHolder(DialRulePreference owner)
  {
    this.preference = owner;
  }

  DialRuleViewHolder(DialRulePreference owner, byte unused)
  {
    this(owner);
  }

  public TextView titleText;
  
  final DialRulePreference preference;
}
