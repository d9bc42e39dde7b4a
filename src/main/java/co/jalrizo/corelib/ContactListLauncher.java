/*
 * Runnable that opens ContactListActivity with the currently selected contacts and their types,
 * then clears the static pending-load flag.
 */
package co.jalrizo.corelib;

import android.content.Intent;

final class ContactListLauncher implements Runnable
{
  final ContactsActivity activity;
  
  ContactListLauncher(ContactsActivity a)
  {
    this.activity = a;
  }

  
  @Override
  public final void run()
  {
    // Both extras read the static selections when run executes, not when the task was created.
    Intent intent = new Intent(activity.getSherlockActivity(), ContactListActivity.class);
    intent.putExtra("number", ContactsActivity.selectedContacts);
    intent.putExtra("type", ContactsActivity.selectedTypes);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);

    // Cleared only after startActivity returns, so the flag stays set until the launch has been
    // requested.
    ContactsActivity.contactsLoadPending = false;
  }
}
