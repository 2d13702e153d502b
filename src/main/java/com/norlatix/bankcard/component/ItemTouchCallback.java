package com.norlatix.bankcard.component;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Contract for reordering and swipe-dismissing list items; an implementation reports a successful
 * move so the caller can treat the drag as applied.
 */
public interface ItemTouchCallback {
    /**
     * Called when an item has been dragged far enough to trigger a move.
     *
     * @param source The ViewHolder which is being dragged by the user.
     * @param target The ViewHolder over which the currently active item is being dragged.
     * @return True if the ViewHolder has been moved to the adapter position of {@code target}.
     */
    boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    /**
     * Called when an item has been dismissed by a swipe.
     *
     * @param position The position of the item dismissed.
     */
    void onItemSwiped(int position);
}
