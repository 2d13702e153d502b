/*
 * Supplies the fixed bind-card row, whose getEntry builds a fresh local Entry for the bind-card
 * key on every call.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;

public class BindCardItem implements CardListItem {
    @Override
    public int getType() {
        return TYPE_BIND_CARD;
    }

    public Entry getEntry() {
        return EntryFactory.create("norlatix.bindCard", Entry.EntryType.LOCAL);
    }
}
