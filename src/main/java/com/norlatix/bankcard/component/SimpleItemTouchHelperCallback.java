/*
 * Configures ItemTouchHelper for the card list: drags start on long press, and each accepted move
 * is passed to ItemTouchCallback, which reorders the data. When a drag starts, the holder is told
 * and the layout manager scales it up. When the interaction ends, the holder is restored and
 * scaled down.
 */
package com.norlatix.bankcard.component;

import android.graphics.Canvas;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchCallback itemMoveListener;

    private static final String TAG = "SimpleItemTouchHelperCallback";


    private BankCardListLayoutManager layoutManager;

    /**
     * Alpha restored on every holder when an interaction ends, undoing the fade applied while
     * swiping.
     */
    public static final float FULL_ALPHA = 1.0f;


    public SimpleItemTouchHelperCallback(ItemTouchCallback callback, BankCardListLayoutManager layoutManager) {
        this.itemMoveListener = callback;
        this.layoutManager = layoutManager;
    }

    /**
     * Returning false keeps touch from starting swipes, even where getMovementFlags allows swipe
     * directions.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs when an interaction ends. It restores full alpha, then calls onDragEnd and scales
        // the holder down.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnd();
            layoutManager.scaleDownHolder(viewHolder);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // GridLayoutManager is a subclass of LinearLayoutManager, so it is tested first; otherwise
        // grids would get the linear flags with swipe directions.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        } else if  (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (recyclerView.getLayoutManager() instanceof BankCardListLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        // Any other layout manager allows no drag or swipe.
        return makeMovementFlags(0, 0);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Swiped items fade with distance: a dX of -270 on a 1080-pixel-wide item gives alpha
            // 0.75.
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Holders of different view types never swap.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        Log.v(TAG, "onMove, sourcePos:" + viewHolder.getAdapterPosition()
                + ", endPos:" + target.getAdapterPosition());
        // The listener performs the data move, and returning true tells ItemTouchHelper that the
        // holder's move was accepted.
        itemMoveListener.onItemMove(viewHolder, target);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Log.v(TAG, "onSelectedChanged, actionState:" + actionState);
        // The holder is null when idle, so only a drag or swipe start calls onDragStart and scales
        // the holder up.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragStart();
            layoutManager.scaleUpHolder(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes the swiped holder's adapter position, not its layout position, to the listener.
        itemMoveListener.onItemSwiped(viewHolder.getAdapterPosition());
    }
}
