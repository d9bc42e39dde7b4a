/*
 * List adapter that draws each dial rule entry as a row with a title and an icon, giving the first
 * row a distinct help icon.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class DialRuleAdapter extends ArrayAdapter {
    Activity context;
    private ArrayList rules;
    /**
     * The same list is handed to ArrayAdapter, so the base class row count and getView read one
     * backing list.
     */
    DialRuleAdapter(Activity context, ArrayList rules) {
        super(context, R.layout.dialrulelist_row, rules);
        this.context = context;
        this.rules = rules;

    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; attachToRoot is false so the parent list adds the
        // row itself.
        View rowView = inflater.inflate(R.layout.dialrulelist_row, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.rule_title);

        // Each element must be a CharSequence, or this cast throws ClassCastException.
        txtTitle.setText((CharSequence)rules.get(position));

        ImageView imageView = (ImageView) rowView.findViewById(R.id.rule_icon);
        // Row 0 is the help entry, matching DialRulesItemClickListener, which opens help for index
        // 0.
        if(position == 0)
        {
         imageView.setImageResource(R.drawable.help_ruleicon);
        }
        else
        {
          imageView.setImageResource(R.drawable.rule_icon);
        }

        return rowView;
    }
}
