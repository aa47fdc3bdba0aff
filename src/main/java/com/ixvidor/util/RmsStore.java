/*
 * Keeps byte-array records in per-name tables of one SQLite file, rms.db, under the directory set
 * by init, which must run before open or deleteStore. A side table, mingzhu_rms, lists each record
 * table a constructor has created, and deleteStore drops a table and removes its entry there. Each
 * instance holds its database open until close; once it is closed, or if it was opened with an
 * empty name, its methods do nothing and return -1 or null.
 */
package com.ixvidor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class RmsStore {

	private static String directory = null;
	private String tableName = null;
	private SQLiteDatabase database = null;
	
	private RmsStore(String tableName) {
		// A null or empty name leaves database null, which turns every instance method into a
		// no-op.
		if(tableName == null || tableName.length() <= 0) {
			return;
		} else {
			ensureDirectory();

			database = SQLiteDatabase.openOrCreateDatabase(directory +"/rms.db", null);
			this.tableName = tableName;
			
	    	
			// A query on a missing table throws, so the catch is the path that creates it.
			try {
				// check that the index table exists
				database.rawQuery("SELECT * FROM mingzhu_rms", null).close();
			} catch(Exception e) {
				database.execSQL("CREATE TABLE mingzhu_rms (name TEXT)");
			}
			try {
				// create the record table if it does not exist yet
				database.rawQuery( "SELECT * FROM "+ this.tableName, null).close();
			} catch(Exception e) {
				database.execSQL( "CREATE TABLE " +  this.tableName + " (" 
			                + "id INTEGER PRIMARY KEY"
			                + ",value COLLATE BINARY)" 
			                );
				// The name is recorded only when the table is created here, so reopening a store
				// adds no duplicate entry.
				database.execSQL("INSERT INTO mingzhu_rms(name) VALUES(?)", new Object[] { this.tableName });
			}
		}
	}
	
	public static RmsStore open(String name) {
		return new RmsStore(name);
	}

	public static void init(Context context) {
		File directory = context.getDir("databases", Context.MODE_PRIVATE);
		RmsStore.directory = directory.getAbsolutePath();
	}

	public static void deleteStore(String name) {
		ensureDirectory();

		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(directory +"/rms.db", null);

			// If the drop fails, the index delete is skipped and the error is swallowed.
			db.execSQL("DROP TABLE "+ name);
			db.execSQL("DELETE FROM mingzhu_rms WHERE name=?", new Object[] { name });
		} catch(Exception e) {

		} finally {
			if(db != null) {
				db.close();
			}
		}
	}

	private static void ensureDirectory() {
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdir();
		}
	}

	/**
	 * Adds a new record to the database
	 * 
	 * @param data
	 *            Bytes to add
	 * @param length
	 *            Number of bytes
	 * @return Record ID
	 */
	public final int addRecord(byte[] data, int length) {
		int id = -1;
		if(database != null && length > 0) {
			byte[] record = null;
			// Only the first length bytes are stored; when length equals the array size, the array
			// is used as it is.
			if(length == data.length) {
				record = data;
			} else {
				record = new byte[length];
				for(int i = 0 ; i < length ; i++) {
					record[i] = data[i];
				}
			}

			ContentValues values = new ContentValues();
			values.put("value", record);
			Cursor cursor = null;
			try {
				database.insert(tableName, null, values);

				// The returned id is the one in the last row this query yields; any exception
				// leaves it at -1.
				cursor = database.rawQuery( "SELECT * FROM "+ tableName, null);
				cursor.moveToLast();
				id = cursor.getInt(cursor.getColumnIndex("id"));
			} catch(Exception e) {

			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return id;
	}

	/**
	 * Closes the database
	 */
	public final void close() {
		// Clearing the field makes later calls return -1 or null instead of touching a closed
		// database.
		if(database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Returns the number of record in the database, return -1 if error occurs
	 */
	public final int getRecordCount() {
		int count = -1;
		if(database != null) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery( "SELECT * FROM "+ tableName, null);
				count = cursor.getCount();
			} catch(Exception e) {

			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}

	/**
	 * Replaces the value of the record with id 1.
	 */
	public final void overwriteRecord(byte[] data, int length) {
		if(database != null && data != null && length > 0) {
			ContentValues values = new ContentValues();
			values.put("value", data);

			// Only the row with id 1 changes, and nothing is written if that row is missing;
			// length only has to be positive, because the whole array is stored.
			database.update(tableName, values, "id="+ 1, null);
		}
	}

	/**
	 * Returns the value of the record with id 1, or null if there is none.
	 */
	public final byte[] readFirstRecord() {
		Cursor cursor = null;

		byte[] data = null;

		if(database != null) {
			try {
				cursor = database.rawQuery("SELECT * FROM "+ tableName +" WHERE id=1", null);
				if( cursor.moveToFirst() ) {
					data = cursor.getBlob(cursor.getColumnIndex("value"));
				}
			} catch(Exception e) {
				// A failed query, like a missing row, gives null.
				return null;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		return data;
	}
}
