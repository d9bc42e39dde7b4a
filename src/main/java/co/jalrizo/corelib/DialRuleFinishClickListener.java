/*
 * Dialog button listener that finishes the owning DialRuleActivity whichever button is pressed,
 * since the which argument is ignored.
 */
package co.jalrizo.corelib;

import android.content.DialogInterface;

final class DialRuleFinishClickListener implements DialogInterface.OnClickListener
{
	final DialRuleActivity activity;
    DialRuleFinishClickListener(DialRuleActivity a)
    {
    	this.activity = a;
    }
	
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.finish();
  }
};
