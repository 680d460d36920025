/*
 * Turns a list of Item objects into ListView rows of two kinds: section headers with a coloured
 * title, and entry rows with texts, an icon and an optional photo thumbnail. getItemViewType and
 * getViewTypeCount tell the ListView there are two row kinds, so a recycled convertView handed to
 * getView matches the kind being drawn. Selection is a map keyed by item id. toggleSelection,
 * selectView and removeSelection change it and call notifyDataSetChanged, and the redraw that
 * follows lets getView give selected entries the highlight background.
 */
package at.zalvirio.list.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsania.aqlog.R;
import com.velsania.aqlog.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This is a normal Android List adapter with a minimal change to handle sections
 */
public class EntryAdapter extends ArrayAdapter<Item> {
    private static String TAG = EntryAdapter.class.getName();

    private Context context;
    private ArrayList<Item> items;

    private LayoutInflater inflater;

    /**
     * Ids of selected entries; only the keys matter, because selectView stores true and removes
     * the key on deselect.
     */
    private HashMap<Long, Boolean> mSelectedItemsIds;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.mSelectedItemsIds = new HashMap<Long, Boolean>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end give -1 instead of an id; with 3 items, position 3 returns -1.
        if (items != null && (position > items.size() - 1 || position < -1))
            return -1;
        return items.get(position).getId();
    }

    @Override
    public void clear() {
        // Empties both the superclass data and the items list that getView and getItemViewType
        // read directly.
        super.clear();
        items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and entries type 1; both values must stay below getViewTypeCount.
        return items.get(position).isSection() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final Item i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                SectionItem si = (SectionItem) i;
                // Headers are inflated anew on every call and never reuse convertView, so they
                // carry no ViewHolder.
                v = inflater.inflate(R.layout.list_item_section, null);

                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                sectionView.setText(si.getTitle());
                sectionView.setTextColor(si.getColor());
            } else {
                final EntryItem ei = (EntryItem) i;
                ViewHolder holder;

                // View types keep headers apart, so a non-null convertView here is an entry row
                // from an earlier call and its tag holds a ViewHolder.
                if (v == null ) {
                    v = inflater.inflate(R.layout.list_item_entry, null);
                    // well set up the ViewHolder
                    holder = new ViewHolder();
                    holder.title = (TextView) v.findViewById(R.id.list_item_entry_title);
                    holder.subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
                    holder.icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
                    holder.thumbImage = (ImageView) v.findViewById(R.id.list_item_thumb_image);
                    // store the holder with the view.
                    v.setTag(holder);
                }else{
                    // we've just avoided calling findViewById() on resource everytime
                    // just use the viewHolder
                    holder = (ViewHolder) v.getTag();
                }

                // Both branches set the background because a recycled row may still show the
                // highlight of the item it drew before.
                if (mSelectedItemsIds.containsKey(ei.getId())) {
                    v.setBackgroundResource(R.drawable.log_entry_background);
                }else{
                    v.setBackgroundColor(Color.TRANSPARENT);
                }

                // Action entries show title and subtitle with the log-entry icon; other entries
                // put their subtitle text in the title view and hide the subtitle view.
                if (ei.isAction) {
                    holder.title.setText(ei.title);
                    holder.subtitle.setText(ei.subtitle);
                    holder.subtitle.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_dialog_logentry);
                } else {
                    holder.title.setText(ei.subtitle);
                    holder.subtitle.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_dialog_remark);
                }

                // Hiding the thumbnail when there is no photo keeps a recycled row from showing
                // the previous item's image.
                if (ei.photo != null) {
                    holder.thumbImage.setVisibility(View.VISIBLE);
                    new ImageLoader().load(ei.photo, holder.thumbImage);
                } else {
                    holder.thumbImage.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

    /**
     * An id missing from the map counts as unselected, so the first toggle selects it and the
     * second removes it.
     */
    public void toggleSelection(long id) {
        boolean selectBool = false;
        if (mSelectedItemsIds.containsKey(id)) {
            selectBool = mSelectedItemsIds.get(id);
        }
		selectView(id, !selectBool);
	}

    /**
     * Replaces the map instead of clearing it, so a set returned earlier by getSelectedIds keeps
     * its ids.
     */
    public void removeSelection() {
		mSelectedItemsIds = new HashMap<Long, Boolean>();
		notifyDataSetChanged();
	}

    /**
     * Deselecting removes the key rather than storing false, which keeps getSelectedCount equal to
     * the number of selected ids.
     */
    public void selectView(long id, boolean value) {
		if (value) {
            mSelectedItemsIds.put(id, value);
        }else{
			mSelectedItemsIds.remove(id);
        }
		notifyDataSetChanged();
	}

    public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

    public Set<Long> getSelectedIds() {
		// Returns the map's live key view, not a copy, so later selectView calls change it.
		return mSelectedItemsIds.keySet();
	}

    /**
     * The ViewHolder pattern hold a reference to children views
     *         to avoid unneccessary calls to findViewById() on each row.
     */
    static class ViewHolder{
        TextView title;
        TextView subtitle;
        ImageView icon;
        ImageView thumbImage;
    }
}
