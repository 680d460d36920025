/*
 * Persists Aquarium rows in the aquariums table through a SQLiteTemplate, with the same id scheme
 * as the other DAOs: insert takes getMaxId plus one, insertUsingId keeps the caller's id. Deletion
 * is the one place that reaches beyond this table: deleteAquarium first walks every log entry of
 * the aquarium through LogEntryDAO, which removes each entry's photos through PhotoDAO, and only
 * then removes the aquarium row.
 */
package com.velsania.aqlog.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velsania.aqlog.db.Query;
import com.velsania.aqlog.db.RowMapper;
import com.velsania.aqlog.db.SQLiteTemplate;
import com.velsania.aqlog.db.tables.AquariumTable;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntryItem;

import java.util.List;

public class AquariumDAO {
    private static String TAG = "com.velsania.aqlog.db.dao.AquariumDAO";
    public static final RowMapper<Aquarium> Aquarium_MAPPER = new RowMapper<Aquarium>() {
        @Override
        public Aquarium mapRow(Cursor cursor, int rowNum) {
            return AquariumTable.parseCursor(cursor);
        }
    };

    private SQLiteTemplate sqliteTemplate = null;

    public AquariumDAO() {
        this.sqliteTemplate = new SQLiteTemplate();
    }

    /**
     * Returns the id it just assigned, which is also set on the passed Aquarium; with a highest
     * _id of 3 the result is 4.
     */
    public long insert(Aquarium aquarium) {
        aquarium.setId(getMaxId()+1);
        Query query = new Query();
        query.setTable("aquariums");
        ContentValues cv = convertToValues(aquarium);
        query.values(cv);
        sqliteTemplate.insert(query);
        return aquarium.getId();
    }

    public void insertUsingId(Aquarium aquarium) {
        Query query = new Query();
        query.setTable("aquariums");
        ContentValues cv = convertToValues(aquarium);
        query.values(cv);
        sqliteTemplate.insert(query);
    }


    public Aquarium get(long aquariumId) {
        Query query = new Query();
        query.from("aquariums",null).where("_id=?",Long.toString(aquariumId));
        return sqliteTemplate.queryForObject(query, Aquarium_MAPPER);
    }

    public List<Aquarium> getAll() {
        Query query = new Query();
        query.from("aquariums",null);
        query.orderBy("_id asc ");
        return sqliteTemplate.queryForList(query, Aquarium_MAPPER);
    }


    /**
     * Keeps the single count(*) value, or 0 if no row comes back, and closes the cursor.
     */
    public int getAquariumsCount() {
        Query query = new Query();
        query.from("aquariums",new String[]{"count(*)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int count = 0;
        while(cursor.moveToNext()){
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }



    public boolean updateAquarium(Aquarium aquarium) {
        Query query = new Query();
        query.setTable("aquariums").where("_id=?", Long.toString(aquarium.getId())).values(convertToValues(aquarium));
        return sqliteTemplate.update(query)>0;
    }

    /**
     * A limit of -1 makes getAllOfWithLimit return every log entry of the aquarium. Each entry,
     * with its photos, is deleted before the aquarium row, so none is left pointing at a removed
     * aquarium; the returned value reflects only the aquarium delete.
     */
    public boolean deleteAquarium(Aquarium aquarium, LogEntryDAO logEntryDAO, PhotoDAO photoDAO) {
        Query query = new Query();
        List<LogEntryItem> logEntryItems = logEntryDAO.getAllOfWithLimit(aquarium.getId(), -1);

        for(LogEntryItem logEntryItem : logEntryItems){
            Log.d(TAG, "deleting log entry "+ logEntryItem.getLogEntryId());
            logEntryDAO.deleteLogEntry(logEntryItem.getLogEntryId(), photoDAO);
        }

        query.from("aquariums").where("_id=?", Long.toString(aquarium.getId()));
        return sqliteTemplate.delete(query);
    }


    /**
     * Clears only the aquariums table; log entries and photos are not touched here.
     */
    public boolean importDeleteAll() {
        Query query = new Query();
        query.from("aquariums");
        return sqliteTemplate.delete(query);
    }


    public synchronized long getMaxId(){
        Query query = new Query();
        query.from("aquariums",new String[]{"max(_id)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        long maxId = 0;
        while(cursor.moveToNext()){
            maxId = cursor.getLong(0);
        }
        cursor.close();
        return maxId;
    }

    /**
     * startedOn is stored as its getTime() number, so an Aquarium without a startedOn throws
     * NullPointerException here, on both insert and update.
     */
    private ContentValues convertToValues(Aquarium aquarium){
        ContentValues values = new ContentValues();
        values.put("_id", aquarium.getId());
        values.put("aquariumName", aquarium.getAquariumName());
        values.put("startedOn", aquarium.getStartedOn().getTime());
        return values;
    }
}
