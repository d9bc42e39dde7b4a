/*
 * Dialog button listener that only cancels the dialog it is attached to, leaving the
 * DialRuleActivity open.
 */
package co.jalrizo.corelib;

import android.content.DialogInterface;

final class DialRuleCancelClickListener implements DialogInterface.OnClickListener
{
	final DialRuleActivity activity;
	
    DialRuleCancelClickListener(DialRuleActivity a)
    {
    	this.activity = a;
    }
	
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
};
