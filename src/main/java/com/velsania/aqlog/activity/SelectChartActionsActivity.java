/*
 * Lists the actions that have log entries for one aquarium, lets the user tick any of them, and
 * opens the chart screen with the ticked action ids. onCreate reads the aquarium id from the
 * launching intent and closes the screen at once when it is absent. Otherwise it wires the button
 * and list, then reloadActions fills the adapter. The adapter holds the selection: each tap
 * toggles one entry, and the button is enabled only while at least one entry is checked.
 */
package com.velsania.aqlog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.db.dao.ActionDAO;
import com.velsania.aqlog.db.dao.LogEntryDAO;
import com.velsania.aqlog.db.dao.OptionDAO;
import com.velsania.aqlog.domain.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class SelectChartActionsActivity extends ActionBarActivity {
	private static final String TAG = "com.velsania.aqlog.activity.SelectChartActionsActivity";
	private Long lastSelectedAquariumId;
	private ActionDAO actionDAO;
	private OptionDAO optionDAO;
	private LogEntryDAO logEntryDAO;

	private ActionsAdapterSelectChart actionsAdapterSelectChart;

	private Button generate_chart_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_chart_actions);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		actionDAO = new ActionDAO();
		optionDAO = new OptionDAO();
		logEntryDAO = new LogEntryDAO();

		// getLongExtra returns -1 when "aquariumId" is absent, so -1 means no aquarium was given;
		// the value is autoboxed into the Long field.
		lastSelectedAquariumId = getIntent().getLongExtra("aquariumId", -1);
		if (lastSelectedAquariumId.longValue() == -1) {
			Log.d(TAG, "Invalid lastSelectedAquariumId sent.");
			finish();
		} else {
			
			generate_chart_button = (Button) findViewById(R.id.generate_chart_button);
			generate_chart_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startShowChartActivity();
				}
			});
			
			// Initialialize the list of actions
			actionsAdapterSelectChart = new ActionsAdapterSelectChart(this, R.layout.list_item_action_select_chart,
					new ArrayList<Action>());
			ListView actionsList = (ListView) findViewById(R.id.actions_of_aquarium);
			actionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ActionsAdapterSelectChart adapter = (ActionsAdapterSelectChart) parent.getAdapter();
					// The row id handed over by the list is used as the key to toggle, so the
					// adapter's selection is tracked by id rather than by position.
					adapter.toggle(id);
					adapter.notifyDataSetChanged();
					// Re-evaluated after every tap, so unticking the last checked action disables
					// the button again.
					generate_chart_button.setEnabled(adapter.isAtLeastOneChecked());
				}
			});
			actionsList.setAdapter(actionsAdapterSelectChart);
			reloadActions();
		}

	}

	/**
	 * Rebuilds the list from scratch: clears the adapter, loads an Action for each distinct action
	 * id the log-entry DAO returns for this aquarium, sorts them by name if the option is set,
	 * then adds them in that order. When the option is off, the DAO's order is kept.
	 */
	private void reloadActions() {
		actionsAdapterSelectChart.clear();

		boolean sortActionsByName = optionDAO.getAsBoolean(OptionDAO.SHOW_SORTED_ACTIONS, false);

		List<Long> actionsIds = logEntryDAO.getAllDistinctActionIdsWithDeletedOf(lastSelectedAquariumId);
		Vector<Action> actions = new Vector<Action>();
		for (Long actionId : actionsIds) {
			Action action = actionDAO.get(actionId);
			actions.add(action);
		}

		if (sortActionsByName) {
			// Case-insensitive ordering: names "pH", "Ammonia" and "co2" end up as Ammonia, co2,
			// pH.
			Collections.sort(actions, new Comparator<Action>() {
				@Override
				public int compare(Action lhs, Action rhs) {
					return lhs.getActionName().compareToIgnoreCase(rhs.getActionName());
				}
			});
		}

		for (Action action : actions) {
			actionsAdapterSelectChart.add(action);
		}

		// An optional "actionId" extra preselects that action. The toggle runs after the actions
		// are added, so it refers to a loaded entry; -1 means nothing is preselected.
		long actionId = getIntent().getLongExtra("actionId", -1);
		if (actionId != -1) {
			// Select by default the action with id 'actionId'
			actionsAdapterSelectChart.toggle(actionId);
		}

		actionsAdapterSelectChart.notifyDataSetChanged();

	}
	
	/**
	 * Sends the checked ids as a long array, together with the aquarium id, to the chart screen.
	 */
	private void startShowChartActivity() {
		Intent myIntent = new Intent(getApplicationContext(), ShowChartActivity.class);
		Bundle args = new Bundle();
		args.putLongArray("selectedActionIds", actionsAdapterSelectChart.getSelectedActionIds());
		args.putLong("aquariumId", lastSelectedAquariumId);
		myIntent.putExtras(args);
		startActivityForResult(myIntent, 0);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean keepPropagating;

		switch (item.getItemId()) {
		// The action-bar up button enabled in onCreate just closes this screen; every other item
		// goes to the default handling.
		case android.R.id.home:
			finish();
			keepPropagating = false;
			break;
		default:
			keepPropagating = super.onOptionsItemSelected(item);
		}

		return keepPropagating;
	}

}
