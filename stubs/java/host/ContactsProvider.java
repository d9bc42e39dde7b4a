/*
 * Serves contact queries from an in-memory SQLite database filled by add, addNumber and addSip
 * after install; query picks its SQL from the URI's path segments and wraps it with the caller's
 * projection, selection and sort.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts database, the host's provider for authority
 * com.android.contacts. Backed by SQLite, it serves the URIs and columns the app
 * queries: contacts (also filtered by name), one contact, its photo (none), phone
 * numbers, data rows such as SIP addresses, and the lookup of a number; contacts
 * are deleted through it. Tests and tries fill it with add() and addSip().
 */
public class ContactsProvider extends ContentProvider {

	/**
	 * starred, times_contacted and contact_presence are always 0 and photo_id null, and lookup is
	 * just the id, unlike the platform's provider, where these come from the contact.
	 */
	private static final String CONTACTS = "SELECT c._id AS _id, c.display_name AS display_name, 0 AS starred,"
			+ " 0 AS times_contacted, 0 AS contact_presence, NULL AS photo_id, c._id AS lookup,"
			+ " EXISTS (SELECT 1 FROM data WHERE contact_id = c._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE
			+ "') AS has_phone_number FROM contacts c";
	private static final String DATA = "SELECT d._id AS _id, d.contact_id AS contact_id, d.mimetype AS mimetype,"
			+ " d.data1 AS data1, d.data2 AS data2, c.display_name AS display_name"
			+ " FROM data d JOIN contacts c ON c._id = d.contact_id";

	private static ContactsProvider instance;
	private SQLiteDatabase db;

	/** Registers the provider with the app's host. */
	public static void install() {
		instance = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact with a phone number of a type; returns its id. */
	public static long add(String name, String number, int type) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		long id = instance.db.insert("contacts", null, contact);
		if (number != null) {
			addData(id, Phone.CONTENT_ITEM_TYPE, number, type);
		}
		return id;
	}

	/** Gives a contact another phone number. */
	public static void addNumber(long contact, String number, int type) {
		addData(contact, Phone.CONTENT_ITEM_TYPE, number, type);
	}

	/** Gives a contact a SIP address. */
	public static void addSip(long contact, String address) {
		addData(contact, SipAddress.CONTENT_ITEM_TYPE, address, 0);
	}

	private static void addData(long contact, String mimetype, String data1, int data2) {
		ContentValues row = new ContentValues();
		row.put("contact_id", contact);
		row.put("mimetype", mimetype);
		row.put("data1", data1);
		row.put("data2", data2);
		instance.db.insert("data", null, row);
		instance.getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
				+ " data2 INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> path = uri.getPathSegments();
		String sql;
		String where = selection;
		String[] whereArgs = args;
		if (path.get(0).equals("phone_lookup")) {
			sql = "SELECT _id, display_name, NULL AS photo_uri FROM (" + CONTACTS + ") WHERE _id IN"
					+ " (SELECT contact_id FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND data1 = ?)";
			where = null;
			whereArgs = new String[] { path.get(1) };
		} else if (path.get(0).equals("data")) {
			sql = DATA + (path.size() > 1 ? " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" : "");
		} else if (path.size() > 2 && path.get(2).equals("photo")) {
			return new MatrixCursor(new String[] { "data15" });
		} else if (path.size() > 1 && path.get(1).equals("filter")) {
			sql = CONTACTS + " WHERE c.display_name LIKE ?";
			whereArgs = concat(new String[] { "%" + path.get(2) + "%" }, args);
		} else if (path.size() > 1) {
			sql = CONTACTS + " WHERE c._id = " + ContentUris.parseId(uri);
		} else {
			sql = CONTACTS;
		}
		sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM (" + sql + ")";
		if (where != null) {
			sql += " WHERE " + where;
		}
		if (sort != null) {
			sql += " ORDER BY " + sort;
		}
		Cursor cursor = db.rawQuery(sql, whereArgs);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.Contacts.CONTENT_URI);
		return cursor;
	}

	private static String[] concat(String[] a, String[] b) {
		if (b == null) {
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		long id = ContentUris.parseId(uri);
		db.delete("data", "contact_id = " + id, null);
		int deleted = db.delete("contacts", "_id = " + id, null);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return deleted;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives a null type, where the platform's provider returns contact MIME types;
		// insert and update below store nothing and report null and 0.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
