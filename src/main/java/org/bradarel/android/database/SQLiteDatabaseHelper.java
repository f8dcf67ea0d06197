package org.bradarel.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

/**
 * A helper class to open an existing database file and check its version.
 * 
 * @see SQLiteOpenHelper
 */
public class SQLiteDatabaseHelper {
	private static final String TAG = SQLiteDatabaseHelper.class
			.getSimpleName();

	/* the File to the database */
	private final File dbFile;

	private final SQLiteDatabase.CursorFactory factory;

	private final int version;

	private SQLiteDatabase database;

	private boolean isInitializing;

	/**
	 * Create a helper object to open and/or manage a database. This
	 * method always returns very quickly. The database is not actually
	 * opened until {@link #getWritableDatabase} or
	 * {@link #getReadableDatabase} is called.
	 * 
	 * @param dbpath
	 *            the pathname of the database file
	 * @param factory
	 *            the factory to use
	 * @param version
	 *            the database version. The version required by the application
	 */
	public SQLiteDatabaseHelper(String dbpath, SQLiteDatabase.CursorFactory factory,
			int version) {
		this.factory = factory;
		this.version = version;
		dbFile = new File(dbpath);
	}

	/**
	 * Open a database that will be used for reading and writing.
	 * The database is opened the first time, and will be the same instance
	 * returned in subsequent calls. there is only one instance of this database
	 * per SQLiteDatabaseHelper object.
	 * 
	 * If the database has been open in read-only mode with
	 * {@link #getReadableDatabase()} a close() is called on the previous
	 * instance. A database will be opened and set as active database.
	 * 
	 * @return a readable and writable database object
	 * @throws SQLiteException
	 *             if the database cannot be opened for writing, if it does
	 *             not exists on the filesystem or if its version is not the
	 *             required one
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		// A read-only instance does not satisfy this check, so it is reopened read-write below.
		if (database != null && database.isOpen() && !database.isReadOnly()) {
			return database; // The database is already open for business
		}

		// Guards against re-entry while opening. The flag is cleared in finally on every path.
		if (isInitializing) {
			throw new IllegalStateException(
					"getWritableDatabase called recursively");
		}

		boolean success = false;
		try {
			isInitializing = true;

			// OPEN_READWRITE opens the database without creating it, so a missing file would fail
			// anyway; checking first gives a clearer message.
			if (!dbFile.exists()) {
				throw new SQLiteException("Error while opening database: "
						+ "the file [" + dbFile.getPath() + "] does not exist");
			}
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), factory, SQLiteDatabase.OPEN_READWRITE);
			// the version can only be read once the database is open
			if (db.getVersion() != version) {
				throw new SQLiteException("The database in " + "["
						+ dbFile.getPath() + "] has version " + "["
						+ db.getVersion() + "] " + "while the version needed is "
						+ "[" + version + "]");
			}
			success = true;
			return db;
		} finally {
			isInitializing = false;
			// Only an opened, version-checked handle replaces the current one, after closing the
			// previous one, which may be read-only. A rejected handle is closed so it does not
			// stay open.
			if (success) {
				if (database != null) {
					try {
						database.close();
					} catch (Exception e) {
					}
				}
				database = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * Open a database. This will be the same object returned by
	 * {@link #getWritableDatabase} unless some problem, such as a full disk,
	 * requires the database to be opened read-only. In that case, a read-only
	 * database object will be returned. If the problem is fixed, a future call
	 * to {@link #getWritableDatabase} may succeed, in which case the read-only
	 * database object will be closed and the read/write object will be returned
	 * in the future. If a database has been already opened using method
	 * {@link #getWritableDatabase()}, the open database is returned (in this
	 * case a check of the database version is not done). A version mismatch of
	 * a database opened read-only is only logged.
	 * 
	 * @return a database object valid until {@link #getWritableDatabase} or
	 *         {@link #close} is called.
	 * @throws SQLiteException
	 *             if the database cannot be opened, e.g. if it does not exist
	 *             on the filesystem.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open instance is returned, read-only or not, and its version is not checked again.
		if (database != null && database.isOpen()) {
			return database; // The database is already open for business
		}

		if (isInitializing) {
			throw new IllegalStateException(
					"getReadableDatabase called recursively");
		}

		// Read-write is tried first. Any SQLiteException, including a version mismatch, falls
		// through to the read-only attempt.
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			Log.w(TAG, "Couldn't open " + dbFile.getPath()
					+ " for writing (will try read-only):", e);
		}

		SQLiteDatabase db = null;
		try {
			isInitializing = true;
			db = SQLiteDatabase.openDatabase(dbFile.getPath(), factory,
					SQLiteDatabase.OPEN_READONLY);
			// the version can only be read once the database is open
			if (db.getVersion() != version) {
				Log.w(TAG, "The database in [" + dbFile.getPath() + "] has version ["
								+ db.getVersion() + "] while the version needed is ["
								+ version + "]");
			}
			Log.i(TAG, "Opened " + dbFile.getPath() + " in read-only mode");
			database = db;
			return database;
		} finally {
			isInitializing = false;
			// db differs from database only when an exception came before the assignment; only
			// then is it closed here.
			if (db != null && db != database) {
				db.close();
			}
		}
	}

	/**
	 * Close any open database object.
	 */
	public synchronized void close() {
		// database is closed but not cleared, so later get calls find it closed and open it again.
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Doubles single quotes for SQL string literals and puts a backslash before %, which only acts
	 * in LIKE with ESCAPE '\'. Example: it's 50% becomes it''s 50\%.
	 */
	public static String escape(String string) {
		return string.replace("'", "''").replace("%", "\\%");
	}
}
