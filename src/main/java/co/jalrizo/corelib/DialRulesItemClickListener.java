/*
 * Opens the screen for a tapped dial-rule row: help for the first row, otherwise the rule editor
 * for the matching rule of the current profile.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DialRulesItemClickListener implements AdapterView.OnItemClickListener {

  final DialRulesList activity;
  
  DialRulesItemClickListener(DialRulesList a)
  {
    this.activity = a;
  }

  @Override
  public final void onItemClick(AdapterView<?> adapter, View view, int index, long id)
  {
    SharedSettings settings              = SharedSettings.getInstance();
    
    if(index == 0)
    {
      // Display DialRules help
      Intent intent = new Intent(this.activity, HelpRuleActivity.class);

      activity.startActivity(intent);
    }
    else
    {
      // Rows are shifted by the help row, so list index 3 maps to Rules.get(2).
      DialRule rule = DialRulesList.profile.Rules.get(index - 1);
      
      Intent intent = new Intent(this.activity, DialRuleActivity.class);

      // Static fields are set before startActivity so DialRuleActivity finds the profile and rule
      // already in place when it starts.
      DialRuleActivity.currentProfile = DialRulesList.profile;
      DialRulesList.selectedRule   = rule;
      DialRuleActivity.currentRule = rule;
      activity.startActivity(intent);
    }
    
    // Redraws every visible row after either branch.
    DialRulesList.listView.invalidateViews();
  }
  
}
