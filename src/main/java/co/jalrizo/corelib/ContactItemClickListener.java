/*
 * Opens a contact's number picker when a contact row is tapped. It needs an active SIP profile,
 * and it ignores further taps while a static flag is set, posting a task to run three seconds
 * later. It builds two parallel lists, numbers and their labels, from the active profile names,
 * the contact's phone numbers and its SIP addresses. It stores both lists in static fields of
 * ContactsActivity, hides the keyboard and starts ContactListActivity with both lists as extras.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

final class ContactItemClickListener implements AdapterView.OnItemClickListener
{
  final ContactsActivity activity;
  
  ContactItemClickListener(ContactsActivity a)
  {
    this.activity = a;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onItemClick(AdapterView<?> adapter, View view, int index, long id)
  {
    String id_sel_sipaddr;
    Cursor phone_cursor;
    Cursor sipaddr_cursor;
    SharedSettings settings = SharedSettings.getInstance();
    
    // Without an active profile no call can be placed, so a centred toast is shown and nothing is
    // queried.
    if(settings.getActiveProfile() == null)
    {
      Toast toast = Toast.makeText(activity.getSherlockActivity(), "SIP Account required to make calls. Please ensure you have at least one active SIP account", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    } 
    
    // While the flag is set, repeated taps return at once; the flag is set here and a delayed task
    // is posted for 3000 ms later.
    if (ContactsActivity.contactsReady)
    {
      return;
    }
    
    ContactsActivity.contactsReady = true;
    activity.handler.postDelayed(new ContactClickResetTask(this), 3000);
    
    
    try {
      ArrayList<String> phoneNumbers = new ArrayList<String>();
      ArrayList<String> phoneNumberTypes = new ArrayList<String>();
      ContactViewHolder holder = (ContactViewHolder)view.getTag();
      TextView v = holder.nameText;
      
      
      // Both lists start with one entry per active profile, using the account name as both number
      // and label, so the indexes of phoneNumbers and phoneNumberTypes stay aligned.
      for(Profile p: settings.getProfiles())
      {
        if(p.active == true)
        {
          phoneNumbers.add(p.AccountName);
          phoneNumberTypes.add(p.AccountName);
        }
        
      }
      
      
      // Get all phone numbers of the contact.
      Cursor c = (Cursor)adapter.getItemAtPosition(index);
      // Column 0 of the adapter's row serves as the contact id in both queries below, and again
      // when it is parsed into ContactListActivity.contactId.
      String name    = c.getString(0);
      String hasPhone  = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
      
      // HAS_PHONE_NUMBER is read as text, so it is parsed; a value of zero skips the phone query.
      if (Integer.parseInt(hasPhone) > 0) 
      {

        // Query and loop for every phone number of the contact
        phone_cursor = activity.getSherlockActivity().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] { name }, null);

        while (phone_cursor.moveToNext()) 
        {
          String phoneNumber = phone_cursor.getString(phone_cursor.getColumnIndex(Phone.NUMBER));
          int phoneType = phone_cursor.getInt(phone_cursor.getColumnIndex(Phone.TYPE));
          
          phoneNumbers.add(phoneNumber);
          
          phoneNumberTypes.add(PhoneType.getTypeLabel(phoneType,activity.getSherlockActivity()));
        }

        phone_cursor.close();
      }
      
      //
      // Query SIP Addresses
      //
      
      id_sel_sipaddr =  ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
      
      String[] bindings = { name, SipAddress.CONTENT_ITEM_TYPE };
      
      sipaddr_cursor = activity.getSherlockActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
          id_sel_sipaddr, bindings, null);
      
      // SIP addresses are appended with the fixed label "sipuri:". For example, one active
      // profile, two phones and one SIP address give four entries in each list.
      while (sipaddr_cursor.moveToNext())
      {
        
        String sipAddr = sipaddr_cursor.getString(sipaddr_cursor.getColumnIndex(SipAddress.SIP_ADDRESS));
        
        phoneNumbers.add(sipAddr);
        
        phoneNumberTypes.add("sipuri:");
        
      }
      
      sipaddr_cursor.close(); 
      
      ContactsActivity.selectedContacts = phoneNumbers;
      ContactsActivity.selectedTypes    = phoneNumberTypes;
      
      
      
      InputMethodManager imm =  (InputMethodManager)activity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      
      if(activity.searchView != null)
      {
        imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
      }

      Intent intent = new Intent(activity.getSherlockActivity(), ContactListActivity.class);
      
      ContactListActivity.contactId   = Integer.parseInt(c.getString(0));
      // The name comes from the tapped row's view holder, not from the cursor.
      ContactListActivity.contactName = v.getText().toString();
      intent.putExtra("number", phoneNumbers);
      intent.putExtra("type", phoneNumberTypes);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      
      activity.startActivity(intent);
      activity.listView.invalidateViews();
      
      
    }
    catch (Exception e)
    {
      
    }
  }
}
