package co.jalrizo.corelib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ingroup common
 *
 */
public final class SettingsStore {

	/**
	 * All settings live in one row keyed by rowId. Each column holds a Java-serialized object as a
	 * blob. db is null until openWritableDatabase or openReadableDatabase runs, so one of them
	 * must be called before any other method.
	 */
	private DBHelper helper;
	private SQLiteDatabase db;
	private String tableName = "Settings";
	private String sipColumn = "SipColumn";
	private String recentsColumn = "RecentsColumn";
	private String favoritesColumn = "FavoritesColumn";
	private String preferencesColumn = "PreferencesColumn";
	private final long rowId = 39574319;
	
	/**
	 * Appending rowId gives "id=39574319", the filter the save methods use.
	 */
	String whereClause = "id=";
	
	/**
	 * Constructor
	 * 
	 * @param context The Context within which to work
	 */
	public SettingsStore(final Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Serialize
	 * 
	 * @param o The Object to be serialized
	 * @return The serialized object in byte array, null if failed
	 */
	private static byte[] serialize(final Serializable o) {
		// Returns null if the write fails. The bytes are taken after close, which flushes the
		// object stream, and close errors are ignored.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
		} catch (IOException e) {
			return null;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {

				}
			}
		}

		return bos.toByteArray();
	}

	/**
	 * Delete all rows from the Database
	 */
	private void clearRows() {
		db.delete(tableName, null, null);
	}

	/**
	 * Open a writable DB and store a reference to it
	 */
	public void openWritableDatabase() {
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Open a readable DB
	 */
	public void openReadableDatabase() {
		db = helper.getReadableDatabase();
	}
	
	/**
	 * Close the database
	 */
	public void close() {
		// Closing the helper also closes the database it opened.
		helper.close();
	}

	/**
	 * Deserialize
	 * @param b The byte array to deserialize
	 * @return The deserialized object
	 */
	private static Object deserialize(final byte[] b) {
		// Any failure, such as a missing class or bad data, prints the trace and returns null.
		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		ObjectInputStream ois = null;
		Object result = null;
		try {
			ois = new ObjectInputStream(bais);
			result = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Throwable ew) {
				}
			}
		}

		return result;
	}

	/** 
	 * Insert a row if necessary, and initialize all settings contained be 
	 * blank sets
	 */
	public void initRow() {
		Cursor cursor;

		try {
			cursor = db.query(tableName, new String[] { "id" }, "id=rowId",
					null, null, null, null);
			boolean createRow = false;

			if (cursor != null) {
				cursor.moveToFirst();

				// The row is rebuilt unless the query returns exactly one row whose id equals
				// rowId. Otherwise the method returns and leaves the row as it is.
				if (cursor.getCount() != 1) {
					createRow = true;
				}

				if (cursor.getCount() == 1
						&& cursor.getInt(0) != rowId) {
					createRow = true;
				}
				cursor.close();

				if (createRow) {
					// Deleting every row first means the table ends up holding only the single new
					// row.
					clearRows();
				} else {
					return;
				}

				// The new row starts with an empty list for SIP accounts and recents, an empty map
				// for favorites, and default UserPrefsSettings.
				ContentValues values = new ContentValues();
				ArrayList sip = new ArrayList ();
				HashMap fav = new HashMap();
				ArrayList recent = new ArrayList ();				
				UserPrefsSettings prefs = new UserPrefsSettings();

				
				values.put("id", rowId);
				values.put(sipColumn, serialize(sip));
				values.put(recentsColumn, serialize(recent));
				values.put(favoritesColumn, serialize(fav));
				values.put(preferencesColumn, serialize(prefs));
				db.insert(tableName, null, values);
			}
		} catch (Exception err) {
			// If anything fails, the table is wiped and the row is inserted with 0 in every column
			// instead of serialized data.
			err.printStackTrace();
			clearRows();
			ContentValues values = new ContentValues();
			values.put("id", rowId);
			values.put(sipColumn, 0);
			values.put(recentsColumn, 0);
			values.put(favoritesColumn, 0);
			values.put(preferencesColumn, 0);
			db.insert(tableName, null, values);
		}
	}

	/**
	 * Save the Array List of sip accounts
	 * 
	 * @param accounts The sip accounts array list
	 */
	public void saveSip(final Serializable accounts) {
		try {
			// The change commits only when exactly one row was updated; otherwise endTransaction
			// rolls it back. Exceptions are swallowed, so the caller gets no sign of failure.
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put(sipColumn, serialize(accounts));
			final long result = db.update(tableName, cv, whereClause + rowId, null);
			if (result == 1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception err) {

		} finally {
			try {
				db.endTransaction();
			} catch (Exception err) {

			}
		}
	}
	
	/**
	 * Retrieve the Array List of sip accounts
	 * 
	 * @return The loaded sip accounts, null if not possible
	 */
	public Object loadSip() {
		Cursor cursor;

		// Column 0 is id and column 1 is the requested blob, read from the first row.
		cursor = db.query(tableName, new String[] { "id", sipColumn }, "id=rowId",
				null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		byte[] sipb = cursor.getBlob(1);
		cursor.close();
		Object obj = deserialize(sipb);
		return obj;
	}
	
	/**
	 * Save the recents array list
	 * 
	 * @param recent The recents array list
	 * @return Always -1
	 */
	public long saveRecents(final Serializable recent) {
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();

			
			cv.put(recentsColumn, serialize(recent));
			final long result = db.update(tableName, cv, whereClause + rowId, null);
			if (result == 1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception err) {

		} finally {
			try {
				db.endTransaction();
			} catch (Exception err) {

			}
		}
		return -1;
	}
	
	/**
	 * Load the recents array list
	 * 
	 * @return The loaded recents array list, null if not possible
	 */
	public Object loadRecents() {
		Cursor cursor;

		cursor = db.query(tableName, new String[] { "id", recentsColumn }, "id=rowId",
				null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		byte[] recentsb = cursor.getBlob(1);
		cursor.close();
		Object obj = deserialize(recentsb);
		return obj;
	}

	/**
	 * Save the favorites array list
	 * 
	 * @param fav The favorites array list
	 * @return Always -1
	 */
	public long saveFavorites(final Serializable fav) {
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();


			cv.put(favoritesColumn, serialize(fav));
			final long result = db.update(tableName, cv, whereClause + rowId, null);
			if (result == 1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception err) {

		} finally {
			try {
				db.endTransaction();
			} catch (Exception err) {

			}
		}
		return -1;
	}
	
	/**
	 * Load the favorites array list
	 * 
	 * @return The loaded favorites array list, null if failed
	 */
	public Object loadFavorites() {
		Cursor cursor;

		cursor = db.query(tableName, new String[] { "id", favoritesColumn },
				"id=rowId", null, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		byte[] favb = cursor.getBlob(1);
		cursor.close();
		Object obj = deserialize(favb);
		return obj;
	}

	/**
	 * Save the preferences object
	 * 
	 * @param prefs The preferences object
	 * @return Always -1
	 */
	public long savePreferences(final Serializable prefs) {
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();


			cv.put(preferencesColumn, serialize(prefs));
			final long result = db.update(tableName, cv, whereClause + rowId, null);
			if (result == 1) {
				db.setTransactionSuccessful();
			}
		} catch (Exception err) {

		} finally {
			try {
				db.endTransaction();
			} catch (Exception err) {

			}
		}
		return -1;
	}
	
	/**
	 * Load the preferences object
	 * 
	 * @return The loaded preferences object
	 */
	public Object loadPreferences() {
		Cursor cursor;

		cursor = db.query(tableName,
				new String[] { "id", preferencesColumn }, "id=rowId", null,
				null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}

		byte[] prefsb = cursor.getBlob(1);
		cursor.close();
		Object obj = deserialize(prefsb);
		return obj;
	}

}
