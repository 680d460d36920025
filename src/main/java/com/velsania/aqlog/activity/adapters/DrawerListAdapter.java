/*
 * Feeds the navigation drawer a flat list of section headers, aquarium rows, and fixed settings
 * and tools rows. Each add method builds a DrawerListEntry of the matching type and appends it.
 * getView picks the header or row layout from the entry type, and the two view types keep recycled
 * views from crossing between those layouts. setLastSelectedAquariumId chooses which row shows the
 * selected marker and refreshes the list.
 */
package com.velsania.aqlog.activity.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.activity.DrawerListEntry;
import com.velsania.aqlog.domain.Aquarium;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<DrawerListEntry> {
	private static String TAG = "com.velsania.aqlog.activity.adapters.DrawerListAdapter";
	/**
	 * The same list object is handed to the superclass, so entries appended through add() appear
	 * here and in getCount.
	 */
	private List<DrawerListEntry> values = new ArrayList<DrawerListEntry>();
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Compared with each non-header entry's id in getView to place the selected marker.
	 */
	private long lastSelectedAquariumId;
	
	public DrawerListAdapter(Context context, List<DrawerListEntry> values) {
		super(context, R.layout.list_item_drawer, values);
		this.context = context;
		this.values = values;
		
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerListEntry item = this.getItem(position);
		
		View view = convertView;
		// Only a null convertView is inflated; a recycled view is reused as is, which works
		// because getItemViewType makes the list recycle views within one layout type.
		if (view == null) {
			int layout = R.layout.list_item_drawer;
			
			if (item.isHeader()) {
				layout = R.layout.list_item_drawer_header;
			}
			
			view = layoutInflater.inflate(layout, null);			
		}

		if (item != null) {
			if (item.isHeader()) {
		        TextView headerName = (TextView)view.findViewById(R.id.menurow_title);
		        headerName.setText(item.getEntryName());
			} else {
				TextView labelView = (TextView) view.findViewById(R.id.list_item_drawer_label);
				ImageView iconView = (ImageView) view.findViewById(R.id.list_item_drawer_image);
				labelView.setText(item.getEntryName());
				iconView.setImageDrawable(item.getDrawable());
				
				ImageView list_item_drawer_selected = (ImageView) view.findViewById(R.id.list_item_drawer_selected);

				// The marker is hidden with INVISIBLE, not GONE, so the row keeps its width
				// whether or not it is selected.
				if (item.getId() == lastSelectedAquariumId) {
					list_item_drawer_selected.setVisibility(View.VISIBLE);
				} else {
					list_item_drawer_selected.setVisibility(View.INVISIBLE);
				}
			}
		}

		return view;
	}

	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable to free its memory at once; that
	 * bitmap must not be drawn afterwards. Other drawable types are left alone.
	 */
	public static void cleanup(ImageView imageView) {
		if (imageView != null) {
			Drawable d = imageView.getDrawable();
			if (d != null) {
				if (d instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap b = bd.getBitmap();
					Log.d(TAG, "recycle()");
					b.recycle();
				}
			}
		}
	}
	
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and every other entry type 1, matching the count of 2 above.
        return getItem(position).isHeader() ? 0 : 1;
    }
    
    
    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return ! getItem(position).isHeader();
    }

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public DrawerListEntry getItem(int position) {
		return values.get(position);
	}

	public void addFromAquarium(Aquarium aquarium) {
		DrawerListEntry listEntry = new DrawerListEntry();
		listEntry.setEntryName(aquarium.getAquariumName());
		listEntry.setId(aquarium.getId());
		listEntry.setType(DrawerListEntry.AQUARIUM_TYPE);
		// The aquarium's id is stored on the entry so the selected marker can be matched against
		// it.
		listEntry.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_dialog_aquarium));
		add(listEntry);
	}

	public void addSettings() {
		DrawerListEntry listEntry = new DrawerListEntry();
		listEntry.setEntryName(context.getResources().getString(R.string.menu_settings));
		listEntry.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_dialog_options));
		listEntry.setType(DrawerListEntry.SETTINGS_TYPE);
		add(listEntry);		
	}
	
	public void addHeader(String headerTitle) {
		DrawerListEntry listEntry = new DrawerListEntry();
		listEntry.setEntryName(headerTitle);
		// Headers get no id or icon; getView shows only their title.
		listEntry.setType(DrawerListEntry.HEADER_TYPE);
		add(listEntry);		
	}

	public void setLastSelectedAquariumId(long lastSelectedAquariumId) {
		Log.d(TAG, "setLastSelectedAquariumId: " + lastSelectedAquariumId);
		this.lastSelectedAquariumId = lastSelectedAquariumId;
		// Redraws the rows so the marker moves to the newly selected aquarium.
		notifyDataSetChanged();
	}

	public void addTools() {
		DrawerListEntry listEntry = new DrawerListEntry();
		listEntry.setEntryName(context.getResources().getString(R.string.title_activity_tools));
		listEntry.setDrawable(getContext().getResources().getDrawable(R.drawable.ic_dialog_tools));
		listEntry.setType(DrawerListEntry.TOOLS_TYPE);
		add(listEntry);		
	}
}
