package at.zalvirio.list.item;

/**
 * A header row of EntryAdapter: a title drawn in its own colour. Sections have no id of their own.
 */
public class SectionItem implements Item {

    private final String title;
    private final int color;

    public SectionItem(String title, int color) {
        this.title = title;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public long getId() {
        return -1;
    }

}
