/*
 * Defines the actions table's name, columns and create statement, and turns a cursor row into an
 * Action, converting the integer deleted column to a boolean through IntBool.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.util.IntBool;

/**
 * Table for actions
 *
 */
public class ActionTable implements BaseColumns{

	private static final String TAG = ActionTable.class.getName();
	
	public static final String TABLE_NAME 			= "actions";
	public static final String FIELD_NAME			= "name";
	public static final String FIELD_DELETED		= "deleted";
	
	public static final String TABLE_DDL = "create table " + TABLE_NAME + " ("+
		_ID 							+ " long not null primary key, "+
		FIELD_NAME						+ " nvarchar(255) not null, "+
		FIELD_DELETED					+ " int not null)";
	
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID  							, 
		FIELD_NAME						,
		FIELD_DELETED
	};
	
	/**
	 * Reads the cursor's current row by column name, so the cursor must already be positioned and
	 * must include all three columns; a null or empty cursor is logged as an error and gives null.
	 */
	public static Action parseCursor(Cursor cursor) {
		Action action = null;
		
		if (cursor != null && cursor.getCount()!=0) {
			action = new Action();
			action.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			action.setActionName(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
			action.setDeleted(IntBool.isTrue(cursor.getInt(cursor.getColumnIndex(FIELD_DELETED))));
		} else {
			Log.e(TAG, "Cannot use cursor as it is null or empty.");
		}
		
		return action;
	}
}
