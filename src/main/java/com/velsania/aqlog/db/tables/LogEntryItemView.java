/*
 * Declares a SQL view that lists each log entry with its aquarium id, details, date and, for
 * action entries, the action's name. parseCursor turns one view row into a LogEntryItem. The view
 * reads column names from LogEntryTable and ActionTable, so renaming those columns changes this
 * statement too.
 */
package com.velsania.aqlog.db.tables;

import android.database.Cursor;
import android.util.Log;

import com.velsania.aqlog.domain.LogEntryItem;

import java.util.Date;

/**
 * View for logentries and action details and name of actions executed 
 *
 */
public class LogEntryItemView {

	private static final String TAG = LogEntryItemView.class.getName();

	public static String VIEW_NAME 				= "v_logentriesitems";
	
	/**
	 * Unlike the table classes, _ID here is the alias logEntryId rather than the BaseColumns _id
	 * column.
	 */
	public static String _ID 					= "logEntryId";
	public static String FIELD_LOG_DATE			= "logDate";
	public static String FIELD_ACTION_DETAILS   = "actionDetails";
	public static String FIELD_ACTION_NAME 		= "actionName";
	public static String FIELD_AQUARIUM_ID 		= "aquariumId";
	
	
	/**
	 * The CASE looks up the action name through a correlated subquery on actionId only when the
	 * entry's type is 'A'; with no ELSE, other entries get NULL. Rows come ordered by aquarium id,
	 * then newest log date first.
	 */
	public static String VIEW_DDL = "CREATE VIEW IF NOT EXISTS " 
			+ VIEW_NAME 
			+ " AS SELECT "
			+ LogEntryTable.TABLE_NAME+"."+LogEntryTable._ID + " AS "+_ID+", "
			+ LogEntryTable.TABLE_NAME + "." + LogEntryTable.FIELD_AQUARIUM_ID + " AS "+ FIELD_AQUARIUM_ID + ", "
			+ "CASE WHEN "+LogEntryTable.TABLE_NAME+".logtype ='A' " //IF A
			+ "THEN (SELECT "+ActionTable.TABLE_NAME+"."+ActionTable.FIELD_NAME+" FROM "+ ActionTable.TABLE_NAME+ " " //EXECUTE
			+ "WHERE "+LogEntryTable.TABLE_NAME+"."+ LogEntryTable.FIELD_ACTION_ID+" = "+ActionTable.TABLE_NAME+"."+ ActionTable._ID+") " //EXECUTE
			+ "END AS "+FIELD_ACTION_NAME+", "
			+ LogEntryTable.TABLE_NAME+"."+LogEntryTable.FIELD_ACTION_DETAILS+" AS "+ FIELD_ACTION_DETAILS+ ", "
			+ LogEntryTable.TABLE_NAME+"."+LogEntryTable.FIELD_LOG_DATE+" as "+ FIELD_LOG_DATE
			+ " FROM " 
			+ LogEntryTable.TABLE_NAME
			+ " ORDER BY " 
			+ LogEntryTable.TABLE_NAME+"."+LogEntryTable.FIELD_AQUARIUM_ID+", "
			+ LogEntryTable.TABLE_NAME+"."+LogEntryTable.FIELD_LOG_DATE+" DESC";
	
	/**
	 * Fills the date, entry id, details and action name from the current row; aquarium id is
	 * exposed by the view but not read here, and the action name stays null for entries that are
	 * not of type 'A'.
	 */
	public static LogEntryItem parseCursor(Cursor cursor) {
		LogEntryItem logEntryItem = null;
		
		if (cursor != null && cursor.getCount()!=0) {
			logEntryItem = new LogEntryItem();
			
			logEntryItem.setLogDate(new Date(cursor.getLong(cursor.getColumnIndex(FIELD_LOG_DATE))));
			logEntryItem.setLogEntryId(cursor.getLong(cursor.getColumnIndex(_ID)));
			logEntryItem.setActionDetails(cursor.getString(cursor.getColumnIndex(FIELD_ACTION_DETAILS)));
			logEntryItem.setActionName(cursor.getString(cursor.getColumnIndex(FIELD_ACTION_NAME)));
		} else {
			Log.e(TAG, "Cannot use cursor as it is null or empty.");
		}
		
		return logEntryItem;
	}
}
