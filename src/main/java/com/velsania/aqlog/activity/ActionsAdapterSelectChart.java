/*
 * Adds a chart selection to ActionsAdapter as a set of action ids. toggle adds or removes an id,
 * getView ticks the row checkbox for ids in the set, and getSelectedActionIds copies the set into
 * an array.
 */
package com.velsania.aqlog.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.adapters.ActionsAdapter;
import com.velsania.aqlog.domain.Action;

import java.util.HashMap;
import java.util.List;

public class ActionsAdapterSelectChart extends ActionsAdapter {

	private HashMap<Long, Boolean> selectedActionIds = new HashMap<Long, Boolean>();
	
	public ActionsAdapterSelectChart(Context context,
			int listRowResourceId, List<Action> actions) {
		super(context, listRowResourceId, actions);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = super.getView(position, convertView, parent);
		
		Action action = actions.get(position);
		
		// Only ids in the set get setChecked(true); the row's other checkbox state comes from the
		// superclass view.
		if(selectedActionIds.containsKey(action.getId())) {
			((CheckBox) v.findViewById(R.id.list_item_checkbox)).setChecked(true);
		}
		return v;
	}	
	
	/**
	 * A present id is removed and an absent one added, so two toggles of the same id leave the set
	 * as it was.
	 */
	public void toggle(long actionId) {
		if(selectedActionIds.containsKey(actionId))
			selectedActionIds.remove(actionId);		
		else{
			selectedActionIds.put(actionId, true);
		}
	}

	public boolean isAtLeastOneChecked() {
		return !selectedActionIds.isEmpty();
	}
	
	public long[] getSelectedActionIds() {
		
		// Sized to the set and filled in the HashMap's key iteration order, not list order; an
		// empty selection gives a zero-length array.
		long[] result = new long[selectedActionIds.size()];
		int pos = 0;
		for(long actionId : selectedActionIds.keySet()){
			result[pos++] = actionId;
		}
		return result;
	}

}
