package com.norlatix.bankcard.component;

/**
 * Notified at the start and end of a drag.
 */
public interface DragStateListener {
    /**
     * called when dragging has started.
     */
    void onDragStart();

    /**
     * called when dragging has completed.
     */
    void onDragEnd();
}
