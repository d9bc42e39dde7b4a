package co.jalrizo.corelib;

import java.io.Serializable;

/**
 * The contact number kept in a favourites slot.
 */
public class ImageInfo implements Serializable {

	static final long serialVersionUID = -2260915372416487103L;

	String displayName;
	String contactId;
	String number;
	String numberType;
}
