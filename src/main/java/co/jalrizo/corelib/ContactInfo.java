package co.jalrizo.corelib;

public final class ContactInfo {
	/**
	 * Lookup result. IdleCallState checks every field for null before use.
	 */
	String displayName; // contact name lookup
	String contactId; // contact id to get the photo
	String imageUri; // check to get image
}
