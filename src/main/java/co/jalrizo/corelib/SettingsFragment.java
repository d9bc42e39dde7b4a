/*
 * Shows the top-level settings list. onCreateView inflates the settingsmenu layout and enables the
 * options menu. Android calls onActivityCreated after that; it loads the names from the
 * toplevelsettings string array, titles the action bar, and binds the names to the list through a
 * SettingsAdapter and a click listener that receives this fragment.
 */
package co.jalrizo.corelib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends SherlockFragment  {   

    private String[] topLevelSettings;
    
    public SettingsFragment() {
    }
      
    public void onActivityCreated(Bundle b) {
    	super.onActivityCreated(b);
    	
    
    	// Relies on onCreateView having already returned the layout, since getView() yields that
    	// view.
    	ListView listView = (ListView) getView().findViewById(R.id.settingslist);       
        	
        // load the top level settings names from project resources
        topLevelSettings = getResources().getStringArray(R.array.toplevelsettings);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.settings);

        // adapt the array into a list adapter for the list view
        ArrayList<String> ListElementsArrayList = new ArrayList<String>( Arrays.asList(topLevelSettings)); 
        SettingsAdapter adapter = new SettingsAdapter(getSherlockActivity(), ListElementsArrayList);
       
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new SettingsFragmentItemClickListener(this));
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	setHasOptionsMenu(true);
    	// Inflated with no parent and no attach, so the container's layout params are not applied;
    	// the fragment manager adds the view itself.
    	return inflater.inflate(R.layout.settingsmenu,null, false);
    }   


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
