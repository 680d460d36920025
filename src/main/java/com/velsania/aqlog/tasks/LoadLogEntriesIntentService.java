/*
 * Loads the log entries of one aquarium on the IntentService worker thread and broadcasts them
 * back. An incoming intent supplies the aquarium id, a force-all flag and an optional search text;
 * the service loads either every matching entry or only the first page, then sends a broadcast
 * carrying the list as parcelable LogEntryItems together with the aquarium's total entry count,
 * the criteria, the loaded count and the computed force-all flag.
 */
package com.velsania.aqlog.tasks;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.domain.LogEntryItem;

import java.util.ArrayList;

public class LoadLogEntriesIntentService extends IntentService {


    /**
     * Action of the response broadcast; receivers filter on it together with CATEGORY_DEFAULT.
     */
    public static final String ACTION_LoadLogEntriesIntentService = "com.velsania.aqlog.tasks.LoadLogEntriesIntentService.RESPONSE";

    //the tag of this intent service
    private static String TAG = "com.velsania.aqlog.tasks.LoadLogEntriesIntentService";

    //intent extras: input
    public static String LASTSELECTEDAQUARIUMID = "lastSelectedAquariumId";
    public static String FORCEALL = "forceAll";
    public static String CRITERIA = "criteria";

    //intent extras: output
    public static String RESPONSE_allLogEntries = "allLogEntries";
    public static String RESPONSE_total = "total";
    /**
     * Response keys reuse the input key strings, so criteria and forceAll are read back under the
     * same names they were sent with.
     */
    public static String RESPONSE_criteria = "criteria";
    public static String RESPONSE_count = "count";
    public static String RESPONSE_forceAll = "forceAll";

    private LogEntryDAO logEntryDAO;


    public LoadLogEntriesIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");

        long lastSelectedAquariumId = intent.getLongExtra(LASTSELECTEDAQUARIUMID, -1);
        String criteria = intent.getStringExtra(CRITERIA);
        // a search criteria always needs the full list
        boolean loadAll = intent.getBooleanExtra(FORCEALL, false) || !TextUtils.isEmpty(criteria);


        if (lastSelectedAquariumId == -1) {
            Log.e(TAG, "Unexpected lastSelectedAquariumId with value -1. Returning");
        }

        if (loadAll) {
            Log.d(TAG, "forceAll is computed to true");
        }


        logEntryDAO = new LogEntryDAO();

        ArrayList<LogEntryItem> allLogEntries = new ArrayList<LogEntryItem>();


        if (loadAll) {
            allLogEntries.addAll(logEntryDAO.getAllOf(lastSelectedAquariumId, criteria));
        } else {
            // Without criteria or force-all only PAGE_SIZE entries load; comparing count with
            // total tells the receiver whether more exist.
            allLogEntries.addAll(logEntryDAO.getAllOfWithLimit(lastSelectedAquariumId, AquariumLoggerApp.PAGE_SIZE));
        }
        Log.d(TAG, "loaded " + allLogEntries.size() + " log entries (loadAll: " + loadAll + ").");

        Intent i = new Intent();
        i.setAction(ACTION_LoadLogEntriesIntentService);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putParcelableArrayListExtra(RESPONSE_allLogEntries, allLogEntries);
        // Total comes from a separate count query for the aquarium, independent of how many
        // entries were loaded here.
        i.putExtra(RESPONSE_total, logEntryDAO.getLogEntriesCount(lastSelectedAquariumId));
        i.putExtra(RESPONSE_criteria, criteria);
        i.putExtra(RESPONSE_count, allLogEntries.size());
        i.putExtra(RESPONSE_forceAll, loadAll);
        sendBroadcast(i);

        Log.d(TAG, "onHandleIntent exit");
    }
}
