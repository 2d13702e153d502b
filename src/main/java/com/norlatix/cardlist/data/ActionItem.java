/*
 * Holds a list row that pairs a display label with an Entry, both filled through setters after
 * construction.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.entry.Entry;

public class ActionItem implements CardListItem {
    private Entry entry;
    private String label;

    public Entry getEntry() {
        return entry;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * Reports the action row type so the list can tell this row apart from the others.
     */
    @Override
    public int getType() {
        return TYPE_ACTION;
    }
}
