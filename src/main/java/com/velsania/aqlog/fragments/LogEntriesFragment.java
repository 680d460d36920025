/*
 * Shows the log entries of the selected aquarium as a list grouped under date headers, with
 * tutorials when there is no aquarium or no entry. A caller passes the aquarium id and count to
 * reloadLogEntryInformation, which hides the list and starts LoadLogEntriesIntentService with that
 * id, a load-all flag and the current search text. The service's broadcast comes in on a
 * background HandlerThread, where the receiver turns the entries into section and entry items,
 * then posts to the UI thread to fill the adapter, update the header and refresh the options menu.
 * A long click starts a contextual action mode for deleting, charting, adding a calendar reminder
 * or moving the selected entries; a plain click opens the entry for editing.
 */
package com.velsania.aqlog.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.zalvirio.list.item.EntryAdapter;
import at.zalvirio.list.item.EntryItem;
import at.zalvirio.list.item.Item;
import at.zalvirio.list.item.SectionItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velsania.aqlog.AquariumLoggerApp;
import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.AddAquariumActivity;
import com.velsania.aqlog.activity.AddLogEntryActivity;
import com.velsania.aqlog.activity.AppContentActivity;
import com.velsania.aqlog.activity.SelectChartActionsActivity;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.AquariumDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.db.dao.PhotoDAO;
import com.velsania.aqlog.domain.Action;
import com.velsania.aqlog.domain.Aquarium;
import com.velsania.aqlog.domain.LogEntry;
import com.velsania.aqlog.domain.LogEntryItem;
import com.velsania.aqlog.domain.Photo;
import com.velsania.aqlog.tasks.LoadLogEntriesIntentService;
import com.velsania.aqlog.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for list clicks, long clicks and search text, so the search field and
 * the list both lead back to the same load path.
 */
public class LogEntriesFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener {

	private static String TAG = LogEntriesFragment.class.getCanonicalName();

	private AquariumLoggerApp app;
	private AquariumDAO aquariumDAO;
	private LogEntryDAO logEntryDAO;
	private ActionDAO actionDAO;
	private OptionDAO optionDAO;
	private PhotoDAO photoDAO;
	/**
	 * Non-null only while the contextual mode runs; onItemClick reads it to choose between editing
	 * and selecting, and onDestroyActionMode resets it.
	 */
	private ActionMode mActionMode;
	private EntryAdapter entryAdapter;
	private ListView log;
	/**
	 * Created in onCreateView and unregistered in onDestroyView, so each view has its own receiver
	 * and handler thread.
	 */
	private LoadLogEntriesBroadcastReceiver loadLogEntriesBroadcastReceiver;
	private Handler handler;

	/**
	 * Both hold the values last given to reloadLogEntryInformation; the load-all button, search,
	 * the dialogs and menu preparation reuse them instead of asking the caller again.
	 */
	private int aquariumsCount;
	private long lastSelectedAquariumId;
	/**
	 * Stored so the receiver can run onPrepareOptionsMenu after a load; it stays null until
	 * onCreateOptionsMenu has run.
	 */
	private Menu appMenu;
	private SearchView searchView;

	/**
	 * The current search text, sent with every load request and echoed back in the broadcast; an
	 * empty string means no filter.
	 */
	private String criteria = "";

	/**
	 * These ids are used both to add the menu items and to look them up again in toggleMenuItem.
	 */
	public final static int SEARCH_MENU_ID = 104;
	public final static int ADD_NEW_LOG_MENU_ID = 103;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");			
		super.onCreate(savedInstanceState);
		// The instance and its fields survive configuration changes while the view is rebuilt, so
		// onCreateView and onDestroyView run again each time and must pair up.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the application class to be AquariumLoggerApp; onCreateView later
		// reads the pro flag from it.
		app = (AquariumLoggerApp) activity.getApplication();
		Log.d(TAG, "onAttach");			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");			

		loadLogEntriesBroadcastReceiver = new LoadLogEntriesBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter(LoadLogEntriesIntentService.ACTION_LoadLogEntriesIntentService);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// Broadcasts are delivered on this thread's looper, so onReceive runs off the main thread:
		// its database reads can happen there, but any view change must be posted to the UI
		// thread.
		HandlerThread handlerThread = new HandlerThread("LoadLogEntriesReceiverThread");
		handlerThread.start();

		Looper looper = handlerThread.getLooper();
		handler = new Handler(looper);

		getActivity().registerReceiver(loadLogEntriesBroadcastReceiver, intentFilter, null, handler);
		View rootView = inflater.inflate(R.layout.logentries,container, false);

		// Only the non-pro build shows and loads the banner.
		if (!app.isProVersion()) {
			AdView adView = (AdView) rootView.findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			adView.loadAd(adRequest);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");			

		super.onActivityCreated(savedInstanceState);

		aquariumDAO = new AquariumDAO();
		logEntryDAO = new LogEntryDAO();
		actionDAO = new ActionDAO();
		optionDAO = new OptionDAO();
		photoDAO = new PhotoDAO();

		ArrayList<Item> items = new ArrayList<Item>();
		entryAdapter = new EntryAdapter(getActivity(),items);

		log = (ListView) getView().findViewById(R.id.logEntries);
		log.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		log.setOnItemClickListener(this);
		log.setOnItemLongClickListener(this);

		// The header is added before setAdapter, which older ListView versions require; it takes
		// position 0 and shifts every entry down by one.
		View view = getLayoutInflater(savedInstanceState).inflate(R.layout.list_header_entry_pro, log, false);			
		log.addHeaderView(view);

		Button headerLoadAll = (Button) getView().findViewById(R.id.list_header_loadall);
		headerLoadAll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Repeats the last load with forceAll true, so the service returns every entry
				// instead of one page.
				reloadLogEntryInformation(lastSelectedAquariumId, aquariumsCount, true);
			}
		});

		log.setAdapter(entryAdapter);

		TextView welcomeTitle = (TextView) getView().findViewById(R.id.welcome_message_no_aquarium_title);
		ImageView welcomeImage = (ImageView) getView().findViewById(R.id.welcome_message_no_aquarium_imageview);

		// The welcome title is a format string filled with the app name.
		welcomeTitle.setText(String.format(getResources().getString(R.string.welcome_message_no_aquarium_title), getResources().getString(R.string.app_name)));
		welcomeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityAddNewAquarium();
			}
		});

		ImageView noLogEntryImage = (ImageView) getView().findViewById(R.id.welcome_message_no_logentry_imageview);
		noLogEntryImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityAddNewLogEntry();
			}
		});

		searchView = new SearchView(getView().getContext());
		searchView.setQueryHint(getResources().getString((R.string.search_log_entries_hint)));
		searchView.setOnQueryTextListener(this);

	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");

		criteria = "";
		// Must match the registration in onCreateView; unregistering a receiver that is not
		// registered throws.
		getActivity().unregisterReceiver(loadLogEntriesBroadcastReceiver);
		// The receiver's handler thread ends with it; a new view starts its own.
		handler.getLooper().quit();

		super.onDestroyView();
	}

	/**
	 * Hides the list and the no-entry tutorial until the broadcast decides what to show; with zero
	 * aquariums only the no-aquarium tutorial is visible.
	 */
	public void reloadLogEntryInformation(final long lastSelectedAquariumId, final int aquariumsCount, boolean forceAll) {
		Log.d(TAG, "reloadLogEntryInformation: lastSelectedAquariumId: " + lastSelectedAquariumId);			

		this.lastSelectedAquariumId = lastSelectedAquariumId;
		this.aquariumsCount = aquariumsCount;

		getView().findViewById(R.id.no_logentry_tutorial).setVisibility(View.GONE);
		log.setVisibility(View.GONE);

		if (aquariumsCount==0) {
			getView().findViewById(R.id.no_aquarium_tutorial).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.no_aquarium_tutorial).setVisibility(View.GONE);
		}

		startServiceLoadLogEntries(lastSelectedAquariumId, forceAll);
	}

	private void startServiceLoadLogEntries(final long lastSelectedAquariumId, boolean forceAll) {

		// Shows the progress dialog; the receiver turns it off when the results arrive.
		setLoading(true);
		Intent msgIntent = new Intent(getActivity(), LoadLogEntriesIntentService.class);
		msgIntent.putExtra(LoadLogEntriesIntentService.LASTSELECTEDAQUARIUMID, lastSelectedAquariumId);
		msgIntent.putExtra(LoadLogEntriesIntentService.FORCEALL, forceAll);
		// The field is sent, so a reload keeps whatever search text is active.
		msgIntent.putExtra(LoadLogEntriesIntentService.CRITERIA, criteria);
		getActivity().startService(msgIntent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d(TAG, "onCreateOptionsMenu");			

		this.appMenu = menu;
		// The search item carries a SearchView as its action view, and its text changes go to
		// onQueryTextChange.
		MenuItem searchItem = menu.add(0, SEARCH_MENU_ID, 0, "Search");
		searchItem.setIcon(android.R.drawable.ic_menu_search);
		MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

		SearchView sv = new SearchView(getActivity());
		sv.setQueryHint(getResources().getString((R.string.search_log_entries_hint)));
		sv.setOnQueryTextListener(this);
		MenuItemCompat.setActionView(searchItem, sv);

		// The order value 1 puts this item after search.
		MenuItem addNewLogItem = menu.add(0, ADD_NEW_LOG_MENU_ID, 1, R.string.menu_new_log).setIcon(R.drawable.ic_dialog_addnewlogentry);
		MenuItemCompat.setShowAsAction(addNewLogItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG, "onPrepareOptionsMenu: " + menu);			

		// The receiver calls this with appMenu, which is null if the menu has not been created
		// yet; with no aquarium both items are hidden and disabled.
		if (menu==null) {
			super.onPrepareOptionsMenu(menu);
		} else if (this.aquariumsCount==0) {
			toggleMenuItem(menu, ADD_NEW_LOG_MENU_ID, false);
			toggleMenuItem(menu, SEARCH_MENU_ID, false);
		} else {
			toggleMenuItem(menu, ADD_NEW_LOG_MENU_ID, true);
			toggleMenuItem(menu, SEARCH_MENU_ID, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the add item is handled here; the search item opens its action view instead.
		switch (item.getItemId()) {
		case ADD_NEW_LOG_MENU_ID:
			startActivityAddNewLogEntry();	
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String criteria) {
		Log.d(TAG, "onQueryTextChange: " + criteria);			

		// The parameter shadows the field, hence the explicit this.
		this.criteria = criteria;
		// Each change of text starts a new paged load of the current aquarium; unlike
		// reloadLogEntryInformation, it leaves the tutorial and list visibility as they are.
		startServiceLoadLogEntries(this.lastSelectedAquariumId, Boolean.FALSE);

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String criteria) {
		Log.d(TAG, "onQueryTextSubmit: " + criteria);			

		// Loads already follow each text change, so submit only reports the event as handled.
		return true;
	}

	/**
	 * The id must exist in the given menu, since the result of findItem is used without a check.
	 */
	private void toggleMenuItem(Menu menu, int menuid, boolean enable) {
		MenuItem item = menu.findItem(menuid);
		item.setVisible(enable);
		item.setEnabled(enable);
	}


	private void startActivityAddNewAquarium() {
		Intent myIntent = new Intent(getActivity(), AddAquariumActivity.class);		
		startActivityForResult(myIntent, 0);
	}

	private void startActivityAddNewLogEntry() {
		Intent myIntent = new Intent(getActivity(), AddLogEntryActivity.class);
		Bundle bundle = new Bundle();
		// Passing the selected aquarium makes the new entry belong to it.
		bundle.putLong("aquariumId", lastSelectedAquariumId);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 0);
	}

	private void startActivityEditLogEntry(long itemId) {
		// Editing reuses the add screen, which also gets the entry id.
		Intent myIntent = new Intent(getActivity(), AddLogEntryActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("logEntryId", itemId); 
		bundle.putLong("aquariumId", lastSelectedAquariumId);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, 0);
	}

	private void startActivityShowChart(long logEntryIdToChart) {
		LogEntry logEntry = logEntryDAO.get(logEntryIdToChart);

		// A NOTE entry has no action to chart, so only a toast is shown.
		if (logEntry.getLogType().equals(LogEntry.LogEntryType.NOTE)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.chartError), Toast.LENGTH_LONG).show();			
		} else {
			Intent myIntent = new Intent(getActivity(), SelectChartActionsActivity.class);
			Bundle bundle = new Bundle();
			// The chart is chosen by the entry's action together with the selected aquarium, not
			// by the entry itself.
			bundle.putLong("actionId", logEntry.getActionId());
			bundle.putLong("aquariumId", lastSelectedAquariumId);
			myIntent.putExtras(bundle);
			startActivityForResult(myIntent, 0);
		}
	}

	private void showAddReminderDialog(long logEntryIdToRemind) {
		LogEntry logEntry = logEntryDAO.get(logEntryIdToRemind);
		Aquarium aquarium = aquariumDAO.get(logEntry.getAquariumId());
		Action action  = actionDAO.get(logEntry.getActionId());

		// The reminder starts one week from now on the hour: at 14:37 on day D, the begin time is
		// D+7 at 14:00:00.000, and the end time one hour later is 15:00.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 7);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("allDay", false);		
		// Repeats weekly for 24 occurrences.
		intent.putExtra("rrule", "FREQ=WEEKLY;COUNT=24");
		intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
		intent.putExtra("title", action.getActionName());
		intent.putExtra("allDay", 0);      // 0 for false, 1 for true
		intent.putExtra("eventStatus", 1);       // 0 for tentative, 1 for confirmed, 2 for canceled
		intent.putExtra("visibility", 0);     // 0 for default, 1 for private, 2 for public, 3 for confidential
		intent.putExtra("transparency", 0); // 0 for opaque, 1 for transparent
		intent.putExtra("hasAlarm", 1);    // 0 for false, 1 for true
		// The event location is the aquarium name prefixed with @.
		intent.putExtra("eventLocation", "@" + aquarium.getAquariumName());

		// startActivity throws when no app handles the event intent; the catch turns that into a
		// toast.
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getActivity(), getResources().getString(R.string.calendar_no_calendar), Toast.LENGTH_LONG).show();			
		}

	}

	private void startMoveLogEntry(final Set<Long> selectedIds) {
		// The dialog rows follow the list order, so the index "which" maps straight back to the
		// aquarium in this list; the current aquarium is listed too.
		final List<Aquarium> aquariums = aquariumDAO.getAll();

		List<CharSequence> aquariumsName = new ArrayList<CharSequence>();

		for (Aquarium aquarium : aquariums) {

			aquariumsName.add(aquarium.getAquariumName());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.menu_move_to_aquarium))
		.setItems(aquariumsName.toArray(new CharSequence[aquariumsName.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				for (long logEntryId : selectedIds) {
					LogEntry toBeMoved = logEntryDAO.get(logEntryId);
					toBeMoved.setAquariumId(aquariums.get(which).getId());
					logEntryDAO.updateLogEntry(toBeMoved);
				}

				// The reload shows the current aquarium again, so entries moved away drop out of
				// the list.
				reloadLogEntryInformation(lastSelectedAquariumId, aquariumsCount, false);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDeleteLogEntryDialog(final Set<Long> selectedIds) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder
		.setMessage(R.string.dialog_log_entry_delete)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {

				for (long logEntryId : selectedIds) {
					// Each selected entry is deleted one at a time, with photoDAO passed along to
					// the delete.
					logEntryDAO.deleteLogEntry(logEntryId, photoDAO);
				}

				reloadLogEntryInformation(lastSelectedAquariumId, aquariumsCount, false);
			}
		})
		.setNegativeButton(R.string.dialog_no,new DialogInterface.OnClickListener() {
			// Cancelling does nothing; the dialog just closes.
			public void onClick(DialogInterface dialog,int id) {
			}
		});

		AlertDialog alertLongPressMenu = alertDialogBuilder.create();
		alertLongPressMenu.show();
	}

	/**
	 * The receiver calls this from its background thread, so the change is posted to the UI
	 * thread; the hosting activity must be an AppContentActivity.
	 */
	private void setLoading(final boolean isLoading) {
		final AppContentActivity mainActivity = (AppContentActivity) getActivity();
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainActivity.manageProgressDialog(isLoading);	
			}
		});
	}

	/**
	 * Builds and drives the contextual menu for the entries selected in the adapter.
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.log_entries_context_menu, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			boolean enabled = true;
			Set<Long> selectedIds = entryAdapter.getSelectedIds();
			// Chart and calendar act on one entry only, because onActionItemClicked takes the
			// first selected id.
			if (selectedIds.size()!=1) {
				enabled = false;
			}

			toggleMenuItem(menu, R.id.menu_logentry_chart, enabled);
			toggleMenuItem(menu, R.id.menu_logentry_calendar, enabled);
			// Moving is offered only when there is another aquarium to move to, so at least two
			// must exist.
			toggleMenuItem(menu, R.id.menu_logentry_move, aquariumsCount>1);

			return true;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Every handled item finishes the mode below, and onDestroyActionMode then clears the
			// selection; unknown items return false and leave the mode open.
			Set<Long> selectedIds = entryAdapter.getSelectedIds();

			switch (item.getItemId()) {

			case R.id.menu_logentry_delete:

				showDeleteLogEntryDialog(selectedIds);
				break;
			case R.id.menu_logentry_chart:

				startActivityShowChart(selectedIds.iterator().next());
				break;
			case R.id.menu_logentry_calendar:

				showAddReminderDialog(selectedIds.iterator().next());
				break;
			case R.id.menu_logentry_move:

				startMoveLogEntry(selectedIds);
				break;

			default:
				return false;
			}

			mode.finish();
			return true;
		}

		/** Called when the user exits the action mode */
		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Once the selection is cleared and the field is null, later clicks open entries for
			// editing again.
			entryAdapter.removeSelection();
			mActionMode = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Outside action mode a click edits the entry with this adapter id; inside, it toggles the
		// selection.
		if (mActionMode == null) {
			startActivityEditLogEntry(id);
		} else {
			onListItemSelect(id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long click, so no plain click follows it.
		onListItemSelect(id);
		return true;
	}

	/**
	 * Toggles one id, then starts, finishes or refreshes the action mode depending on whether
	 * anything is still selected.
	 */
	public void onListItemSelect(long id) {

		entryAdapter.toggleSelection(id);
		boolean hasCheckedItems = entryAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {
			// there are some selected items, start the actionMode
			ActionBarActivity mainActivity = ((ActionBarActivity) getActivity());
			mActionMode = mainActivity.startSupportActionMode(new ActionModeCallback());
			// The action bar of support 23.1.1 skips onPrepareActionMode when it starts a mode, so
			// the menu is prepared here.
			mActionMode.invalidate();
		}
		else if (!hasCheckedItems && mActionMode != null) {
			// there no selected items, finish the actionMode
			mActionMode.finish();
		}
		else if (hasCheckedItems) {
			// the selection changed while the actionMode is running, refresh its menu
			mActionMode.invalidate();
		}

		if (mActionMode != null) {
			// The title uses the singular string for one item, otherwise the plural string filled
			// with the count, for example 3.
			int howMany = entryAdapter.getSelectedCount();

			String title = null;

			if (howMany==1) {
				title = getString(R.string.actionmenu_item);
			} else {
				title = String.format(getString(R.string.actionmenu_items), howMany);
			}

			mActionMode.setTitle(title);			
		}	
	}

	/**
	 * Runs on the handler thread set up in onCreateView and builds the list items away from the
	 * main thread.
	 */
	public class LoadLogEntriesBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Uses the search text the service echoes back, so the header matches the results even
			// if the field has changed since.
			final String criteria = intent.getStringExtra(LoadLogEntriesIntentService.RESPONSE_criteria);
			Log.d(TAG, "received broadcast: criteria: " + criteria);			
			final int count = intent.getIntExtra(LoadLogEntriesIntentService.RESPONSE_count, 0);
			Log.d(TAG, "recevied broadcast: count: " + count);			
			final int total = intent.getIntExtra(LoadLogEntriesIntentService.RESPONSE_total, 0);
			Log.d(TAG, "recevied broadcast: total: " + total);			

			ArrayList<LogEntryItem> allLogEntries = intent.getParcelableArrayListExtra(LoadLogEntriesIntentService.RESPONSE_allLogEntries);
			Log.d(TAG, "recevied broadcast: allLogEntries: " + allLogEntries.size());			
			boolean forceAll = intent.getBooleanExtra(LoadLogEntriesIntentService.RESPONSE_forceAll, false);

			//First photo of all logentries
			Hashtable<Long, Photo> photos = photoDAO.getFirstPhotoOf(allLogEntries);

			// insert separators and fill items
			final List<Item> items = new ArrayList<Item>();
			Date lastDate = null;

			final Activity parentActivity = getActivity(); 

			// The fragment may already be detached when a broadcast arrives, so the items are
			// dropped.
			if (parentActivity==null) {
				Log.e(TAG, "getActivity() returned null. Exiting.");			
				return;
			}

			boolean showWeekendColourPref = optionDAO.getAsBoolean(OptionDAO.SHOW_WEEKEND_COLOR, true);

			if (!allLogEntries.isEmpty()) {
				//Inserting the first section header when forceAll is true or fewer than 50 entries were loaded
				boolean forceDate = (forceAll || (!forceAll && allLogEntries.size()<AquariumLoggerApp.PAGE_SIZE));

				//Looping in reverse order
				for (int i=allLogEntries.size()-1; i>=0; i--) {
					LogEntryItem logEntryItem = allLogEntries.get(i);

					// With dates D1, D1, D2 in loop order and forceDate true, the items come out
					// as header D1, entry, entry, header D2, entry.
					if (	//We view section header if this is the FIRST section to view and forceDate is TRUE
							((lastDate==null && forceDate) || 
							//OR we view section header if lastDate is not the same as this date
							(lastDate!=null && DateUtil.compare(lastDate, logEntryItem.getLogDate()) != 0))

							) {

						String headerText = DateUtil.formatDate(parentActivity, logEntryItem.getLogDate());

						String logDateStringified = DateUtil.getRelativeTimeSpanString(parentActivity, logEntryItem.getLogDate().getTime());

						headerText = headerText + " (" + logDateStringified + ")";

						// -1 is passed unless the date falls on a weekend and the weekend colour
						// option, which defaults to on, is set.
						int colour = -1;

						if (DateUtil.isWeekend(logEntryItem.getLogDate()) && showWeekendColourPref) {
							colour = Color.RED;
						}

						items.add(new SectionItem(
								headerText,
								colour));
					}

					// Updated after each entry, so the next entry is compared with the one just
					// added.
					lastDate = logEntryItem.getLogDate();

					// An entry with no action name is added as a non-action entry.
					boolean isAction = logEntryItem.getActionName()!=null;

					final String logEntryDetails = logEntryItem.getActionDetails();
					final String logEntryActionName = logEntryItem.getActionName();

					Photo photo = photos.get(logEntryItem.getLogEntryId());

					items.add(new EntryItem(logEntryItem.getLogEntryId(), 
							logEntryActionName,
							logEntryDetails, 
							isAction, photo));
				}
			}

			final View parentView = LogEntriesFragment.this.getView();
			// The view may be gone by now; bailing out here also skips turning the progress dialog
			// off.
			if (parentView==null) {
				Log.e(TAG, "getView() returned null. Exiting.");			
				return;			
			}

			setLoading(false);

			parentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter is cleared and filled on the UI thread, with a single notify
					// after all items are added.
					entryAdapter.clear();					
					// The position of the last item, which is selected after filling so the list
					// scrolls to the end. The list header takes position 0.
					int scrollToPos = items.size();

					for (int i=0; i<items.size(); i++) {
						entryAdapter.add(items.get(i));
					}

					entryAdapter.notifyDataSetChanged();

					// A total of zero means the aquarium has no entries at all, so the tutorial
					// replaces the list; with no aquarium, the no-aquarium tutorial stands alone.
					if (total==0) {
						LogEntriesFragment.this.getView().findViewById(R.id.no_logentry_tutorial).setVisibility(aquariumsCount>0 ? View.VISIBLE : View.GONE);
						LogEntriesFragment.this.getView().findViewById(R.id.logEntries).setVisibility(View.GONE);					
					} else {
						LogEntriesFragment.this.getView().findViewById(R.id.no_logentry_tutorial).setVisibility(View.GONE);
						LogEntriesFragment.this.getView().findViewById(R.id.logEntries).setVisibility(View.VISIBLE);
					}

					TextView headerTitle = (TextView) LogEntriesFragment.this.getView().findViewById(R.id.list_header_title);
					TextView headerSummary = (TextView) LogEntriesFragment.this.getView().findViewById(R.id.list_header_summary);

					// A search shows the found count and disables load all; when everything is
					// loaded, count equals total; otherwise, for example with count 50 and total
					// 120, the title shows 50, the summary 120 and load all stays enabled.
					if (criteria.length() >0 ) {
						headerTitle.setText(LogEntriesFragment.this.getResources().getString(R.string.list_header_title_loaded));
						LogEntriesFragment.this.getView().findViewById(R.id.list_header_loadall).setEnabled(false);					
						headerSummary.setText(String.format(LogEntriesFragment.this.getResources().getString(R.string.list_header_summary_found), count));
					} else if (count == total) {

						headerTitle.setText(LogEntriesFragment.this.getResources().getString(R.string.list_header_title_loaded));
						LogEntriesFragment.this.getView().findViewById(R.id.list_header_loadall).setEnabled(false);					
						headerSummary.setText(String.format(LogEntriesFragment.this.getResources().getString(R.string.list_header_summary), total));
					} else {
						headerTitle.setText(String.format(LogEntriesFragment.this.getResources().getString(R.string.list_header_title), count));
						LogEntriesFragment.this.getView().findViewById(R.id.list_header_loadall).setEnabled(true);
						headerSummary.setText(String.format(LogEntriesFragment.this.getResources().getString(R.string.list_header_summary), total));					
					}
					log.setSelection(scrollToPos);		
					// Runs menu preparation again with the stored menu so the items follow the
					// current aquarium count; a null menu is handled there.
					LogEntriesFragment.this.onPrepareOptionsMenu(appMenu);
				}
			});	
		}
	}
}
