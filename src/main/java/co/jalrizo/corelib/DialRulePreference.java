/*
 * Shows a settings row with a fixed heading that, when tapped, asks the bound account to open its
 * dial rules. getView inflates the row layout only for new views and caches the title view in a
 * holder stored as the view's tag. Taps do nothing until setAccount has supplied an account.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DialRulePreference extends Preference {
	
	private SIPAccount account;
	
	private Activity activity=null;
			
	public DialRulePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException.
		activity=(Activity)context;
	}

	public DialRulePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=(Activity)context;
	}
	
	final public void setAccount(SIPAccount acc)
	{
		account=acc;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		View view = convertView;
	
		// A reused view already carries its holder tag, so only fresh views are inflated.
		if (convertView == null) 
		{
			LayoutInflater vi = activity.getLayoutInflater();
			view = vi.inflate(R.layout.dialrulepref, parent, false);
			
			DialRuleViewHolder viewHolder = new DialRuleViewHolder(this, (byte) 0);		
			
			viewHolder.titleText=(TextView)view.findViewById(R.id.dialrulepreftextId);
			
			view.setTag(viewHolder);
		}
		
		DialRuleViewHolder holder = (DialRuleViewHolder)view.getTag();
		String headingTitle=activity.getString(R.string.dial_rule_string);
		
		holder.titleText.setText(headingTitle);
		return view;
	}
		
	@Override
	protected void onClick() 
	{			
		if(account==null)
			return;
		
		account.openDialRules();
	}
}
