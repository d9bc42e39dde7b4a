/*
 * Preference row that shows a fixed text label next to a thumbnail. The thumbnail is decoded from
 * the file "smallbitmap.png" in the activity's private storage. Tapping the row calls pickImage on
 * the UserPrefs given to setPrefs, and does nothing until setPrefs has been called. Every
 * constructor casts the context to Activity, so the preference must be created with an Activity
 * context or it throws ClassCastException.
 */
package co.jalrizo.corelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CallImagePreference extends Preference {
private UserPrefs prefs;
private Activity activity = null;

public CallImagePreference(Context context) {
super(context);
// The stored Activity supplies the layout inflater, the strings and the private file access used
// in getView.
activity = (Activity) context;
}

public CallImagePreference(Context context, AttributeSet attrs) {
super(context, attrs);
activity = (Activity) context;
}

public CallImagePreference(Context context, AttributeSet attrs, int defStyle) {
super(context, attrs, defStyle);
activity = (Activity) context;
}

public final void setPrefs(UserPrefs prefs) {
this.prefs = prefs;
}
@Override  
public View getView(View convertView, ViewGroup parent){  
        // The view holder is created and attached as the tag only when a new row is inflated. A
        // reused convertView already carries one.
        if(convertView == null){  
            // inflate the preference item layout  
            LayoutInflater li = activity.getLayoutInflater();  
            convertView = li.inflate(R.layout.callimagepref, parent, false);  
  
            // initialize the view holder  
            CallImagePreferenceHolder vh = new CallImagePreferenceHolder(this);
            vh.textView = (TextView)convertView
                .findViewById(R.id.callbkgndtext);
            vh.imageView = (ImageView)convertView
                .findViewById(R.id.callImage);
            convertView.setTag(vh);  
        }  

	        // fill data  
	        CallImagePreferenceHolder holder = (CallImagePreferenceHolder) convertView.getTag(); 
            holder.textView.setText(activity.getString(R.string.imgpreftext));  
            SharedSettings gs = SharedSettings.getInstance();
            gs.getUserPrefs(); 
            try {
                // load from private storage
                FileInputStream fi = activity.openFileInput("smallbitmap.png");

                // The image is read again on every getView call. If the file exists but cannot be
                // decoded, decodeStream returns null, and the image view is cleared.
                Bitmap picture = BitmapFactory.decodeStream(fi);
                fi.close();
                holder.imageView.setImageBitmap(picture);
            } catch (FileNotFoundException fx) {
                // A missing file falls back to the splash drawable. Any other exception is
                // ignored, and the image view keeps its previous content.
                holder.imageView.setImageResource(R.drawable.smallsplash);
            } catch (Exception ex) {
            }
  
        return convertView;  
} 

@Override
protected void onClick() {
// The null check makes taps harmless before setPrefs has been called.
if (prefs != null) prefs.pickImage();
}
} // end class
