/*
 * Shows a grid of favorite contact buttons, each tied to a slot index from 0 to 11. Stored entries
 * live in the map returned by SharedSettings' getFavorites, keyed by slot. Tapping an empty slot
 * opens the system contact picker. onActivityResult then reads the picked contact's phone numbers
 * and SIP addresses and either stores the single entry or opens a number dialog; selectedSlot and
 * pendingInfo carry state across those steps. Tapping a filled slot places a call through MakeCall
 * or opens FavoriteListActivity, guarded by a static call lock that delayed tasks release.
 * onResume redraws stored slots from the contacts provider, and onStart and onStop bind and unbind
 * the background service and the end-call receiver.
 */
package co.jalrizo.corelib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements View.OnClickListener so that every slot image view shares the one onClick handler,
 * which tells the slots apart with getSlotForViewId.
 */
public class Favorites extends SherlockFragment implements View.OnClickListener
{
	private static final String FAVORITES_TAG = "Favorites";

	/**
	 * Slot the user last acted on. It is set by onClick and by the context menu, and
	 * onActivityResult unboxes it after the picker returns. If it is still null there, the
	 * unboxing throws, and the catch drops the result.
	 */
	Integer selectedSlot;
	/**
	 * Contact entry handed to the number dialog when a choice is needed. It is assigned just
	 * before showNumberPicker runs, either as a new partly filled entry or as the entry already
	 * stored for the slot.
	 */
	ImageInfo pendingInfo;

	/**
	 * Request code for the contact picker. onActivityResult does not compare against it; it only
	 * returns early for EDIT_CONTACT, so every other result is treated as a pick.
	 */
	private static int pickRequestCode = 98;

	/**
	 * Set by onClick on each call attempt from the favorite's stored number; callType is always
	 * "Call" on that path.
	 */
	public static String dialedNumber;
	public static String callType;
	/**
	 * Set true in onClick. It is cleared by the CallLockReset task posted 3000 ms later, or by the
	 * one-second task in onResume when callLockReleased is true.
	 */
	public static boolean callInProgress = false;  // used to prevent user from calling more than once during call setup
	public static boolean callLockReleased = false;  // when set, onResume resets the call lock
	/**
	 * Static dialog and list, replaced with new instances each time showNumberPicker runs.
	 */
	static ListView numberListView;
	static Dialog numberDialog;

	/**
	 * May be null until the service connection supplies it; onPrepareOptionsMenu and onStop check
	 * for null before using it.
	 */
	BackgroundEngine engine;
	/**
	 * onStop unbinds only while this is true and then resets it, so repeated stops do not unbind
	 * twice.
	 */
	boolean engineBound = false;
	/**
	 * Posts the CallLockReset task that releases the call lock after the delay.
	 */
	private final Handler handler = new Handler();
	/**
	 * Registered in onStart for the END_CALL action and unregistered in onStop, so it only
	 * receives broadcasts while the fragment is started.
	 */
	private BroadcastReceiver endCallReceiver = new FavoritesInvalidateReceiver(this);

	/**
	 * Passed to bindService in onStart and to unbindService in onStop through the same application
	 * context.
	 */
	private ServiceConnection engineConnection = new FavoritesServiceConnection(this);

	/**
	 * onActivityResult returns at once for this code, so a result from the contact editor is never
	 * read as a contact pick.
	 */
	static final int EDIT_CONTACT = 3013;  // edit contact intent id
	
	/**
	 * Inverse of getSlotForViewId. Any slot outside 0 to 11 falls back to the first view; for
	 * example, slot 12 gives contacts_photo1.
	 */
	public static int getPhotoViewId(int slot)
	{
		switch(slot)
		{
		case 0:
			return R.id.contacts_photo1;
		case 1:
			return R.id.contacts_photo2;
		case 2:
			return R.id.contacts_photo3;
		case 3:
			return R.id.contacts_photo4;
		case 4:
			return R.id.contacts_photo5;
		case 5:
			return R.id.contacts_photo6;
		case 6:
			return R.id.contacts_photo7;
		case 7:
			return R.id.contacts_photo8;
		case 8:
			return R.id.contacts_photo9;
		case 9:
			return R.id.contacts_photo10;
		case 10:
			return R.id.contacts_photo11;
		case 11:
			return R.id.contacts_photo12;
		}
		return R.id.contacts_photo1;
	}

	/**
	 * Builds the contact URI by appending the id to the Contacts content URI and decodes the photo
	 * stream from it. It returns null when the contact has no photo or when anything throws;
	 * callers then show the default favorite drawable.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long  id)
	{
		try  
		{
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

			if (input != null)
			{
				Bitmap photo = BitmapFactory.decodeStream(input);
				input.close();
				return photo;
			}
		}
		catch (Exception e)
		{
		}

		return null;
	}
	
	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input. An opaque rounded rectangle with
	 * a 4-pixel corner radius is drawn first, then the source is drawn through SRC_IN. Only source
	 * pixels that land inside the rectangle keep their alpha, so the corners come out transparent.
	 */
	public static Bitmap makeRoundedBitmap(Bitmap bitmap)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectf = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts from fully transparent pixels so that everything outside the rounded rectangle
		// keeps alpha 0. Without this, the SRC_IN step would have no transparent area to clip
		// against.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectf, 4, 4, paint);

		// SRC_IN keeps the source colour only where the destination already has alpha, which here
		// is the rounded rectangle just drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	
	/**
	 * plist and tlist are parallel: index i in each describes the same entry, a number or SIP
	 * address and its type label. Taps on the rows go to NumberClickListener, which is given this
	 * fragment.
	 */
	private void showNumberPicker(ArrayList plist, ArrayList tlist)
	{
		numberDialog = new Dialog(getSherlockActivity());
		numberDialog.setTitle("Select Number");
		
		numberListView = new ListView(getSherlockActivity());
		NumberListAdapter adapter = new NumberListAdapter(this, plist, tlist);
		numberListView.setAdapter(adapter);
		numberListView.setSelector(android.R.color.transparent);
		numberListView.setDivider(null);
		numberListView.setOnItemClickListener(new NumberClickListener(this));
        
        numberDialog.setContentView(numberListView);
		numberDialog.show();
	}
  
    /**
     * Unknown view ids map to slot 0, so a click from an unexpected view acts on the first slot.
     */
    private static Integer getSlotForViewId(int viewId)
    {
  	    if (viewId == R.id.contacts_photo1)
  	    	return new Integer(0);
  	    if (viewId == R.id.contacts_photo2)
  	    	return new Integer(1);
  	    if (viewId == R.id.contacts_photo3)
  	    	return new Integer(2);
  	    if (viewId == R.id.contacts_photo4)
  	    	return new Integer(3);
  	    if (viewId == R.id.contacts_photo5)
  	    	return new Integer(4);
  	    if (viewId == R.id.contacts_photo6)
  	    	return new Integer(5);
  	    if (viewId == R.id.contacts_photo7)
  	    	return new Integer(6);
  	    if (viewId == R.id.contacts_photo8)
  	    	return new Integer(7);
  	    if (viewId == R.id.contacts_photo9)
  	    	return new Integer(8);
  	    if (viewId == R.id.contacts_photo10)
  	    	return new Integer(9);
  	    if (viewId == R.id.contacts_photo11)
  	    	return new Integer(10);
  	    if (viewId == R.id.contacts_photo12)
  	    	return new Integer(11);
  	    return new Integer(0);
    }
  
	/**
	 * Resets every active slot to the empty placeholder and wires up the click and context-menu
	 * handlers. Stored favorites are drawn afterwards in onResume, which runs later in the
	 * fragment lifecycle.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			ImageView contactButton = (ImageView) getView().findViewById(R.id.contacts_photo1);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo2);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo3);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo4);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo5);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo6);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo7);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo8);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			
			contactButton = (ImageView) getView().findViewById(R.id.contacts_photo9);
			contactButton.setImageResource(R.drawable.favorite_add2_dark);
			contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);

			// On small screens the slots at indices 9 to 11 get no placeholder, no click listener
			// and no context menu, so only nine slots respond there.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				
			}
			else
			{
				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo10);
				contactButton.setImageResource(R.drawable.favorite_add2_dark);
				contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				
				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo11);
				contactButton.setImageResource(R.drawable.favorite_add2_dark);
				contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				
				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo12);
				contactButton.setImageResource(R.drawable.favorite_add2_dark);
				contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				
				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo10);
				contactButton.setOnClickListener(this);
				
				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo11);
				contactButton.setOnClickListener(this);

				contactButton = (ImageView) getView().findViewById(R.id.contacts_photo12);
				contactButton.setOnClickListener(this);
				
				// 	register context menu listener for buttons
				ImageView ipv10 = (ImageView) getView().findViewById(R.id.contacts_photo10);
				registerForContextMenu(ipv10);

				ImageView ipv11 = (ImageView) getView().findViewById(R.id.contacts_photo11);
				registerForContextMenu(ipv11);

				ImageView ipv12 = (ImageView) getView().findViewById(R.id.contacts_photo12);
				registerForContextMenu(ipv12);
			}

			ImageView ipv1 = (ImageView) getView().findViewById(R.id.contacts_photo1);
			ipv1.setOnClickListener(this);
			
			ImageView ipv2 = (ImageView) getView().findViewById(R.id.contacts_photo2);
			ipv2.setOnClickListener(this);
			
			ImageView ipv3 = (ImageView) getView().findViewById(R.id.contacts_photo3);
			ipv3.setOnClickListener(this);
			
			ImageView ipv4 = (ImageView) getView().findViewById(R.id.contacts_photo4);
			ipv4.setOnClickListener(this);
			
			ImageView ipv5 = (ImageView) getView().findViewById(R.id.contacts_photo5);
			ipv5.setOnClickListener(this);
			
			ImageView ipv6 = (ImageView) getView().findViewById(R.id.contacts_photo6);
			ipv6.setOnClickListener(this);
			
			ImageView ipv7 = (ImageView) getView().findViewById(R.id.contacts_photo7);
			ipv7.setOnClickListener(this);
			
			ImageView ipv8 = (ImageView) getView().findViewById(R.id.contacts_photo8);
			ipv8.setOnClickListener(this);
			
			ImageView ipv9 = (ImageView) getView().findViewById(R.id.contacts_photo9);
			ipv9.setOnClickListener(this);
			
		 	// register context menu listener for buttons
			registerForContextMenu(ipv1);

			registerForContextMenu(ipv2);

			registerForContextMenu(ipv3);

			registerForContextMenu(ipv4);

			registerForContextMenu(ipv5);

			registerForContextMenu(ipv6);

			registerForContextMenu(ipv7);

			registerForContextMenu(ipv8);

			registerForContextMenu(ipv9);
		}
		catch (Exception e)
		{
			// Any exception, such as a missing view, silently abandons the rest of the setup.
			// Views after the failing one are then left without listeners.
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		HashMap<Integer, ImageInfo> index;

		// The editor result carries nothing to store, so it skips the whole pick path.
		if (requestCode == EDIT_CONTACT)
		{
			return;
		}
		try
		{
			// The picked contact is written straight into this map, under the key in selectedSlot.
			index = SharedSettings.getInstance().getFavorites();
			
		    if (data == null)
		    {
		    	return;
		    }
	
		    Uri uri = data.getData();
	
		    if (uri == null)
		    {
		    	return;
		    }
	
		    Cursor cursor = null;
	
		    try
		    {
		        // Only the _ID column of the first row of the picked contact URI is read.
		        cursor = getSherlockActivity().getContentResolver().query(uri, new String[]{Contacts._ID}, null, null, null);
		
		        if (cursor != null && cursor.moveToFirst())
		        {
		            // The id is read both as an int, for the photo lookup, and as a string, used
		            // as the selection argument and stored as contactId.
		            int id = cursor.getInt(0);
		            String idStr = cursor.getString(0);
		            
		            ArrayList plist = new ArrayList();
		            ArrayList tlist = new ArrayList();
		            ImageInfo info = new ImageInfo();
		            
		    		Bitmap plainPhoto = loadContactPhoto(getSherlockActivity().getContentResolver(), id);
	
		    		// Uses the slot recorded by onClick before the picker was launched, so the
		    		// photo and labels land on the button that was tapped.
		    		int viewId = getPhotoViewId(selectedSlot.intValue());
		    		
		            ImageView contactButton = (ImageView) getView().findViewById(viewId);
		            
		            // One row per phone number. The display name is overwritten on each row, so
		            // the last row's name is the one kept.
		            Cursor phones = getSherlockActivity().getContentResolver().query(Phone.CONTENT_URI,null,
		          	      Phone.CONTACT_ID + " = ?", new String[] { idStr }, null);
		            while (phones.moveToNext())
		            {
		          	    String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
		          	    String dispname = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		          	    info.displayName = dispname;
		          	    int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
		          	    plist.add(number);
		          	    // The type label goes in at the same index as its number, keeping plist
		          	    // and tlist aligned.
		          	    tlist.add(PhoneType.getTypeLabel(type, getSherlockActivity()));
		            }

		            phones.close();
		        	
		    		// SIP addresses come from the generic Data table, filtered by contact id and
		    		// the SIP MIME type. Each gets the fixed label "sipuri:".
		    		String sipWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		    		String [] sipWhereParams = new String[]{idStr,
		                    "vnd.android.cursor.item/sip_address"};
		    		
		    		phones = getSherlockActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, sipWhere, sipWhereParams, null);
		    		
		            while (phones.moveToNext())
		            {
		          	  String sipAddress = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
		          	  plist.add(sipAddress);
		          	  tlist.add("sipuri:");
		            }		            

		            phones.close();	            
		            
		            // Example: a contact with one mobile number and one SIP address gives two
		            // entries, so the dialog opens and nothing is stored here. Exactly one entry
		            // is stored at once, and zero entries only shows the toast.
		            if (plist.size() > 0)
		            {
			            info.contactId = idStr;

			            // With several entries, pendingInfo holds the entry so far, which has
			            // contactId and displayName but no number yet.
			            pendingInfo = info;
			            
			            if (plist.size() > 1)
			            {
			            	showNumberPicker(plist, tlist);
			            }
			            else
			            {
			            	info.contactId = idStr;
			            	info.number = (String) plist.get(0);
			            	info.numberType = (String) tlist.get(0);

			            	// Labels are matched by their position within the button's parent. The
			            	// child at index 1 gets the number type and the child at index 2 the
			            	// name; other children, and any views that are not TextViews, are left
			            	// alone.
			            	ViewGroup ll = (ViewGroup) contactButton.getParent();
			            	int cc = ll.getChildCount();

			            	for (int i = 0; i < cc; i++)
			            	{
			            		View v = ll.getChildAt(i);
			            		if (v instanceof TextView)
			            		{
			            			if (i == 1)
				            			((TextView) v).setText(info.numberType);
			            			else if (i==2)
			            				((TextView) v).setText(info.displayName);
			            		}
			            	}

		            	    // Only the single-number branch stores the entry here.
		            	    index.put(selectedSlot, info);
			            }

			            // The slot image is updated in both branches, so it shows the contact's
			            // photo even while the number dialog is still open.
			            if (plainPhoto != null)
			            {
			        	    contactButton.setImageBitmap(makeRoundedBitmap(plainPhoto));
			                contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			            }
			            else
			            {
			            	contactButton.setImageResource(R.drawable.favorite_add2);
			                contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			            }
		            }
		            else
		            {
			    		// The contact has neither phone numbers nor SIP addresses, so the slot and
			    		// the map stay unchanged.
			    		Toast toastNotSpecified = Toast.makeText(getSherlockActivity(), "Contact has no numbers", Toast.LENGTH_SHORT);
			    		toastNotSpecified.setGravity(Gravity.CENTER, 0, 0);
			    		toastNotSpecified.show();
		            }
		        }
	    	}
	    	finally 
	        {
		        // The contact cursor is closed here whether the block finishes normally or throws.
		        if (cursor != null)
		        {
		            cursor.close();
		        }
	        }
	    }
		catch (Exception e)
		{
			// Any failure, including a null selectedSlot or a missing view, drops the pick without
			// telling the user.
			return;
		}
	}

	/**
	 * Calls a stored favorite, or picks a contact for an empty slot.
	 */
	@Override
	public void onClick(View view)
	{
		
		try
		{
		
			// Recorded before branching so that onActivityResult knows which slot a picked contact
			// belongs to.
			selectedSlot = getSlotForViewId(view.getId());
	
			final SharedSettings settings = SharedSettings.getInstance();
	        Profile profile = settings.getActiveProfile();
			HashMap<Integer, ImageInfo> index = settings.getFavorites();
			
			// A slot counts as filled only when its key exists with a non-null value. Removal
			// stores null instead of deleting the key, so both cases must be checked.
			if (index.containsKey(selectedSlot) && index.get(selectedSlot) != null)
			{
				// With no active profile, no call is attempted and a toast is shown instead.
				if (profile != null)
				{
					// set the lock to prevent call spam from this button for 3 secs
					if (callInProgress)
					{
						// Taps while the lock is set are ignored.
						return;
					}
	
					callInProgress = true;  // lock out additional calls - expire in 3 seconds in case of failure
	
					// Posted on the fragment's handler, so the reset runs 3000 ms later even if
					// the call never starts.
					handler.postDelayed(new CallLockReset(this), 3000);
					
					ImageInfo info = index.get(selectedSlot);
	
					// default call
	
					dialedNumber = info.number;
					callType = "Call";
					
					// With the singletouch preference set, the call is placed directly; otherwise
					// FavoriteListActivity is opened with the number.
					if (settings.getUserPrefs().singletouch)
					{
						// An empty stored number returns here, but callInProgress stays set until
						// the delayed reset runs.
						if (dialedNumber.length() == 0)
						{
							return;
						}
						else
						{
							// contactId is parsed as an int. A non-numeric value throws, the outer
							// catch swallows it, and no call is placed.
							MakeCall.placeCall(info.displayName, info.numberType, Integer.parseInt(info.contactId), dialedNumber, getSherlockActivity(), engine);
						}
					}
					else
	    			{
						final Intent intent = new Intent(getSherlockActivity(), FavoriteListActivity.class);
	
						// These static fields are filled before startActivity runs, alongside the
						// number and call type put in the intent extras.
						FavoriteListActivity.selectedType = info.numberType;
						FavoriteListActivity.selectedName = info.displayName;
						FavoriteListActivity.selectedContactId = Integer.parseInt(info.contactId);
						
						intent.putExtra("number", dialedNumber);
						intent.putExtra("calltype", "Call");
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
	    			}
				}
				else
				{
					Toast toastNotSpecified = Toast.makeText(getSherlockActivity(), "SIP Account required to make calls. Please ensure you have at least one active SIP account", Toast.LENGTH_SHORT);
		    		toastNotSpecified.setGravity(Gravity.CENTER, 0, 0);
		    		toastNotSpecified.show();
				}
			}
			else
			{
	            // The result of this pick arrives in onActivityResult, which uses selectedSlot to
	            // place it.
	            final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	            startActivityForResult(intent, pickRequestCode);
			}
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Item ids 0, 1 and 2 match the ones added in onCreateContextMenu. Each case reads the pressed
	 * view from the menu info's targetView, so the views must supply a ContextMenuHolder as their
	 * menu info.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final SharedSettings settings = SharedSettings.getInstance();
		ImageViewWithContextMenuInfo iinfo;
		
		switch (item.getItemId())
		{
	
			case 0:  // edit favorite
	
				ImageInfo info;
				
				// The target view is cast to ImageViewWithContextMenuInfo to get the id of the
				// pressed slot.
				iinfo = (ImageViewWithContextMenuInfo) ((ContextMenuHolder) item.getMenuInfo()).targetView;
	
				Integer selectedSlot = getSlotForViewId(iinfo.getId());
				
				HashMap<Integer, ImageInfo> index = settings.getFavorites();
	
				if (index.containsKey(selectedSlot) && index.get(selectedSlot) != null)
				{
					info = index.get(selectedSlot);
					
					if (info != null)
					{
				        // Rebuilds the same parallel number and label lists as the contact-pick
				        // path, this time from the stored contactId.
				        ArrayList plist = new ArrayList();
				        ArrayList tlist = new ArrayList();
	
			            Cursor phones = getSherlockActivity().getContentResolver().query(Phone.CONTENT_URI, null,
		          	      Phone.CONTACT_ID + " = ?", new String[] { info.contactId }, null);

		        	    while (phones.moveToNext())
		        	    {
		              	      String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
		              	      String dispname = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		              	      // The display name is refreshed on the stored entry itself while
		              	      // reading rows.
		              	      info.displayName = dispname;
		              	      int type = phones.getInt(phones.getColumnIndex(Phone.TYPE));
		              	      plist.add(number);
		              	      tlist.add(PhoneType.getTypeLabel(type, getSherlockActivity()));
		        	    }

			            phones.close();

		        		String sipWhere = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
		        		String [] sipWhereParams = new String[]{info.contactId,
		        				"vnd.android.cursor.item/sip_address"};
		        		
		        		phones = getSherlockActivity().getContentResolver().query(Data.CONTENT_URI,null, sipWhere, sipWhereParams, null);
		        		
			            while (phones.moveToNext())
			            {
			          	  String sipAddress = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
			          	  plist.add(sipAddress);
			          	  tlist.add("sipuri:");
			            }		            

			            phones.close();				        
	
				        // launch the number picker
	
						this.selectedSlot = selectedSlot;
				        // The stored entry itself becomes pendingInfo, and the selectedSlot field
				        // is set just above; the local variable of the same name shadows the
				        // field. The dialog opens even when only one entry, or none, is found.
				        pendingInfo = info;
				        showNumberPicker(plist, tlist);				
					}
				}

				return true;
	
			case 1:  // remove favorite
	
				iinfo = (ImageViewWithContextMenuInfo) ((ContextMenuHolder) item.getMenuInfo()).targetView;
	
				// Both the local variable and the field are set to the pressed slot.
				selectedSlot = getSlotForViewId(iinfo.getId());
				this.selectedSlot = selectedSlot;
				
				index = settings.getFavorites();
	
				if (index.containsKey(selectedSlot) && index.get(selectedSlot) != null)
				{
					ImageInfo removedInfo = index.get(selectedSlot);
					
					if (removedInfo != null)
					{
						// Puts back the empty-slot placeholder and blanks the two labels, using
						// the same child positions as when the favorite was drawn.
						iinfo.setImageResource(R.drawable.favorite_add2_dark);
					    iinfo.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
					    
					    ViewGroup ll = (ViewGroup) iinfo.getParent();
			            int cc = ll.getChildCount();

			            for (int i = 0; i < cc; i++)
			            {
			            	View v = ll.getChildAt(i);
			            	if (v instanceof TextView)
			            	{
			            		if (i == 1)
			            			((TextView) v).setText("");
			            		else if (i==2)
			            			((TextView) v).setText("");
			            	}
			            }
	
						// Stores null instead of removing the key. onClick then treats the slot as
						// empty, and onResume skips it.
						index.put(selectedSlot, null);
					}
				}

				return true;
	
			case 2:  // edit contact
				
				// Created with the base contacts URI; its data is replaced with the specific
				// contact URI below before it is started.
				final Intent intent2 = new Intent(Intent.ACTION_EDIT, Contacts.CONTENT_URI);
	
				iinfo = (ImageViewWithContextMenuInfo) ((ContextMenuHolder) item.getMenuInfo()).targetView;
	
				selectedSlot = getSlotForViewId(iinfo.getId());
				this.selectedSlot = selectedSlot;
				
				index = settings.getFavorites();
	
				if (index.containsKey(selectedSlot) && index.get(selectedSlot) != null)
				{
					info = index.get(selectedSlot);
					
					if (info != null)
					{
					    // The stored contactId string is appended as the last path segment to
					    // address that one contact.
					    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, info.contactId);
	
			            intent2.setData(contactUri);
	
				        // EDIT_CONTACT makes onActivityResult ignore the editor's result.
				        startActivityForResult(intent2, EDIT_CONTACT);
					}
				}

				return true;

			default:

				// Ids other than 0 to 2 are passed on to the superclass.
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The ids 0, 1 and 2 given here are the ones onContextItemSelected switches on.
		menu.add(0, 0, 0, getResources().getString(R.string.editfavorite));
		menu.add(0, 1, 0, getResources().getString(R.string.removefavorite));
		menu.add(0, 2, 0, getResources().getString(R.string.editcontact));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the options menu resource.
		inflater.inflate(R.menu.optionsmenu, menu);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.favorites, container, false);
		// Without this call, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		// Opens CallScreen with the "dial" extra set to false.
		if (itemId == R.id.back_to_call)
		{
			Intent intent = new Intent(getSherlockActivity(), CallScreen.class);
			intent.putExtra("dial", false);
	        getSherlockActivity().startActivity(intent);
			result = true;
		}
		else if (itemId == R.id.help_menu)
		{
			// When the whitelabel string is "No", the built-in Help activity is opened. Otherwise
			// the target is the component named by the running package's name plus ".Help".
			if (getString(R.string.whitelabel).equals("No"))
			{
				 Intent help = new Intent(getSherlockActivity(), Help.class);
				 getSherlockActivity().startActivity(help);
			}
			else
			{
				 Intent wl_help = new Intent();
				 wl_help.setComponent(new ComponentName(getSherlockActivity().getPackageName(), getSherlockActivity().getPackageName() + ".Help"));
				 startActivity(wl_help);
			}
			result = true;
		}
		else if (itemId == R.id.exit_menu)
		{
			// Sends one ExitEvent per profile to the engine, then broadcasts the stop-app action.
			for (Profile p : SharedSettings.getInstance().getProfiles())
			{
				ExitEvent exitEvent = new ExitEvent(p.ProfileId);
				engine.sendEvent(exitEvent);
			}
			getSherlockActivity().sendBroadcast(new Intent("co.jalrizo.corelib.ACTION_STOP_APP"));
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// enable back to call button based on whether we have an active call going now
		
		try
		{
			// The back-to-call item is shown only when the engine is present and reports at least
			// one call info. Any exception leaves the menu as it was.
			if (engine != null)
			{
				if (engine.getCallControl().getCallInfos().size() > 0)
				{
					menu.findItem(R.id.back_to_call).setEnabled(true).setVisible(true);
				}
				else
				{
					menu.findItem(R.id.back_to_call).setEnabled(false).setVisible(false);
				}
			}				
		}
		catch (Exception e) {}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			// Redraws every stored favorite from the contacts provider each time the fragment
			// resumes, so edits made to contacts elsewhere show up here.
			HashMap<Integer, ImageInfo> index = SharedSettings.getInstance().getFavorites();

			Set<Integer> slots = index.keySet();
			
			// Storing null under an existing key inside this loop is not a structural change to
			// the HashMap, so iterating its key set does not throw.
			for (Integer slot : slots)
			{
				int viewId = getPhotoViewId(slot.intValue());
				
				ImageInfo info = index.get(slot);
				// Null entries are skipped and keep the placeholder set in onActivityCreated.
				if (info != null)
				{
		            Cursor phones = getSherlockActivity().getContentResolver().query(Phone.CONTENT_URI,null,
		          	      Phone.CONTACT_ID + " = ?", new String[] { info.contactId }, null);
		            
		            // get count of numbers/sip identities

		    		String sipWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		    		String [] sipWhereParams = new String[]{info.contactId,
		                    "vnd.android.cursor.item/sip_address"};
		    		
		    		Cursor sipphones = getSherlockActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, sipWhere, sipWhereParams, null);

					// slots whose contact no longer has any numbers or sip identities are cleared out
		            
		    		if (phones.getCount() > 0 || sipphones.getCount() > 0)
		    		{
						// contactId is parsed as an int for the photo lookup; a non-numeric id
						// throws, and the catch below ends the whole redraw.
						Bitmap plainPhoto = loadContactPhoto(getSherlockActivity().getContentResolver(), Integer.parseInt(info.contactId));
						
			            ImageView contactButton = (ImageView) getView().findViewById(viewId);				
			
	    				if (plainPhoto != null)
	    				{
	    				    Rect before = contactButton.getDrawable().getBounds();
	    			        contactButton.setImageBitmap(makeRoundedBitmap(plainPhoto));
	    			        contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);	    				    
	    				}
	    				else
	    				{
	    					Rect before = contactButton.getDrawable().getBounds();
	    	            	contactButton.setImageResource(R.drawable.favorite_add2);
	    	                contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
	    				}
	
	                    // Labels are filled by child position, the same as in onActivityResult:
	                    // index 1 gets the number type and index 2 the name.
	                    ViewGroup ll = (ViewGroup) contactButton.getParent();
	            	    int cc = ll.getChildCount();
	
	                    for (int i = 0; i < cc; i++)
	                    {
	                    	View v = ll.getChildAt(i);
	                	    
	                    	if (v instanceof TextView)
	                    	{
	                    		if (i == 1)
	                    			((TextView) v).setText(info.numberType);
	                    		else if (i==2)
	                    			((TextView) v).setText(info.displayName);
	                    	}
	                    }					
		    		}
		    		else
		    		{
		    			// The contact has no phone numbers and no SIP addresses, so the slot is
		    			// emptied in the map and reset on screen.
		    			index.put(slot, null);

			            ImageView contactButton = (ImageView) getView().findViewById(viewId);
		            	contactButton.setImageResource(R.drawable.favorite_add2_dark);
		                contactButton.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		                
				        ViewGroup ll = (ViewGroup) contactButton.getParent();
			            int cc = ll.getChildCount();

			            for (int i = 0; i < cc; i++)
			            {
			            	View v = ll.getChildAt(i);
			            	if (v instanceof TextView)
			            	{
			            		if (i == 1)
			            			((TextView) v).setText("");
			            		else if (i==2)
			            			((TextView) v).setText("");
			            	}
			            }
		    		}
		    		
		    		// Both cursors are closed only on this normal path; an exception above skips
		    		// these closes.
		    		if (phones != null)
		    			phones.close();
		    		
		    		if (sipphones != null)
		    			sipphones.close();
				}
			}
			
			// When the flag is set, both call-lock flags are cleared one second after the resume.
			if (callLockReleased == true)
			{
				// reset the call lock after a second
				final Handler initial = new Handler();
				initial.postDelayed(new Runnable() 
				{
				   public void run() 
				   {
					   Favorites.callLockReleased = false;
					   Favorites.callInProgress = false;								 
				   }
				}, 1000);
			}
		}
		catch (Exception e) {}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Binds through the application context with BIND_AUTO_CREATE; onStop unbinds through the
		// same context.
		Intent serviceIntent = new Intent(getSherlockActivity(), BackgroundEngine.class);
        getSherlockActivity().getApplicationContext().bindService(serviceIntent, engineConnection, Context.BIND_AUTO_CREATE);

		IntentFilter filter = new IntentFilter();
		// The END_CALL broadcast goes to endCallReceiver, which was created with this fragment.
		filter.addAction("co.jalrizo.corelib.action.END_CALL");
		getSherlockActivity().registerReceiver(endCallReceiver, filter);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		try {
			// Favorites are saved while the engine is still bound, before the unbind below.
			if (engine != null)
				engine.saveFavorites();
			
			if (engineBound)
			{
				getSherlockActivity().getApplicationContext().unbindService(engineConnection);
				engineBound = false;
			}

			// Exceptions here, for example from unregistering a receiver that was never
			// registered, are swallowed.
			getSherlockActivity().unregisterReceiver(endCallReceiver);
		} catch (Exception e) {}
	}
}
