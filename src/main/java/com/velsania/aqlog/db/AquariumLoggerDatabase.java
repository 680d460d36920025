/*
 * Keeps one process-wide handle on the app's SQLite database and defines its schema. getInstance
 * builds the shared open helper, and the static getDb then hands out readable or writable
 * databases from it, so getInstance must run before any getDb call. The helper creates all tables
 * and the log-entry view on first open, seeds the actions table from a string array resource, and
 * on a version change adds whatever tables or view the old version lacked. close releases the
 * helper, and the next getInstance builds a fresh one.
 */
package com.velsania.aqlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velsania.aqlog.R;
import com.velsania.aqlog.db.tables.LogEntryItemView;

public class AquariumLoggerDatabase {

	private static final String TAG = "com.velsania.aqlog.db.AquariumLoggerDatabase";

	private static AquariumLoggerDatabase instance = null;

	private static final String DATABASE_NAME = "aql_db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each new value
	 * needs a matching case in onUpgrade or nothing is changed.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Static so getDb can reach it without an instance; it is assigned only by the constructor and
	 * stays null until the first getInstance call.
	 */
	private static DatabaseHelper mOpenHelper = null;

	private AquariumLoggerDatabase(Context context) {
		mOpenHelper = new DatabaseHelper(context);
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; a context passed while an
	 * instance already exists is ignored.
	 */
	public static synchronized AquariumLoggerDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AquariumLoggerDatabase(context);
		}

		return instance;
	}

	public SQLiteOpenHelper getSQLiteOpenHelper() {
	    return mOpenHelper;
	}

	/**
	 * Returns a readable or writable database from the shared open helper.
	 * @param writable true for a writable database, false for a readable one
	 * @return the database
	 */
	public static SQLiteDatabase getDb(boolean writable) {
		return (writable) ? mOpenHelper.getWritableDatabase() : mOpenHelper.getReadableDatabase();
	}
	
	/**
	 * Closes the shared open helper and drops the singleton instance.
	 */
	public void close() {
		// Guarding on instance makes a second close do nothing; mOpenHelper itself stays assigned
		// until a later getInstance replaces it.
		if (instance != null) {
			mOpenHelper.close();
			instance = null;
		}
	}
	
	/**
	 * Deletes every row from the five tables but keeps the schema and version, so the seeded
	 * actions are removed too and onCreate will not run again to restore them.
	 */
	public void clearData() {
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL("DELETE FROM aquariums");
        db.execSQL("DELETE FROM actions");
        db.execSQL("DELETE FROM logentries");
        db.execSQL("DELETE FROM options");
        db.execSQL("DELETE FROM phototable");
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Held for onCreate, which reads the initial action names from its resources.
		 */
		private Context mContext;

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			mContext = context;
		}

		public DatabaseHelper(Context context) {
		    this(context, DATABASE_NAME, DATABASE_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null /* No Cursor Factory */, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		    // Runs only when no database exists yet and builds the full version 4 schema directly,
		    // so new installs never pass through onUpgrade.
		    Log.d(TAG, "Create Database.");
			String aquariumDdl = "create table aquariums ("
					+ "_id long not null primary key, "
					+ "aquariumName nvarchar(255) not null, "
					+ "startedOn long "
					+ ")";
			db.execSQL(aquariumDdl);

			String actionDdl = "create table actions ("
					+ "_id long not null primary key, "
					+ "name nvarchar(255) not null, "
					+ "deleted int not null"
					+ ")";
			db.execSQL(actionDdl);
			
			String logDdl = "create table logentries ("
					+ "_id long not null primary key, "
					+ "logDate long, "
					+ "logType nvarchar(1) not null, "
					+ "actionId long, "
					+ "actionDetails nvarchar(1024) not null, "
					+ "aquariumId long "
					+ ")";
			db.execSQL(logDdl);

			String preferencesDdl = "create table options ("
					+ "_id long not null primary key, "
					+ "name nvarchar(255) not null, "
					+ "value nvarchar(255)"
					+ ")";
			db.execSQL(preferencesDdl);
			
			// The view's DDL is kept in LogEntryItemView and reused by onUpgrade, so fresh and
			// upgraded databases get the same view.
			db.execSQL(LogEntryItemView.VIEW_DDL);
			
            String photoTableDdl = "create table phototable ("
                    + "_id long not null primary key, "
                    + "initialPath nvarchar(255) not null, "
                    + "localName nvarchar(255), "
                    + "logEntryId long not null,"  
                    + "dateAdded long "
                    + ")";
            db.execSQL(photoTableDdl);

			// Seeds actions in array order with ids from 0 upward, each marked not deleted; a
			// three-name array yields rows with _id 0, 1 and 2.
			String[] actionNames = mContext.getResources().getStringArray(R.array.initial_action_names);
			int i = 0;
			for (String action : actionNames) {
				ContentValues values = new ContentValues();
				values.put("_id", Integer.valueOf(i++));
				values.put("name", action);
				values.put("deleted", Boolean.valueOf(false));
				db.insert("actions", null, values);
			}
			
	           Log.d(TAG, "Create Database completed.");
		}
		
		@Override
		public synchronized void close() {
		    Log.d(TAG, "Close Database.");
		    super.close();
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
	           Log.d(TAG, "Open Database.");
		    super.onOpen(db);
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrade Database.");
            
            // Dispatches on the target version, then on the starting version, and each branch
            // creates what the starting version lacked: from 1 the options table, the view and,
            // for 4, phototable; from 2 the view and phototable; from 3 only phototable. For
            // example, going from 2 to 4 runs the oldVersion == 2 branch of case 4, creating the
            // view and then phototable.
            switch (newVersion) {
                case 2:
                    if (oldVersion == 1) {
                        String optionsDdl = "create table options ("
                                + "_id long not null primary key, "
                                + "name nvarchar(255) not null, "
                                + "value nvarchar(255)"
                                + ")";
                        db.execSQL(optionsDdl);
                    }
                    break;
                    
                case 3:
                    if (oldVersion == 1) {
                        String optionsDdl = "create table options ("
                                + "_id long not null primary key, "
                                + "name nvarchar(255) not null, "
                                + "value nvarchar(255)"
                                + ")";
                        db.execSQL(optionsDdl);
                        db.execSQL(LogEntryItemView.VIEW_DDL);
                    }
                    if (oldVersion == 2) {
                        db.execSQL(LogEntryItemView.VIEW_DDL);
                    }
                    
                    break;

                case 4:
                    if (oldVersion == 1) {
                        String optionsDdl = "create table options ("
                                + "_id long not null primary key, "
                                + "name nvarchar(255) not null, "
                                + "value nvarchar(255)"
                                + ")";
                        db.execSQL(optionsDdl);
                        db.execSQL(LogEntryItemView.VIEW_DDL);
                        String photoTableDdl = "create table phototable ("
                                + "_id long not null primary key, "
                                + "initialPath nvarchar(255) not null, "
                                + "localName nvarchar(255), "
                                + "logEntryId long not null,"
                                + "dateAdded long "
                                + ")";
                        db.execSQL(photoTableDdl);
                    }
                    if (oldVersion == 2) {
                        db.execSQL(LogEntryItemView.VIEW_DDL);
                        String photoTableDdl = "create table phototable ("
                                + "_id long not null primary key, "
                                + "initialPath nvarchar(255) not null, "
                                + "localName nvarchar(255), "
                                + "logEntryId long not null,"
                                + "dateAdded long "
                                + ")";
                        db.execSQL(photoTableDdl);
                    }
                    if (oldVersion == 3){
                        String photoTableDdl = "create table phototable ("
                                + "_id long not null primary key, "
                                + "initialPath nvarchar(255) not null, "
                                + "localName nvarchar(255), "
                                + "logEntryId long not null,"
                                + "dateAdded long "
                                + ")";
                        db.execSQL(photoTableDdl);
                    }
                    
                    break;
            }
        }
		
		/**
		 * Drops only the aquariums table; IF EXISTS keeps the statement from failing when that
		 * table is already gone.
		 */
		private void dropAllTables(SQLiteDatabase db) {
		    String dropStm = "DROP TABLE IF EXISTS aquariums";
	        db.execSQL(dropStm);
		}

	}

}
