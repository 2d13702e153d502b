package com.norlatix.common.entry;

/**
 * A consumer for handling items.
 */
public interface EntryConsumer {
    /**
     * Consume the item.
     */
    void accept(Entry entry);
}
