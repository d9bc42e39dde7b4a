/*
 * Shows the details of one contact's calls: a header with name, account, number and photo, and
 * below it a list of calls grouped by date. Callers fill the static callDetails, dateKeys and
 * dateMap before the activity is created, using the static setters for the date data.
 * SectionedBaseAdapter drives the list by calling back into the SectionedDataSource methods here,
 * which read both sections and items in reverse stored order. Each key in dateKeys must map in
 * dateMap to an ArrayList of CallDetail, and both must hold the same number of keys.
 */
package co.jalrizo.corelib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CallDetailActivity extends AppBaseActivity implements SectionedDataSource {
	ListView listView;
	private static HashMap dateMap;
	private static ArrayList dateKeys;
	public static ArrayList callDetails;
	SectionedBaseAdapter adapter;
	LayoutInflater inflater;

	public static ArrayList DateArray() {
		return dateKeys;
	}

	public static HashMap DateMap() {
		return dateMap;
	}

	public static void SetDateArray(ArrayList dateArray) {
		dateKeys = dateArray;
	}
	public static void SetDateMap(HashMap dateList) {
		dateMap = dateList;
	}

	/**
	 * Get section count. 
	 */
	@Override
	public final int getSectionCount() {
		// The section count comes from the map, while the section lookups index dateKeys, so the
		// two must hold the same keys or a lookup goes past the end of dateKeys.
		return dateMap.size();
	}  

	/**
	 * Get item count in section.
	 */
	@Override
	public final int getItemCount(int section) {
		// Get numbers in selected section
		String key = (String)dateKeys.get(dateKeys.size() - 1 - section);
		// Sections run from the last key backwards: with 3 keys, section 0 reads index 2 and
		// section 2 reads index 0.
		return ((ArrayList)dateMap.get(key)).size();
	}

	public void detailClick(View target) {
	}

	/**
	 * Get item view.
	 */
	@Override
	public final View getItemView(SectionPosition position) {
		View itemView;
		itemView = inflater.inflate(R.layout.detailrow, null);
		TextView detailName = (TextView) itemView.findViewById(R.id.detail_rowname);
		TextView detailState = (TextView) itemView.findViewById(R.id.detail_rowstate);
		TextView detailTime = (TextView) itemView.findViewById(R.id.detail_rowtime);
        ImageView direction = (ImageView) itemView.findViewById(R.id.detaildirection);

        String key = (String)dateKeys.get(dateKeys.size() - 1 - position.section);
		ArrayList dList = (ArrayList)dateMap.get(key);
		// Items are reversed the same way: in a list of 4 calls, item 0 is the call at index 3.
		CallDetail cd = (CallDetail) dList.get(dList.size() - 1 - position.item);

		boolean selfCall = cd.m;

		// display call times
		if (cd.e == CallType.MISSED) {
			// The row is freshly inflated for every call, so the red color never needs to be reset
			// for calls that were not missed.
			detailState.setTextColor(Color.RED);			
		}
		Date startTime = cd.f;
		Date endTime = cd.g;
		// Without an end time the duration label keeps whatever the layout gives it.
		if (endTime != null) {

            long duration = endTime.getTime() - startTime.getTime();
            // convert milliseconds to whole seconds, then split into hours, minutes and seconds
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
            // Worked example: 3725 ms rounds down to 3 s; 3725 s gives h = 1, m = 2, s = 5, which
            // takes the "1 hr X mins" branch, so the seconds are not shown.
            int h = seconds / 3600;
            int m = (seconds % 3600) / 60;
            int s = seconds % 60;

            String secondString = getString(R.string.secondString);
            String secondsString = getString(R.string.secondsString);
            String minString = getString(R.string.minString);
            String minsString = getString(R.string.minsString);
            String hourString = getString(R.string.hourString);
            String hoursString = getString(R.string.hoursString);

            // Durations under one second are truncated to 0 seconds and show an empty label.
            if (seconds == 0) {//No format options, just a blank string
                detailTime.setText("");
            }

            else if (seconds == 1){//1 second
                detailTime.setText(String.format("%d %s", s, secondString));
            }
            else if (seconds < 60) {
                detailTime.setText(String.format("%d %s", s, secondsString));
            }
            else if (h <= 0 && m == 1) {//1 min X secs
                // %2d pads to two characters, so 1 min 5 s reads "1 min  5 secs" with a space
                // before the 5.
                detailTime.setText(String.format("%d %s %2d %s", m, minString, s, secondsString));
            }
            else if (h <= 0 && m > 1) {//X mins X secs
                detailTime.setText(String.format("%d %s %2d %s", m, minsString, s, secondsString));
            }
            else if (h == 1 && m == 1) {//1 hr 1min
                detailTime.setText(String.format("%d %s %2d %s", h, hourString, m, minString));
            }
            else if (h == 1 && m != 1) {//1 hr X mins
                detailTime.setText(String.format("%d %s %2d %s", h, hourString, m, minsString));
            }
            else if (h > 1 && m == 1){//X hrs 1 min
                detailTime.setText(String.format("%d %s %2d %s", h, hoursString, m, minString));
            }
            else if (h > 1 && m != 1) {//X hrs Y mins
                detailTime.setText(String.format("%d %s %2d %s", h, hoursString, m, minsString));
            }
        }
		
		// The start time is used both here and in the duration, so every CallDetail shown needs a
		// non-null start date.
		detailName.setText(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(cd.f)); /* time */

		detailState.setText(cd.i); /* state */

		// Outgoing and second-outgoing calls get the outgoing icon, and incoming and
		// second-incoming calls get the incoming icon. Every other call type gets the missed-call
		// icon.
		if (((cd.e == CallType.OUTGOING) || (cd.e == CallType.SECOND_OUTGOING)) && selfCall) {
		    // self call
            direction.setImageResource(R.drawable.outgoing_call);
        } else if ((cd.e == CallType.OUTGOING) || (cd.e == CallType.SECOND_OUTGOING)) {
			direction.setImageResource(R.drawable.outgoing_call);
		} else if (((cd.e == CallType.INCOMING) || (cd.e == CallType.SECOND_INCOMING)) && selfCall) {
            direction.setImageResource(R.drawable.incoming_call);
        } else if ((cd.e == CallType.INCOMING) || (cd.e == CallType.SECOND_INCOMING)) {
			direction.setImageResource(R.drawable.incoming_call);
		} else {
			direction.setImageResource(R.drawable.missed_call);		
		}
		return itemView;
	}

	/**
	 * Get section header view.
	 */
	@Override
	public final View getSectionHeaderView(int section) {
		View view = null;
		view = inflater.inflate(R.layout.header, null);
		TextView textView = (TextView) view.findViewById(R.id.header);
		// This uses the same reversed key order as getItemCount, so each header matches the rows
		// below it.
		String key = (String)dateKeys.get(dateKeys.size() - 1 - section);
		textView.setText(key);
		return view;
	}

	/**
	 * On create.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calldetailview);

		ListView contactsListView = (ListView) findViewById(R.id.calldetaillist);
		inflater = LayoutInflater.from(this);

		listView = contactsListView;

		adapter = new SectionedBaseAdapter();
		// The adapter's source is set before the adapter is attached, so that its first count
		// queries already reach this activity.
		adapter.source = this;  
		contactsListView.setAdapter(adapter);
		contactsListView.setOnItemClickListener(adapter.itemClickListener);

        ColorDrawable dd = new ColorDrawable(getResources().getColor(R.color.liteblue));
        listView.setDivider(dd);
        listView.setDividerHeight(1);

        registerForContextMenu(listView);

		// update labels
		CallDetail cd = (CallDetail) callDetails.get(0);
		// The header labels come from the first entry of callDetails, which must hold at least one
		// call when the activity is created.
		TextView callName = (TextView) findViewById(R.id.detail_name);
		callName.setText(cd.a); /* name */
		TextView callAccount = (TextView) findViewById(R.id.detail_account);
		callAccount.setText(cd.c); /* account */
		TextView callNumber = (TextView) findViewById(R.id.detail_number);

		// display only the number, ignore domain if the same as current profile
		boolean sameDomain = false;
		if (cd.k != null) {
            String numberString = cd.k;
            if (numberString.contains("@")) {
                String remoteDomain = new String(numberString); //url
                remoteDomain = remoteDomain.substring(remoteDomain.indexOf("@") + 1, remoteDomain.length()); // just domain
                boolean foundDomain = false;
                String profileDomain = null;
                ArrayList<Profile> profiles = SharedSettings.getInstance().getProfiles();
                // The loop does not stop at the first match, so if several profiles share the id,
                // the last one decides the domain.
                for (Profile profile: profiles) {
                    int numberId = cd.h;
                    if (profile.ProfileId == numberId) {
                        profileDomain = profile.Domain;
                        foundDomain = true;
                    }
                }
                if (foundDomain) {
                    if (profileDomain != null) {
                        if (profileDomain.equals(remoteDomain)) {
                            sameDomain = true;
                        }
                    }
                }
            }
        }
		if (sameDomain) {
			callNumber.setText(cd.b); /* number */
		} else if (cd.k != null) {
			callNumber.setText(cd.k.replace("sip:","")); /* url */
		}
		Bitmap photo_im = Favorites.loadContactPhoto(getContentResolver(), cd.q);
		ImageView photoView = (ImageView) findViewById(R.id.calldetailphoto);
		// A contact photo is cropped round. When none loads, a placeholder image is shown.
		if (photo_im != null) {
			photo_im = Favorites.makeRoundedBitmap(photo_im);
			photoView.setImageBitmap(photo_im);
		} else {
			photoView.setImageResource(R.drawable.favorite_add2);
		}
	}
}
