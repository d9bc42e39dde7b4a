/*
 * Creates and versions a SQLite database file holding one Settings table, whose rows have an
 * integer primary key and four BLOB columns. The framework helper calls onCreate when the file is
 * first opened and onUpgrade when its stored version is below DATABASE_VERSION.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

        /**
         * Raising this number makes existing installs run onUpgrade, which deletes every stored
         * row.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "Settings.db";
        public static final String TABLE_NAME = "Settings";
        public static final String KEY_ID = "id";
        private static final String SIP_COLUMN = "SipColumn";
        private static final String RECENTS_COLUMN = "RecentsColumn";
        private static final String FAVORTES_COLUMN = "FavoritesColumn";
        private static final String PREF_COLUMN = "PreferencesColumn";

        private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," + SIP_COLUMN + " BLOB," + RECENTS_COLUMN + " BLOB," + FAVORTES_COLUMN + " BLOB," + PREF_COLUMN + " BLOB)";

             
        public DBHelper(Context context) 
        {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
                db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
                Log.w(DBHelper.class.getName(),
                                "Upgrading database from version " + oldVersion + " to "
                                                + newVersion + ", which will destroy all old data");
                // The drop must come first, since the CREATE TABLE statement has no IF NOT EXISTS
                // clause and would fail on an existing table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
        }
}
