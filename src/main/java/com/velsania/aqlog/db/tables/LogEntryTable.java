/*
 * Defines the log entries table's name, columns and create statement, and turns a cursor row into
 * a LogEntry, mapping the one-character type code back to a LogEntryType. The type, details and
 * action id columns are the ones the log entry view reads.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.velsania.aqlog.domain.LogEntry;

import java.util.Date;

/**
 * Table for log entries
 *
 */
public class LogEntryTable implements BaseColumns{

	private static final String TAG = LogEntryTable.class.getName();
	
	public static final String TABLE_NAME 			= "logentries";
	public static final String FIELD_LOG_DATE 		= "logDate";
	/**
	 * One-character type code; the view treats 'A' as an action entry.
	 */
	public static final String FIELD_LOG_TYPE		= "logType";
	public static final String FIELD_ACTION_ID		= "actionId";
	public static final String FIELD_ACTION_DETAILS	= "actionDetails";
	public static final String FIELD_AQUARIUM_ID	= "aquariumId";
	
	/**
	 * Only _id, type and details are not null; date, action id and aquarium id may be NULL.
	 */
	public static final String TABLE_DDL = "create table " + TABLE_NAME + " ("+
		_ID 							+ " long not null primary key, "+
		FIELD_LOG_DATE					+ " long, "+
		FIELD_LOG_TYPE					+ " nvarchar(1) not null, "+
		FIELD_ACTION_ID					+ " long, "+
		FIELD_ACTION_DETAILS			+ " nvarchar(1024) not null, "+
		FIELD_AQUARIUM_ID				+ " long )";
	
	public static final String[] TABLE_COLUMNS = new String[]{
		_ID  							, 
		FIELD_LOG_DATE					, 
		FIELD_LOG_TYPE					,
		FIELD_ACTION_ID					,	
		FIELD_ACTION_DETAILS			,
		FIELD_AQUARIUM_ID				
	};
	
	/**
	 * Needs a positioned cursor that includes all six columns; a null or empty cursor is logged as
	 * an error and gives null.
	 */
	public static LogEntry parseCursor(Cursor cursor) {
		LogEntry logEntry = null;
		
		if (cursor != null && cursor.getCount()!=0) {
			logEntry = new LogEntry();
			logEntry.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
			logEntry.setLogDate(new Date(cursor.getLong(cursor.getColumnIndex(FIELD_LOG_DATE))));
			logEntry.setLogType(LogEntry.LogEntryType.fromStringValue(cursor.getString(cursor.getColumnIndex(FIELD_LOG_TYPE))));
			// actionId is read with getLong even for entries whose actionId is NULL, so the field
			// is always set to some long.
			logEntry.setActionId(cursor.getLong(cursor.getColumnIndex(FIELD_ACTION_ID)));
			logEntry.setActionDetails(cursor.getString(cursor.getColumnIndex(FIELD_ACTION_DETAILS)));
			logEntry.setAquariumId(cursor.getLong(cursor.getColumnIndex(FIELD_AQUARIUM_ID)));
		} else {
			Log.e(TAG, "Cannot use cursor as it is null or empty.");
		}
		
		return logEntry;
	}
}
