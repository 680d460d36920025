/*
 * Reads and writes rows of the photo table through a SQLiteTemplate, turning each row into a Photo
 * with PhotoTable.parseCursor and each Photo into column values with convertToValues. insert picks
 * the next id itself from getMaxId before writing, while insertUsingId writes the id already set
 * on the Photo. getFirstPhotoOf builds raw SQL in chunks to find each log entry's earliest photo.
 * deletePhoto removes the photo's media file and thumbnail from the app folders before it deletes
 * the row.
 */
package com.velsania.aqlog.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.db.Query;
import com.velsania.aqlog.db.RowMapper;
import com.velsania.aqlog.db.SQLiteTemplate;
import com.velsania.aqlog.db.tables.PhotoTable;
import com.velsania.aqlog.domain.LogEntryItem;
import com.velsania.aqlog.domain.Photo;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class PhotoDAO {
	private static String TAG = PhotoDAO.class.getName();

	/**
	 * Row mapper shared by every object and list query here; it passes the cursor to
	 * PhotoTable.parseCursor, which logs and returns null on a null or empty cursor.
	 */
	public static final RowMapper<Photo> Photo_MAPPER = new RowMapper<Photo>() {
		public Photo mapRow(Cursor cursor, int rowNum) {
			return PhotoTable.parseCursor(cursor);
		}

	};

	private SQLiteTemplate sqliteTemplate = null;

	public PhotoDAO() {
		sqliteTemplate = new SQLiteTemplate();
	}

	public void insert(Photo photo) {
		// The new id is the highest stored id plus one, so a highest id of 41 gives 42, and an
		// empty table, where getMaxId returns 0, gives 1.
		photo.setId(getMaxId() + 1);

		Query query = new Query();
		query.setTable(PhotoTable.TABLE_NAME);

		ContentValues cv = convertToValues(photo);
		query.values(cv);
		sqliteTemplate.insert(query);
	}

	/**
	 * Writes the id already on the photo unchanged; because _id is the primary key, the caller
	 * must supply an id the table does not yet hold.
	 */
	public void insertUsingId(Photo photo) {
		Query query = new Query();
		query.setTable(PhotoTable.TABLE_NAME);

		ContentValues cv = convertToValues(photo);
		query.values(cv);

		sqliteTemplate.insert(query);
	}

	public Photo get(long photoId) {
		Query query = new Query();

		// The id is bound as a string parameter to the _id match, and the mapper builds the single
		// photo from the result.
		query.from(PhotoTable.TABLE_NAME, null).where(PhotoTable._ID + "=?",
				Long.toString(photoId));

		return sqliteTemplate.queryForObject(query, Photo_MAPPER);
	}

	public List<Photo> getAll() {
		Query query = new Query();

		query.from(PhotoTable.TABLE_NAME, null);
		query.orderBy(PhotoTable._ID + " asc ");

		return sqliteTemplate.queryForList(query, Photo_MAPPER);
	}

	public List<Photo> getAllOf(long logEntryId) {
		Query query = new Query();

		query.from(PhotoTable.TABLE_NAME, null).where(
				PhotoTable.FIELD_LOG_ENTRY_ID + "=?",
				Long.toString(logEntryId));
		// Ascending id gives insertion order for rows whose ids came from insert.
		query.orderBy(PhotoTable._ID + " asc ");

		return sqliteTemplate.queryForList(query, Photo_MAPPER);
	}

	/**
	 * Retrieves the earliest added photo of each supplied log entry, keyed by
	 * log entry id. Entries are queried in chunks of 50.
	 */
	public Hashtable<Long, Photo> getFirstPhotoOf(
			List<LogEntryItem> logEntryItems) {

		Hashtable<Long, Photo> results;
		// An empty input list returns an empty table without running any query.
		if (!logEntryItems.isEmpty()) {
			int logEntryItemsSize = logEntryItems.size();
			results = new Hashtable<Long, Photo>(logEntryItemsSize);

			/***** GET DATA IN CHUNKS ****************************/

			int howManyChunks = logEntryItemsSize / 50;
			for (int i = 0; i <= howManyChunks; i++) {
				int startList = i * 50, endList = (i + 1) * 50;

				if (startList >= logEntryItemsSize)
					break;
				if (endList > logEntryItemsSize)
					endList = logEntryItemsSize;

				// create data chunk
				List<LogEntryItem> subList = logEntryItems.subList(startList,
						endList);
				Log.d(TAG, "subList size: " + (endList - startList));

				// build query
				String select = "SELECT p.* FROM phototable p INNER JOIN ("
						+ "SELECT logEntryId, MIN(dateAdded) as dateAdded "
						+ "FROM phototable WHERE logEntryId IN ("
						+ genInClause(subList)
						+ ") " + "GROUP BY logEntryId" + ") AS MAX USING ("
						+ PhotoTable.FIELD_LOG_ENTRY_ID + ", "
						+ PhotoTable.FIELD_DATE_ADDED + ")";

				// fire in query
				List<Photo> photos = sqliteTemplate.rawQueryForList(select, null,
						Photo_MAPPER);

				// load results
				for (Photo photo : photos) {
					// If two photos of one entry share the earliest dateAdded, both match the
					// join, and the one with the lower id, added first, is kept.
					if (!results.containsKey(photo.getLogEntryId())
							|| photo.getId() < results.get(photo.getLogEntryId()).getId()) {
						results.put(photo.getLogEntryId(), photo);
					}
				}
			}

		} else {
			results = new Hashtable<Long, Photo>();
		}

		return results;
	}

	/**
	 * Joins the entries' log entry ids with ", ", so ids 3, 7 and 9 give "3, 7, 9";
	 * getFirstPhotoOf never calls it with an empty list.
	 */
	private String genInClause(List<LogEntryItem> subList) {
		StringBuilder sb = new StringBuilder();
		int subListSize = subList.size();

		for (int i = 0; i < subListSize; i++) {
			sb.append(subList.get(i).getLogEntryId());
			if (i < (subListSize - 1))
				sb.append(", ");
		}
		return sb.toString();
	}

	public int getPhotosCount() {
		Query query = new Query();
		// count(*) always yields one row, so the zero default is used only if the cursor has no
		// row.
		query.from(PhotoTable.TABLE_NAME, new String[] { "count(*)" });

		Cursor cursor = sqliteTemplate.queryForCursor(query);
		int count = 0;

		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}

		cursor.close();

		return count;
	}

	public boolean updatePhoto(Photo photo) {
		Query query = new Query();
		query.setTable(PhotoTable.TABLE_NAME)
				.where(PhotoTable._ID + "=?", Long.toString(photo.getId()))
				.values(convertToValues(photo));

		// Returns true when at least one row had the photo's id.
		return sqliteTemplate.update(query) > 0;
	}

	public boolean deletePhoto(Photo photo) {
		Query query = new Query();
		// perform DB delete
		query.from(PhotoTable.TABLE_NAME).where(PhotoTable._ID + "=?",
				Long.toString(photo.getId()));
		// delete files from file system

		File localFile = new File(AquariumLoggerApp.getMediaFolder(),
				photo.getLocalName());
		// The thumbnail uses the same local name as the media file, in the thumbs folder.
		File localThumb = new File(AquariumLoggerApp.getThumbsFolder(),
				photo.getLocalName());

		Log.d(TAG, "deleting: " + localFile.getAbsolutePath());
		localFile.delete();

		Log.d(TAG, "deleting: " + localThumb.getAbsolutePath());
		localThumb.delete();

		return sqliteTemplate.delete(query);
	}

	/**
	 * Removes every photo row while leaving the media and thumbnail files on disk.
	 */
	public boolean importDeleteAll() {
		Query query = new Query();

		// delete from DB
		query.from(PhotoTable.TABLE_NAME);
		return sqliteTemplate.delete(query);
	}

	/**
	 * An aggregate query returns one row even on an empty table, and the NULL maximum is read
	 * through getLong, which on Android's SQLite cursor gives 0, the base that insert adds one to.
	 */
	public synchronized long getMaxId() {
		Query query = new Query();

		query.from(PhotoTable.TABLE_NAME, new String[] { "max("
				+ PhotoTable._ID + ")" });

		Cursor cursor = sqliteTemplate.queryForCursor(query);
		long maxId = 0;

		if (cursor.moveToNext()) {
			maxId = cursor.getLong(0);
		}

		cursor.close();

		return maxId;
	}

	private ContentValues convertToValues(Photo photo) {
		ContentValues values = new ContentValues();

		values.put(PhotoTable._ID, photo.getId());
		// The date is stored as epoch milliseconds, so a photo without a dateAdded throws
		// NullPointerException here.
		values.put(PhotoTable.FIELD_DATE_ADDED, photo.getDateAdded().getTime());
		values.put(PhotoTable.FIELD_INITIAL_PATH, photo.getInitialPath());
		values.put(PhotoTable.FIELD_LOCAL_NAME, photo.getLocalName());
		values.put(PhotoTable.FIELD_LOG_ENTRY_ID, photo.getLogEntryId());
		return values;
	}

}
