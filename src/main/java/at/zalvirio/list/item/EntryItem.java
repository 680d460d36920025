/*
 * Holds one entry row for EntryAdapter: id, title, subtitle, optional photo and an isAction flag
 * that picks which texts and icon the row shows; isSection is always false.
 */
package at.zalvirio.list.item;

import com.velsania.aqlog.domain.Photo;

public class EntryItem implements Item {

    public final String title;
    public final String subtitle;
    public final long id;
    public final Photo photo;
    public boolean isAction;

    public EntryItem(long id, String title, String subtitle, boolean isAction, Photo photo) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id;
        this.isAction = isAction;
        this.photo = photo;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public long getId() {
        return id;
    }
    
}
