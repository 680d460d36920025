/*
 * Defines the aquariums table's name, columns and create statement, and turns a cursor row into an
 * Aquarium whose start date is read from a stored millisecond value.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.velsania.aqlog.domain.Aquarium;

import java.util.Date;

/**
 * Table for aquariums
 *
 */
public class AquariumTable implements BaseColumns{

	private static final String TAG = AquariumTable.class.getName();
	
	public static final String TABLE_NAME 			= "aquariums";
	public static final String FIELD_NAME			= "aquariumName";
	public static final String FIELD_STARTED_ON		= "startedOn";
	
	public static final String TABLE_DDL = "create table " + TABLE_NAME + " ("+
		_ID 							+ " long not null primary key, "+
		FIELD_NAME						+ " nvarchar(255) not null, "+
		FIELD_STARTED_ON				+ " long )";
	
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID  							, 
		FIELD_NAME						,
		FIELD_STARTED_ON
	};
	
	/**
	 * Needs a positioned cursor that includes all three columns; a null or empty cursor is logged
	 * as an error and gives null.
	 */
	public static Aquarium parseCursor(Cursor cursor) {
		Aquarium aquarium = null;
		
		if (cursor != null && cursor.getCount() != 0) {
			aquarium = new Aquarium();
			aquarium.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			aquarium.setAquariumName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
			// The stored long is always wrapped in a Date, so a parsed Aquarium never carries a
			// null start date, even when the column is NULL.
			aquarium.setStartedOn(new Date(cursor.getLong(cursor.getColumnIndex(FIELD_STARTED_ON))));
		} else {
			Log.e(TAG, "Cannot use cursor as it is null or empty.");
		}
		
		return aquarium;
	}
}
