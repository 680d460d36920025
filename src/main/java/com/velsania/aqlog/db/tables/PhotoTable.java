/*
 * Defines the photo table's name, columns and create statement, and turns a cursor row into a
 * Photo. PhotoDAO's row mapper calls parseCursor for every query, including its raw join, which
 * selects p.* and so returns these same column names.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.velsania.aqlog.domain.Photo;

import java.util.Date;

/**
 * Table for photos
 * 
 */
public class PhotoTable implements BaseColumns {

	private static final String TAG = PhotoTable.class.getName();
	
	public static final String TABLE_NAME = "phototable";
	public static final String FIELD_LOG_ENTRY_ID = "logEntryId";
	public static final String FIELD_DATE_ADDED = "dateAdded";
	public static final String FIELD_INITIAL_PATH = "initialPath";
	public static final String FIELD_LOCAL_NAME = "localName";	

	/**
	 * The create statement orders the columns differently from TABLE_COLUMNS; parseCursor looks
	 * columns up by name, so the order does not matter to it. logEntryId is required, while
	 * localName and dateAdded may be NULL.
	 */
	public static final String TABLE_DDL = "create table "
			+ TABLE_NAME
			+ " ("
			+ _ID
			+ " long not null primary key, "
			+ FIELD_INITIAL_PATH
			+ " nvarchar(255) not null, "
			+ FIELD_LOCAL_NAME
			+ " nvarchar(255), "
			+ FIELD_LOG_ENTRY_ID
			+ " long not null,"
			+ FIELD_DATE_ADDED
			+ " long )";
	
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID		  							, 
		FIELD_LOG_ENTRY_ID					, 
		FIELD_DATE_ADDED					,
		FIELD_INITIAL_PATH					,	
		FIELD_LOCAL_NAME				
	};

	/**
	 * Needs a positioned cursor that includes all five columns; a null or empty cursor gives null
	 * and, unlike the other table classes, is logged at debug level.
	 */
	public static Photo parseCursor(Cursor cursor) {
		Photo photo = null;
		if (cursor != null && cursor.getCount() != 0) {
			photo = new Photo();
			photo.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			photo.setInitialPath(cursor.getString(cursor
					.getColumnIndex(FIELD_INITIAL_PATH)));
			photo.setLocalName(cursor.getString(cursor
					.getColumnIndex(FIELD_LOCAL_NAME)));
			// dateAdded is always wrapped in a Date, so a parsed photo never carries a null date,
			// even when the column is NULL.
			photo.setDateAdded(new Date(cursor.getLong(cursor
					.getColumnIndex(FIELD_DATE_ADDED))));
			photo.setLogEntryId(cursor.getLong(cursor
					.getColumnIndex(FIELD_LOG_ENTRY_ID)));

		} else {
			Log.d(TAG, "Cannot use cursor as it is null or empty.");
		}

		return photo;
	}
}
