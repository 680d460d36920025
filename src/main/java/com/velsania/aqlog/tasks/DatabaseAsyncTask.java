/*
 * Runs one database backup, restore or spreadsheet export off the UI thread and reports to a
 * DatabaseDelegatee. onPreExecute calls asyncStarting on the UI thread, doInBackground builds
 * fresh DAOs and hands them to the matching DatabaseUtil method, and onPostExecute passes the
 * DatabaseResult to asyncComplete. attach swaps in another delegatee, so the result goes to
 * whichever one is set when the task finishes.
 */
package com.velsania.aqlog.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.util.DatabaseUtil;

public class DatabaseAsyncTask extends AsyncTask<Void, Integer, DatabaseResult> {

    private Context applicationContext;
    private DatabaseDelegatee delegatee;
    private Type operation;
    private ActionDAO actionDAO;
    private AquariumDAO aquariumDAO;
    private LogEntryDAO logEntryDAO;
    private OptionDAO optionDAO;
    private PhotoDAO photoDAO;

    public DatabaseAsyncTask(Context applicationContext, DatabaseDelegatee delegatee, DatabaseAsyncTask.Type operation) {
        this.applicationContext = applicationContext;
        this.delegatee = delegatee;
        this.operation = operation;
    }

    /**
     * Creates the DAOs here rather than in the constructor, so their setup also happens on the
     * background thread.
     */
    @Override
    protected DatabaseResult doInBackground(Void... params) {
        logEntryDAO = new LogEntryDAO();
        actionDAO = new ActionDAO();
        aquariumDAO = new AquariumDAO();
        optionDAO = new OptionDAO();
        photoDAO = new PhotoDAO();

        // Stays null only if no case matches; each Type value has its own branch.
        DatabaseResult result = null;
        switch (this.operation) {
            case BACKUP:
                result = DatabaseUtil.exportDb(aquariumDAO, actionDAO, logEntryDAO, optionDAO, photoDAO);
                break;
            case EXPORT_TO_XLS:
                result = DatabaseUtil.exportDbToXls(applicationContext, aquariumDAO, actionDAO, logEntryDAO, optionDAO, photoDAO);
                break;
            case RESTORE:
                result = DatabaseUtil.importDb(aquariumDAO, actionDAO, logEntryDAO, optionDAO, photoDAO);
                break;
            default:
                break;
        }
        return result;
    }


    protected void onPreExecute() {
        this.delegatee.asyncStarting();
    }

    protected void onPostExecute(DatabaseResult result) {
        this.delegatee.asyncComplete(result);
    }

    public void detach(DatabaseDelegatee delegatee) {
    }

    public void attach(DatabaseDelegatee delegatee) {
        this.delegatee = delegatee;
    }

    /**
     * Selects which DatabaseUtil method doInBackground calls.
     */
    public enum Type {
        EXPORT_TO_XLS,
        BACKUP,
        RESTORE
    }
}
