package com.norlatix.common.data;

import java.util.ArrayList;

/**
 * ItemList to store items together with a selected group.
 *
 * @param <G> the type of group
 * @param <I> the type of item
 */
public interface ItemList<G, I> {
    void addItem(I item);

    void addItems(ArrayList<I> items);

    /**
     * The selected group is held apart from the items and needs no match to any item.
     */
    void setSelected(G group);

    G getSelected();

    int getSize();

    I getItem(int index);
}
