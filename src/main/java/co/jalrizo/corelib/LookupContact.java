package co.jalrizo.corelib;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Finds the contact that a caller's address belongs to.
 */
final class LookupContact {

	/**
	 * @return the contact whose number is the user part of the address, null if none
	 */
	static ContactInfo findContact(String address, String name) {
		String user = address.replace("sip:", "");
		if (user.contains("@")) {
			user = user.substring(0, user.indexOf('@'));
		}
		Cursor c = SessionTalkApp.getAppContext().getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(user)),
				new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI },
				null, null, null);
		ContactInfo info = null;
		// A null cursor, or no match, gives null. Only the first match is used, and the cursor is
		// closed either way.
		if (c != null) {
			if (c.moveToFirst()) {
				info = new ContactInfo();
				info.contactId = c.getString(0);
				info.displayName = c.getString(1);
				info.imageUri = c.getString(2);
			}
			c.close();
		}
		return info;
	}
}
