/*
 * Runnable that, when run, sets the static ContactsActivity.contactsReady flag, which other
 * contacts screens can read, back to false.
 */
package co.jalrizo.corelib;

final class ContactClickResetTask implements Runnable
{
  final ContactItemClickListener listener;
  
  ContactClickResetTask(ContactItemClickListener l)
  {
    listener = l;
  }

  @Override
  public final void run()
  { 
    ContactsActivity.contactsReady = false;
  } 
}
