/*
 * Maps the cursor's current row to one T for SQLiteTemplate's query methods.
 */
package com.velsania.aqlog.db;

import android.database.Cursor;

public interface RowMapper<T> {

	T mapRow(Cursor cursor, int rowNum);
	
}
