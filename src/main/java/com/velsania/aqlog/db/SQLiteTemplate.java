/*
 * Runs Query objects against the shared database, giving each a writable database for insert,
 * delete and update and a readable one for selects, then maps result rows through a RowMapper.
 */
package com.velsania.aqlog.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTemplate {

	private static final String TAG = "com.velsania.aqlog.db.SQLiteTemplate";
	
	public void insert(Query query) {
		query.setDb(AquariumLoggerDatabase.getDb(true));
		long lastRowId = query.insert();

		// Treats -1 as a failed insert and throws with the values that were attempted, so callers
		// never get a silent failure.
		if (lastRowId == -1) {
			throw new IllegalArgumentException("INSERT failed: " + query.getContentValues().toString());
		}
	}
	
	public boolean delete(Query query) {
		query.setDb(AquariumLoggerDatabase.getDb(true));
		int rowsAffected = query.delete();

		Log.d(TAG, (rowsAffected > 0 ? "[Success] " : "[Fail] ")
				+ "Delete " + query.toString());
		
		return rowsAffected > 0;
	}
	
	public <T> T queryForObject(Query query, RowMapper<T> rowMapper) {
		query.setDb(AquariumLoggerDatabase.getDb(false));
		Cursor cursor = query.select();
		// With no rows the cursor is not on a row and the mapper receives rowNum 0; otherwise it
		// sees the first row, with the total row count passed as rowNum.
		cursor.moveToFirst();
		T result = rowMapper.mapRow(cursor, cursor.getCount());
		cursor.close();

		return result;
	}
	
	public <T> List<T> queryForList(Query query, RowMapper<T> rowMapper) {
		List<T> resultList = new ArrayList<T>();

		Cursor cursor = queryForCursor(query);
		while (cursor.moveToNext()) {
			// rowNum is always passed as 1 here, not the row's position.
			resultList.add(rowMapper.mapRow(cursor, 1));
		}
		cursor.close();
		
		return resultList;
	}
	
	public <T> List<T> rawQueryForList(String query, String[] selectionArgs, RowMapper<T> rowMapper) {
		
	    Log.d(TAG, "raw query: " + query);
	    
	    List<T> resultList = new ArrayList<T>();
	    SQLiteDatabase mDb = AquariumLoggerDatabase.getDb(false);

        Cursor cursor = mDb.rawQuery(query, selectionArgs);
        while (cursor.moveToNext()) {
            resultList.add(rowMapper.mapRow(cursor, 1));
        }
        cursor.close();
        
        return resultList;
    }

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryForCursor(Query query) {
		query.setDb(AquariumLoggerDatabase.getDb(false));
		return query.select();
	}
	
	public int update(Query query) {
		query.setDb(AquariumLoggerDatabase.getDb(true));
		return query.update();
	}
	
}
