/*
 * Keeps named settings as string name/value rows in the options table and offers typed access on
 * top of them. The getAs methods look a setting up by name and fall back to the caller's default
 * when the row or its value is missing; the setAs methods turn the value into text and either
 * update the existing row or insert a new one with the next id from getMaxId. The three static
 * strings are setting names used with these methods.
 */
package com.velsania.aqlog.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velsania.aqlog.db.Query;
import com.velsania.aqlog.db.RowMapper;
import com.velsania.aqlog.db.SQLiteTemplate;
import com.velsania.aqlog.db.tables.OptionTable;
import com.velsania.aqlog.domain.Option;

import java.util.List;

public class OptionDAO {
    public static final String TAG = "com.velsania.aqlog.db.dao.OptionDAO";

    public static String SHOW_WEEKEND_COLOR ="show_weekend_color";
    public static String SHOW_SORTED_ACTIONS ="show_sorted_actions";
    public static String LAST_SELECTED_AQUARIUM_ID ="last_selected_aquarium_id";

    public static final RowMapper<Option> Option_MAPPER = new RowMapper<Option>() {
        @Override
        public Option mapRow(Cursor cursor, int rowNum) {
            return OptionTable.parseCursor(cursor);
        }
    };

    private SQLiteTemplate sqliteTemplate = null;

    public OptionDAO() {
        this.sqliteTemplate = new SQLiteTemplate();
    }

    public void insert(Option option) {
        option.setId(getMaxId() + 1);
        Query query = new Query();
        query.setTable("options");
        ContentValues cv = convertToValues(option);
        query.values(cv);
        sqliteTemplate.insert(query);
    }


    public void insertUsingId(Option option) {
        Query query = new Query();
        query.setTable("options");
        ContentValues cv = convertToValues(option);
        query.values(cv);
        sqliteTemplate.insert(query);
    }

    public Option get(long optionId) {
        Query query = new Query();
        query.from("options", null).where("_id=?", Long.toString(optionId));
        return sqliteTemplate.queryForObject(query, Option_MAPPER);
    }

    /**
     * Matches the name exactly through a bound parameter; the name is also logged at debug level.
     */
    public Option getByName(String optionName) {
        Query query = new Query();
        Log.d(TAG, "getByName: "+optionName);
        query.from("options", null).where("name=?",optionName);
        return sqliteTemplate.queryForObject(query, Option_MAPPER);
    }

    public List<Option> getAll() {
        Query query = new Query();
        query.from("options", null);
        query.orderBy("_id asc ");
        return sqliteTemplate.queryForList(query, Option_MAPPER);
    }

    public int getOptionsCount() {
        Query query = new Query();
        query.from("options", new String[]{"count(*)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * Returns false when no row has the Option's id.
     */
    public boolean updateOption(Option option) {
        Query query = new Query();
        query.setTable("options").where("_id=?", Long.toString(option.getId())).values(convertToValues(option));
        return sqliteTemplate.update(query) > 0;
    }

    public boolean deleteOption(Option option) {
        Query query = new Query();
        query.from("options").where("_id=?", Long.toString(option.getId()));
        return sqliteTemplate.delete(query);
    }

    public boolean deleteAll() {
        Query query = new Query();
        query.from("options");
        return sqliteTemplate.delete(query);
    }


    /**
     * Same max-plus-one source as the other DAOs; insert relies on it for new setting rows.
     */
    public synchronized long getMaxId() {
        Query query = new Query();
        query.from("options", new String[]{"max(_id)"});
        Cursor cursor = sqliteTemplate.queryForCursor(query);
        long maxId = 0;
        while (cursor.moveToNext()) {
            maxId = cursor.getLong(0);
        }
        cursor.close();
        return maxId;
    }

    private ContentValues convertToValues(Option option) {
        ContentValues values = new ContentValues();
        values.put("_id", option.getId());
        values.put("name", option.getOptionName());
        values.put("value", option.getOptionValue());
        return values;
    }

    public String getAsString(String optionName, String defaultValue) {
        Option option = getByName(optionName);
        if(option != null && option.getOptionValue()!=null) return option.getOptionValue();
        else return defaultValue;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; any other stored text,
     * such as "1" or "yes", reads as false, not as the default.
     */
    public boolean getAsBoolean(String optionName, boolean defaultValue) {
        Option option = getByName(optionName);
        if(option != null && option.getOptionValue()!=null) return Boolean.parseBoolean(option.getOptionValue());
        else return defaultValue;
    }

    /**
     * A stored value that is not a decimal long, e.g. "abc", makes Long.parseLong throw
     * NumberFormatException; the default is used only for a missing row or null value.
     */
    public long getAsLong(String optionName, long defaultValue) {
        Option option = getByName(optionName);
        if(option != null && option.getOptionValue()!=null) return Long.parseLong(option.getOptionValue());
        else return defaultValue;
    }

    /**
     * Update-or-insert keyed on the name: when no row exists a new Option gets the next id,
     * otherwise only the value of the found row is replaced and written back under its id.
     */
    public void setAsString(String optionName, String optionValue) {
        Option option = getByName(optionName);
        if(option == null){
            option = new Option();
            option.setOptionName(optionName);
            option.setOptionValue(optionValue);
            insert(option);
        } else {
            option.setOptionValue(optionValue);
            updateOption(option);
        }
    }

    /**
     * Stores "true" or "false", which getAsBoolean reads back unchanged.
     */
    public void setAsBoolean(String optionName, boolean optionValue) {
        setAsString(optionName, Boolean.toString(optionValue));
    }

    /**
     * Stores the decimal text, e.g. 42 becomes "42", which getAsLong parses back.
     */
    public void setAsLong(String optionName, long optionValue) {
        setAsString(optionName, Long.toString(optionValue));
    }
}
