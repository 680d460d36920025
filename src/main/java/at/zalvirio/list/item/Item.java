/*
 * Row contract: isSection picks header or entry layout, getId gives the selection id.
 */
package at.zalvirio.list.item;

public interface Item {

    boolean isSection();

    long getId();

}
