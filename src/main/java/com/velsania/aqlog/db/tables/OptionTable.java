/*
 * Defines the options table's name, columns and create statement, and turns a cursor row into an
 * Option holding a name and a string value.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.velsania.aqlog.domain.Option;

/**
 * Table for options
 *
 */
public class OptionTable implements BaseColumns{

	private static final String TAG = OptionTable.class.getName();
	
	public static final String TABLE_NAME 			= "options";
	public static final String FIELD_NAME			= "name";
	public static final String FIELD_VALUE			= "value";
	
	public static final String TABLE_DDL = "create table " + TABLE_NAME + " ("+
		_ID 							+ " long not null primary key, "+
		FIELD_NAME						+ " nvarchar(255) not null, "+
		FIELD_VALUE						+ " nvarchar(255))";
	
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID  							, 
		FIELD_NAME						,
		FIELD_VALUE
	};
	
	/**
	 * Needs a positioned cursor that includes all three columns; a null or empty cursor is logged
	 * as an error and gives null.
	 */
	public static Option parseCursor(Cursor cursor) {
		Option option = null;
		if (cursor != null && cursor.getCount()!=0) {
			option = new Option();
			option.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			option.setOptionName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
			option.setOptionValue(cursor.getString((cursor.getColumnIndex(FIELD_VALUE))));

		} else {
			Log.e(TAG, "Cannot use cursor as it is null or empty.");
		}
		
		return option;
	}
}
