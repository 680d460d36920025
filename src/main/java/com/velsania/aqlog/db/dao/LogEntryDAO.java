/*
 * Stores log entries in the logentries table and reads them either as plain LogEntry rows or, for
 * per-aquarium listings and text search, as LogEntryItem rows from the view named by
 * LogEntryItemView. Ids are assigned as getMaxId plus one on insert, while insertUsingId keeps the
 * given id. Deleting an entry also deletes its photos through a PhotoDAO passed in by the caller,
 * and AquariumDAO relies on deleteLogEntry to remove all entries of an aquarium.
 */
package com.velsania.aqlog.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.velsania.aqlog.db.Query;
import com.velsania.aqlog.db.RowMapper;
import com.velsania.aqlog.db.SQLiteTemplate;
import com.velsania.aqlog.db.tables.LogEntryItemView;
import com.velsania.aqlog.db.tables.LogEntryTable;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntryItem;
import com.velsania.aqlog.domain.Photo;

import java.util.List;

public class LogEntryDAO {

    /**
     * Maps view rows to LogEntryItem; used by getAllOf and getAllOfWithLimit.
     */
    public static final RowMapper<LogEntryItem> LogEntryItem_MAPPER = new RowMapper<LogEntryItem>() {
        @Override
        public LogEntryItem mapRow(Cursor cursor, int rowNum) {
            return LogEntryItemView.parseCursor(cursor);
        }
    };

    public static final RowMapper<LogEntry> LogEntry_MAPPER = new RowMapper<LogEntry>() {
        @Override
        public LogEntry mapRow(Cursor cursor, int rowNum) {
            return LogEntryTable.parseCursor(cursor);
        }
    };

    /**
     * Reads only the first column as a long, for single-column queries such as the distinct action
     * id list.
     */
    public static final RowMapper<Long> Long_MAPPER = new RowMapper<Long>() {
        @Override
        public Long mapRow(Cursor cursor, int rowNum) {
            return cursor.getLong(0);
        }
    };

    private SQLiteTemplate sqliteTemplate = null;

    public LogEntryDAO() {
        this.sqliteTemplate = new SQLiteTemplate();
    }

    /**
     * Sets the next id on the passed entry and returns it, e.g. 11 when the highest _id is 10.
     */
    public long insert(LogEntry logEntry) {
        logEntry.setId(getMaxId()+1);
        Query query = new Query();
        query.setTable("logentries");
        ContentValues cv = convertToValues(logEntry);
        query.values(cv);
        sqliteTemplate.insert(query);
        return logEntry.getId();
    }

    public void insertUsingId(LogEntry logEntry) {
        Query query = new Query();
        query.setTable("logentries");
        ContentValues cv = convertToValues(logEntry);
        query.values(cv);
        sqliteTemplate.insert(query);
    }

    public LogEntry get(long logEntryId) {
        Query query = new Query();
        query.from("logentries",null).where("_id=?",Long.toString(logEntryId));
        return sqliteTemplate.queryForObject(query, LogEntry_MAPPER);
    }

    /**
     * Newest first, ordered by the stored logDate number.
     */
    public List<LogEntry> getAll() {
        Query query = new Query();
        query.from("logentries",null);
        query.orderBy("logDate desc ");
        return sqliteTemplate.queryForList(query, LogEntry_MAPPER);
    }

    /**
     * criteria must not be null, since length() is called on it; an empty string returns every
     * item of the aquarium. Otherwise the text is matched as a substring of either the action
     * details or the action name, and a % or _ inside it acts as a LIKE wildcard.
     */
    public List<LogEntryItem> getAllOf(long aquariumId, String criteria) {
        Query query = new Query();
        query.from(LogEntryItemView.VIEW_NAME,null).where(LogEntryItemView.FIELD_AQUARIUM_ID+"=?",Long.toString(aquariumId));
        if(criteria.length()!=0) {
            // quotes are doubled so the criteria stays inside the SQL string literal
            String escapedCriteria = criteria.replace("'", "''");
            // The OR is wrapped in parentheses so the two LIKE tests form a single condition.
            query.where("("+ LogEntryItemView.FIELD_ACTION_DETAILS+" LIKE '%"+ escapedCriteria +"%' OR "+ LogEntryItemView.FIELD_ACTION_NAME+" LIKE '%"+escapedCriteria+"%')");
        }
        return sqliteTemplate.queryForList(query, LogEntryItem_MAPPER);
    }

    /**
     * Only logType 'A' rows are considered, and nothing here checks the actions table, so ids of
     * actions flagged deleted are returned too; each id appears once.
     */
    public List<Long> getAllDistinctActionIdsWithDeletedOf(long aquariumId) {
        Query query = new Query();
        query.from("logentries",new String[]{"distinct actionId"}).where("aquariumId=? AND logType='A'", Long.toString(aquariumId));
        return sqliteTemplate.queryForList(query, Long_MAPPER);
    }

    /**
     * Oldest first, for one action in one aquarium.
     */
    public List<LogEntry> getAllOfByActionId(long aquariumId, long actionId) {
        Query query = new Query();
        query.from("logentries", null).where("aquariumId=? AND actionId=? AND logType='A'", new String[]{Long.toString(aquariumId), Long.toString(actionId)});
        query.orderBy("logDate asc ");
        return sqliteTemplate.queryForList(query, LogEntry_MAPPER);
    }

    /**
     * A limit of -1 means no limit; any other value, including 0, is passed to the query as is.
     */
    public List<LogEntryItem> getAllOfWithLimit(long aquariumId, int limit) {
        Query query = new Query();
        query.from(LogEntryItemView.VIEW_NAME,null).where(LogEntryItemView.FIELD_AQUARIUM_ID+"=?",Long.toString(aquariumId));
        if(limit!=-1) query.limit(limit);
        return sqliteTemplate.queryForList(query, LogEntryItem_MAPPER);
    }


    /**
     * Counts the log entries of one aquarium, or returns 0 if no row comes back.
     */
    public int getLogEntriesCount(long aquariumId) {
        Query query = new Query();
        query.from("logentries",new String[]{"count(*)"}).where("aquariumId=?",Long.toString(aquariumId));
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int count = 0;
        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int getLogEntriesCount() {
        Query query = new Query();
        query.from("logentries", new String[]{"count(*)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int count = 0;
        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    public boolean updateLogEntry(LogEntry logEntry) {
        Query query = new Query();
        query.setTable("logentries").where("_id=?", Long.toString(logEntry.getId())).values(convertToValues(logEntry));
        return sqliteTemplate.update(query)>0;
    }

    /**
     * Photos are removed first, each through photoDAO.deletePhoto; the boolean returned is the
     * result of the log entry delete alone.
     */
    public boolean deleteLogEntry(long logEntryId, PhotoDAO photoDAO) {
        Query query = new Query();

        //delete photos
        List<Photo> photos = photoDAO.getAllOf(logEntryId);
        for(Photo photo : photos){
            photoDAO.deletePhoto(photo);
        }

        //delete log entry
        query.from("logentries").where("_id=?", Long.toString(logEntryId));
        return sqliteTemplate.delete(query);
    }

    /**
     * Empties the whole logentries table; photos are not touched here.
     */
    public boolean importDeleteAll() {
        Query query = new Query();
        query.from("logentries");
        return sqliteTemplate.delete(query);
    }


    public synchronized long getMaxId(){
        Query query = new Query();
        query.from("logentries",new String[]{"max(_id)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        long maxId = 0;
        while(cursor.moveToNext()){
            maxId = cursor.getLong(0);
        }
        cursor.close();
        return maxId;
    }

    /**
     * actionDetails goes through nvl, so a null is written as an empty string; logDate and logType
     * are dereferenced and throw NullPointerException when null.
     */
    private ContentValues convertToValues(LogEntry logEntry){
        ContentValues values = new ContentValues();
        values.put("_id", logEntry.getId());
        values.put("logDate", logEntry.getLogDate().getTime());
        values.put("logType", logEntry.getLogType().toStringValue());
        values.put("actionId", logEntry.getActionId());
        values.put("actionDetails", nvl(logEntry.getActionDetails()));
        values.put("aquariumId", logEntry.getAquariumId());

        return values;
    }

    private String nvl(String s){
        return s==null?"":s;
    }

}
