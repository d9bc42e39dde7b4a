/*
 * Confirms or cancels deleting a contact from a dialog opened by a list's context menu. The
 * positive button reads the cursor row at the menu's position and treats its first column as the
 * contact id. It then deletes that contact through the content resolver and redraws the list. The
 * negative button only dismisses the dialog.
 */
package co.jalrizo.corelib;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

final class ContactDeleteListener implements DialogInterface.OnClickListener
{
  final ContactsActivity activity;
  private final AdapterView.AdapterContextMenuInfo info;
  
  ContactDeleteListener(ContactsActivity a, AdapterContextMenuInfo i )
  {
    this.activity = a;
    this.info     = i;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    switch (which)
    {
      case DialogInterface.BUTTON_NEGATIVE:
        dialog.dismiss();
        break;
        
      case DialogInterface.BUTTON_POSITIVE:
        // Delete the contact
        
        ListView lView = (ListView) info.targetView.getParent();
        
        Cursor c = (Cursor)lView.getItemAtPosition(info.position);
        
        String contactId = c.getString(0);
        
        // For example, the id "42" gives the Contacts content URI with "/42" appended.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        
        activity.getSherlockActivity().getContentResolver().delete(uri, null, null);
        
        activity.listView.invalidateViews();
        
        break;
        
    }
    
  }
}
