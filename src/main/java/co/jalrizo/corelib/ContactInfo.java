package co.jalrizo.corelib;

public final class ContactInfo {
	String displayName; // contact name lookup
	String typeId; // type id to get the label
	String imageUri; // check to get image
}
