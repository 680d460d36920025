/*
 * Static routines behind backup, restore and spreadsheet export, all working in one folder on
 * external storage and reporting through DatabaseResult. exportDb reads every table through the
 * DAOs into a Database object and writes it to database.xml with Simple XML; importDb reads that
 * file back and replaces all rows inside one SQLite transaction; exportDbToXls writes one sheet
 * per aquarium to database.xlsx. Each starts by checking that external storage is mounted and the
 * folder usable, and each returns an error code instead of throwing; both XML routines bind the
 * same Date transformer so dates written by one are parsed by the other.
 */
package com.velsania.aqlog.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.velsania.aqlog.R;
import com.velsania.aqlog.db.AquariumLoggerDatabase;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.Database;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntryItem;
import com.velsania.aqlog.domain.Option;
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.tasks.DatabaseResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class DatabaseUtil {

	
	private static String TAG = "com.velsania.aqlog.util.DatabaseUtil";

    /**
     * Builds database.xlsx with one sheet per aquarium, named after the aquarium, whose header row
     * comes from createSheetHeader and whose rows each hold date, type, action name, details and a
     * number taken from the details.
     */
    public static DatabaseResult exportDbToXls(Context context, AquariumDAO aquariumDAO, ActionDAO actionDAO, LogEntryDAO logEntryDAO, OptionDAO optionDAO, PhotoDAO photoDAO) {

        String state = Environment.getExternalStorageState();
        DatabaseResult result = null;
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e(TAG, "unable to create excel file, external media is unmounted", null);
            result = DatabaseResult.asError("E_MEDIA_NOT_MOUNTED");
        } else {
            File databaseFileFolder = getDatabaseFolder();
            // Only a missing folder is created; a folder that exists but is not writable gives
            // E_READONLY.
            if (!databaseFileFolder.exists()) {
                Log.d(TAG, "creating missing folder " + databaseFileFolder.getAbsolutePath());
                boolean created = databaseFileFolder.mkdirs();
                if(!created){
                    Log.e(TAG, "failed creating folder " + databaseFileFolder.getAbsolutePath(), null);
                    return DatabaseResult.asError("E_FAILED_CREATING_DBDIR");
                }
            }
            if (!databaseFileFolder.canWrite()) {
                Log.e(TAG, "unable to write to the database folder", null);
                result = DatabaseResult.asError("E_READONLY");
            } else {

                File wbFile = new File(databaseFileFolder, "database.xlsx");
                // Matches the first whitespace-delimited run of digits and dots: in "ph 7.2
                // stable" group 2 is 7.2, while "7.2ppm" does not match because the run must end
                // at whitespace or the end of the text.
                Pattern pattern = Pattern.compile("(^|\\s)([0-9\\.]+)($|\\s)");

                XLSXFileGenerator xlsxFile = new XLSXFileGenerator(context, wbFile.getAbsolutePath());

                try{

                    List<Aquarium> aquariums = aquariumDAO.getAll();
                    // With no aquariums the error is returned before save is called, so no sheets
                    // are written.
                    if (aquariums.isEmpty()) {
                        return DatabaseResult.asError("E_NO_AQUARIUMS");
                    }

                    for(int counter = 0; counter < aquariums.size(); counter ++){
                        Aquarium aquarium = aquariums.get(counter);
                        Spreadsheet sheet = new Spreadsheet(aquarium.getAquariumName());
                        createSheetHeader(context,sheet);

                        List<LogEntryItem> allLogEntries = logEntryDAO.getAllOf(aquarium.getId(), "");
                        // Walks the list from its last element to its first, so the sheet rows
                        // come out in the reverse of the DAO order.
                        for(int i = allLogEntries.size()-1; i>=0 ; i--){
                            ArrayList<String> row = new ArrayList<String>();
                            //fill it with emptystrings
                            for(int rowCounter = 0; rowCounter < 5; rowCounter++){
                                // The write*Cell helpers use set, which throws for an index not
                                // yet present, so all five columns must exist first; unwritten
                                // columns stay empty.
                                row.add("");
                            }


                            LogEntryItem logEntry = allLogEntries.get(i);
                            writeDateCell(context, row, 0, logEntry.getLogDate());

                            // An entry with an action name is an action; a note has none, so its
                            // row leaves columns 2 and 4 empty.
                            boolean isAction = logEntry.getActionName() != null;
                            String title = logEntry.getActionName();
                            String details = logEntry.getActionDetails();
                            if(isAction){
                                writeStringCell(row, 1, getString(context,R.string.excel_action));
                                writeStringCell(row, 2, title);
                                writeStringCell(row, 3, details);

                                //get the numeric value
                                Matcher matcher = pattern.matcher(logEntry.getActionDetails());
                                // Column 4 gets a value only when the details contain a number; a
                                // match such as "1.2.3" passes the pattern but fails parseDouble
                                // and is written as 0.0.
                                if(matcher.find()){
                                    double value = 0D;
                                    try{
                                        value = Double.parseDouble(matcher.group(2));
                                    }catch(NumberFormatException nfe){
                                        Log.e(TAG,"Number pattern match failed for value: "+logEntry.getActionDetails());
                                        value = 0D;
                                    }
                                    writeNumberCell(row, 4, value);
                                }
                            }else{
                                writeStringCell(row, 1, getString(context,R.string.excel_note));
                                writeStringCell(row, 3, details);
                            }
                            sheet.addRow(row);
                        }


                        xlsxFile.addSheet(sheet);
                    }
                    // Saves once after every sheet is added; an exception from any aquarium aborts
                    // the whole export with E_EXCEPTION_EXPORT.
                    xlsxFile.save();

                }catch (Exception e) {
                    Log.e(TAG, "Unable to write to xls to file.", e);
                    return DatabaseResult.asError("E_EXCEPTION_EXPORT " + e.getMessage());
                }


                Log.d(TAG, "excel file exported: " + wbFile.getAbsolutePath());
                result = DatabaseResult.asSuccess(wbFile);
            }
        }
        return result;
    }

	
	/**
	 * Writes the full backup to database.xml: every aquarium, action, log entry, option and photo
	 * goes into one Database object that Simple XML serialises.
	 */
	public static DatabaseResult exportDb(AquariumDAO aquariumDAO, ActionDAO actionDAO, LogEntryDAO logEntryDAO, OptionDAO optionDAO, PhotoDAO photoDAO){
		String state = Environment.getExternalStorageState();
        DatabaseResult result = null;
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	  Log.e(TAG,"unable to create database file, external media is unmounted", null);
	    	  result = DatabaseResult.asError("E_MEDIA_NOT_MOUNTED");
	      }else{
	    	  File databaseFileFolder = getDatabaseFolder(); 
	    	  if (!databaseFileFolder.exists()) {
	    		  Log.d(TAG,"creating missing folder "+databaseFileFolder.getAbsolutePath());
	    		  boolean created = databaseFileFolder.mkdirs();
	    		  if(!created){
	    			  Log.e(TAG,"failed creating folder "+databaseFileFolder.getAbsolutePath(), null);
	    			  return DatabaseResult.asError("E_FAILED_CREATING_DBDIR");
	    		  }
	    	  }
	    	  if(!databaseFileFolder.canWrite()){
	    		  Log.e(TAG,"unable to write to the database folder", null);
	    		  result = DatabaseResult.asError("E_READONLY");
	    	  }else{
	    		  File databaseFile = new File(databaseFileFolder, "database.xml");
	    		  
	    		  // Creates the file only when missing; an existing file is reused as the write
	    		  // target.
	    		  if(!databaseFile.exists()){
	    			  try{
	    				  boolean created = databaseFile.createNewFile();
	    				  if(!created){
	    					  Log.e(TAG,"unable to create database file "+databaseFile.getAbsolutePath(), null);
	    	    			  return DatabaseResult.asError("E_FAILED_CREATE_DBFILE");
	    				  }
	    				  Log.d(TAG, "created database file "+databaseFile);
	    			  }catch(IOException ioe){
	    				  Log.e(TAG,ioe.getMessage(),ioe);
	    				  return DatabaseResult.asError("E_IOE ["+ioe.getMessage()+"]");
	    			  }
	    		  }

	    		  // Dates go through DateFormatTransformer; importDb binds the same transformer,
	    		  // so a change here must be matched there or earlier backups stop parsing.
	    		  RegistryMatcher registryMatcher = new RegistryMatcher();
	    		  registryMatcher.bind(java.util.Date.class, new DateFormatTransformer());
	    		  
	    		  Serializer serial = new Persister(registryMatcher);
	    		  try{
	    			  
	    			List<Aquarium> aquariums = aquariumDAO.getAll();
	    			List<Action> actions = actionDAO.getAll();
	    			List<LogEntry> logEntries = logEntryDAO.getAll();
	    			List<Option> options = optionDAO.getAll();
	    			List<Photo> photos = photoDAO.getAll();
	    			
	    			//insert into an overall database object and serialize
	    			Database database = new Database();
	    			database.setAquariums(aquariums);
	    			database.setActions(actions);
	    			database.setLogEntries(logEntries);
	    			database.setOptions(options);
	    			database.setPhotos(photos);
	    			
	    			//serialize to the file
	    			serial.write(database, databaseFile);
	       		  }catch(Exception e){
	    			  // Any failure while reading the tables or writing the file returns
	    			  // E_EXCEPTION_EXPORT with the exception message appended; the file may
	    			  // already exist at that point.
	    			  Log.e(TAG,"Unable to serialize to file.", e);
	    			  return DatabaseResult.asError("E_EXCEPTION_EXPORT "+e.getMessage());
	    		  }
	    		  Log.d(TAG,"XML Written to File: "+databaseFile.getAbsolutePath());
	    		  result = DatabaseResult.asSuccess(databaseFile);
	    	  }
	      }
          return result;
	}
	
	/**
	 * Restores database.xml by deleting the rows of all five tables and inserting every object
	 * read from the file, each insert passing the object with its stored id. Unlike the export
	 * routines it never creates the folder or file; a missing one is an error.
	 */
	public static DatabaseResult importDb(AquariumDAO aquariumDAO, ActionDAO actionDAO, LogEntryDAO logEntryDAO, OptionDAO optionDAO, PhotoDAO photoDAO){
        String state = Environment.getExternalStorageState();
        DatabaseResult result = null;
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	  Log.e(TAG,"unable to read database file, external media is unmounted", null);
	    	  result = DatabaseResult.asError("E_MEDIA_NOT_MOUNTED");
	      }else{
	    	  File databaseFileFolder = getDatabaseFolder(); 
	    	  if (!databaseFileFolder.exists()) {
	    		  Log.e(TAG,"database folder not found "+databaseFileFolder.getAbsolutePath(), null);
	    		  result = DatabaseResult.asError("E_DBDIR_NOT_FOUND");
	    	  }else if(!databaseFileFolder.canRead()){
	    		  Log.e(TAG,"unable to read from the database folder "+databaseFileFolder.getAbsolutePath(), null);
	    		  result = DatabaseResult.asError("E_DBDIR_NOT_READABLE");
	    	  }else{
	    		  File databaseFile = new File(databaseFileFolder, "database.xml");
	    		  
	    		  if(!databaseFile.exists()){
	    			  Log.e(TAG,"unable to read from the database file "+databaseFile.getAbsolutePath(), null);
	    			  result = DatabaseResult.asError("E_DBFILE_NOT_FOUND");
	    		  }else{
	    			
	    			  RegistryMatcher registryMatcher = new RegistryMatcher();
	    			  registryMatcher.bind(java.util.Date.class, new DateFormatTransformer());
	    			  Serializer serial = new Persister(registryMatcher);
	    			  // Obtained before the try so the finally block can reach it.
	    			  SQLiteDatabase db = AquariumLoggerDatabase.getDb(true);
		    		  try{
		    			  Database database = new Database();
		    			  // Parsing happens before beginTransaction, so a malformed file fails
		    			  // without touching any table.
		    			  serial.read(database, databaseFile);
		    			  Log.d(TAG,"Read: "+database.getActions().size() + " actions, " +
		    			  			database.getAquariums().size() + " aquariums, " +
		    			  			database.getLogEntries().size() + " logentries.");
		    			  
		    			  // One transaction for the deletes and inserts, so a failing insert
		    			  // leaves the current data untouched.
		    			  db.beginTransaction();
		    			  //delete all rows in data
		    			  logEntryDAO.importDeleteAll();
		    			  aquariumDAO.importDeleteAll();
		    			  actionDAO.deleteAll();
		    			  optionDAO.deleteAll();
		    			  photoDAO.importDeleteAll();
		    			  
		    			  
		    			  // Log entries, which hold aquarium and action ids, are deleted before
		    			  // aquariums and inserted after the aquariums and actions; photos, which
		    			  // hold a log entry id, are inserted after the log entries.
		    			  for(Action action : database.getActions()){
		    				  actionDAO.insertUsingId(action);
		    			  }
		    			  for(Aquarium aquarium : database.getAquariums()){
		    				  aquariumDAO.insertUsingId(aquarium);
		    			  }
		    			  for(LogEntry logEntry : database.getLogEntries()){
		    				  logEntryDAO.insertUsingId(logEntry);
		    			  }
		    			  for(Option option : database.getOptions()){
		    				  optionDAO.insertUsingId(option);
		    			  }
		    			  for(Photo photo : database.getPhotos()){
		    				  photoDAO.insertUsingId(photo);
		    			  }
		    			  // Without this call endTransaction rolls back, so every delete and
		    			  // insert is undone when any step throws.
		    			  db.setTransactionSuccessful();
		    		  }catch(Exception e){
		    			  Log.e(TAG,"Unable to deserialize from file.", e);
		    			  return DatabaseResult.asError("E_EXCEPTION_IMPORT "+e.getMessage());
		    		  }finally{
		    			  // inTransaction is false when the failure came before beginTransaction,
		    			  // for example while parsing, so endTransaction is only called for a
		    			  // transaction this method began.
		    			  if(db.inTransaction()){
		    				  db.endTransaction();
		    			  }
		    		  }
		    		  Log.d(TAG,"XML Read from File: "+databaseFile.getAbsolutePath());
		    		  result = DatabaseResult.asSuccess(databaseFile);
	    		  }
	    	  }
	      }
          return result;
	}

	/**
	 * Shared location for database.xml and database.xlsx, a fixed path under the external storage
	 * root; backup and restore therefore read and write the same file.
	 */
	public static File getDatabaseFolder(){
		return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.velsania.aqlog");
	}

    private static void writeStringCell(ArrayList<String> row, int columnPosition, String contents) {
        row.set(columnPosition, contents);
    }

    private static void writeDateCell(Context context, ArrayList<String> row, int columnPosition, Date date) {
        // Dates are written as text formatted by DateUtil.formatDateFull, not as spreadsheet date
        // values.
        row.set(columnPosition, DateUtil.formatDateFull(context, date));
    }

    /**
     * Stores Double's decimal text: 7.2 becomes "7.2" and 5 becomes "5.0".
     */
    private static void writeNumberCell(ArrayList<String> row, int columnPosition, Double number) {
        row.set(columnPosition, ""+number);
    }

    /**
     * Five header cells in the same column order the data rows fill: date, type, action, value,
     * number.
     */
    private static void createSheetHeader(Context context, Spreadsheet sheet) {
        ArrayList<String> row = new ArrayList<String>();
        row.add(getString(context,R.string.excel_date_col));
        row.add(getString(context,R.string.excel_type_col));
        row.add(getString(context,R.string.excel_action_col));
        row.add(getString(context,R.string.excel_value_col));
        row.add(getString(context,R.string.excel_number_col));
        sheet.addRow(row);
    }

    private static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
