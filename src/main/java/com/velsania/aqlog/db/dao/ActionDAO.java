/*
 * Reads and writes rows of the actions table through a SQLiteTemplate, converting between Action
 * objects and column values. Every write goes through convertToValues, which always includes _id,
 * and every read maps cursor rows back with ActionTable.parseCursor via Action_MAPPER. New ids
 * come from getMaxId plus one rather than from the database, so insert is the path for new rows
 * and insertUsingId the path for an Action that already carries its id.
 */
package com.velsania.aqlog.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsania.aqlog.db.Query;
import com.velsania.aqlog.db.RowMapper;
import com.velsania.aqlog.db.SQLiteTemplate;
import com.velsania.aqlog.db.tables.ActionTable;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.util.IntBool;

import java.util.List;

public class ActionDAO {

    /**
     * Shared stateless mapper handed to the template's query methods; each row becomes an Action
     * through ActionTable.parseCursor.
     */
    public static final RowMapper<Action> Action_MAPPER = new RowMapper<Action>() {
        @Override
        public Action mapRow(Cursor cursor, int rowNum) {
            return ActionTable.parseCursor(cursor);
        }
    };

    private SQLiteTemplate sqliteTemplate = null;

    public ActionDAO() {
        this.sqliteTemplate = new SQLiteTemplate();
    }

    /**
     * Assigns the next id before building the values and stores it on the passed Action, so the
     * caller can read it afterwards; e.g. if the highest _id is 7 the new row gets 8.
     */
    public void insert(Action action) {
        action.setId(getMaxId()+1);
        Query query = new Query();
        query.setTable("actions");
        ContentValues cv = convertToValues(action);
        query.values(cv);
        sqliteTemplate.insert(query);
    }


    /**
     * Writes the Action with the id it already holds, without consulting getMaxId.
     */
    public void insertUsingId(Action action) {
        Query query = new Query();
        query.setTable("actions");
        ContentValues cv = convertToValues(action);
        query.values(cv);
        sqliteTemplate.insert(query);
    }

    public Action get(long actionId) {
        Query query = new Query();
        query.from("actions",null).where("_id=?",Long.toString(actionId));
        return sqliteTemplate.queryForObject(query, Action_MAPPER);
    }

    public List<Action> getAll() {
        Query query = new Query();
        query.from("actions",null);
        query.orderBy("_id asc ");
        return sqliteTemplate.queryForList(query, Action_MAPPER);
    }

    /**
     * Returns only rows whose deleted column is 0; NOCASE ordering sorts names regardless of
     * letter case, so "apple" comes before "Banana".
     */
    public List<Action> getAllNotDeleted(boolean sortByName) {
        Query query = new Query();
        query.from("actions",null).where("deleted=?",Integer.toString(0));
        if(sortByName){
            query.orderBy("name COLLATE NOCASE ASC ");
        } else {
            query.orderBy("_id asc ");
        }
        return sqliteTemplate.queryForList(query, Action_MAPPER);
    }

    /**
     * count(*) yields one row; the loop keeps its value, count stays 0 if the cursor yields none,
     * and the cursor is closed before returning.
     */
    public int getActionsCount() {
        Query query = new Query();
        query.from("actions",new String[]{"count(*)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int count = 0;
        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Every column, including _id, is rewritten for the row matching the Action's id; returns
     * false when no row has that id.
     */
    public boolean updateAction(Action action) {
        Query query = new Query();
        query.setTable("actions").where("_id=?", Long.toString(action.getId())).values(convertToValues(action));
        return sqliteTemplate.update(query)>0;
    }

    public boolean deleteAction(Action action) {
        Query query = new Query();
        query.from("actions").where("_id=?", Long.toString(action.getId()));
        return sqliteTemplate.delete(query);
    }

    public boolean deleteAll() {
        Query query = new Query();
        query.from("actions");
        return sqliteTemplate.delete(query);
    }


    /**
     * Reads max(_id) the same way the count method reads its value, holding this DAO instance's
     * lock while it runs.
     */
    public synchronized long getMaxId(){
        Query query = new Query();
        query.from("actions",new String[]{"max(_id)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        long maxId = 0;
        while(cursor.moveToNext()){
            maxId = cursor.getLong(0);
        }
        cursor.close();
        return maxId;
    }

    private ContentValues convertToValues(Action action){
        ContentValues values = new ContentValues();
        values.put("_id", action.getId());
        values.put("name", action.getActionName());
        values.put("deleted", IntBool.toInt(action.isDeleted()));
        return values;
    }
}
