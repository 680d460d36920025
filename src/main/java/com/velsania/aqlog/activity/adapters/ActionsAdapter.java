/*
 * Backs a list of actions with multi-selection tracked by action id. A map of selected ids decides
 * which rows get the highlighted background. toggleSelection, selectView and removeSelection
 * change that map and call notifyDataSetChanged so visible rows redraw, while getSelectedIds and
 * getSelectedCount report the selection.
 */
package com.velsania.aqlog.activity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.domain.Action;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ActionsAdapter extends ArrayAdapter<Action> {
	private Context mContext;
	private LayoutInflater mInflater;
	private int listRowResourceId;
	/**
	 * Holds only selected ids, each mapped to true, because deselecting removes the key; its size
	 * is therefore the selection count.
	 */
	private HashMap<Long, Boolean> mSelectedItemsIds;

	public List<Action> actions;

	public ActionsAdapter(Context context, int resource, List<Action> objects) {
		super(context, resource, objects);
		this.actions = objects;
		this.mContext = context;
		this.listRowResourceId = resource;
		mSelectedItemsIds = new HashMap<Long, Boolean>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Action i = actions.get(position);
		if (i != null) {
			// A fresh row is inflated on every call; convertView is not reused.
			v = mInflater.inflate(listRowResourceId, null);

			TextView actionTextView = (TextView) v.findViewById(R.id.list_item_action_title);
			// Falls back to the platform text1 id, so a standard single-line list row layout works
			// as well as the custom one.
			if (actionTextView == null) {
				actionTextView = (TextView) v.findViewById(android.R.id.text1);
			}

			if (mSelectedItemsIds.containsKey(i.getId())) {
				v.setBackgroundResource(R.drawable.log_entry_background);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			actionTextView.setText(i.getActionName());
		}

		return v;
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Action getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions outside 0 to size - 1 yield -1.
		if (actions == null || (position <= actions.size() - 1 && position >= 0))
			return actions.get(position).getId();
		else
			return -1;
	}

	public void toggleSelection(long id) {
		boolean value = false;
		// An absent id counts as unselected: id 5 absent gives selectView(5, true), and a second
		// toggle gives selectView(5, false), which removes it.
		if (mSelectedItemsIds.containsKey(id))
			value = mSelectedItemsIds.get(id);

		selectView(id, !value);
	}

	public void removeSelection() {
		mSelectedItemsIds = new HashMap<Long, Boolean>();
		notifyDataSetChanged();
	}

	public void selectView(long id, boolean value) {
		if (value)
			mSelectedItemsIds.put(id, value);
		else
			mSelectedItemsIds.remove(id);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public Set<Long> getSelectedIds() {
		// Returns the map's live key view; removeSelection swaps in a new map, so a set obtained
		// earlier keeps the old ids.
		return mSelectedItemsIds.keySet();
	}
}
