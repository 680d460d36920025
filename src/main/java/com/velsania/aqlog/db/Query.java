/*
 * Collects table, columns, conditions, values, order and limit through chained calls, then runs
 * them against the SQLiteDatabase given by setDb, which has to be set before insert, update,
 * delete or select. Conditions only accumulate, so a reused Query keeps its earlier where clauses.
 */
package com.velsania.aqlog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small query builder over SQLiteDatabase. SQLiteTemplate sets the database before running the
 * query. Each where call adds a condition, joined with AND, and its arguments in order.
 */
public class Query {

	private SQLiteDatabase db;
	private String table;
	private String[] columns;
	private StringBuilder selection = new StringBuilder();
	private List<String> selectionArgs = new ArrayList<String>();
	private ContentValues contentValues;
	private String orderBy;
	private String limit;

	public Query setTable(String table) {
		this.table = table;
		return this;
	}

	/**
	 * A null columns array selects every column.
	 */
	public Query from(String table, String[] columns) {
		this.table = table;
		this.columns = columns;
		return this;
	}

	public Query from(String table) {
		return from(table, null);
	}

	public Query where(String condition, String... args) {
		if (selection.length() > 0) {
			selection.append(" AND ");
		}
		// Parentheses keep an OR inside one condition from spanning the AND: where("a=? OR b=?")
		// then where("c=?") gives (a=? OR b=?) AND (c=?).
		selection.append("(").append(condition).append(")");
		// Arguments are appended in call order, which matches the ? placeholders from left to
		// right.
		selectionArgs.addAll(Arrays.asList(args));
		return this;
	}

	public Query values(ContentValues contentValues) {
		this.contentValues = contentValues;
		return this;
	}

	public Query orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public Query limit(int limit) {
		// SQLiteDatabase.query takes the limit as text; if limit is never called it stays null and
		// no limit applies.
		this.limit = Integer.toString(limit);
		return this;
	}

	public void setDb(SQLiteDatabase db) {
		this.db = db;
	}

	public ContentValues getContentValues() {
		return contentValues;
	}

	public long insert() {
		// Uses only table and values, never the conditions; returns the new row id, or -1 on
		// error.
		return db.insert(table, null, contentValues);
	}

	public int update() {
		return db.update(table, contentValues, getSelection(), getSelectionArgs());
	}

	public int delete() {
		return db.delete(table, getSelection(), getSelectionArgs());
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor select() {
		return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
	}

	private String getSelection() {
		// With no where call the selection is null, so update and delete act on every row of the
		// table.
		return selection.length() == 0 ? null : selection.toString();
	}

	private String[] getSelectionArgs() {
		return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
	}

	@Override
	public String toString() {
		return "table=" + table + ", where=" + getSelection() + ", args=" + selectionArgs
				+ ", orderBy=" + orderBy + ", limit=" + limit;
	}
}
