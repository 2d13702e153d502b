/*
 * Turns raw touches on a RecyclerView into press, tap and long-press callbacks that carry the
 * touched child's layout position. onInterceptTouchEvent records the child under the touch and the
 * RecyclerView, then feeds the event to a GestureDetector whose listener reads those fields. It
 * returns false, so the RecyclerView still receives and handles every event.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private static final String TAG = "RecyclerItemClick";

    private GestureDetector gestureDetector;
    private ItemClickCallback listener;
    private RecyclerView recyclerView;
    /**
     * Set on every intercepted event; null when the touch is not over a child.
     */
    private View childView;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {

            // Reports the press on every down event, before a tap or long press is known.
            int position = recyclerView.getChildLayoutPosition(childView);
            Log.d(TAG, "on Down at： " + position);

            if (listener != null) {
                listener.onItemPressed(position);
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap and long-press callbacks are skipped when the touch was not over a child.
            if ((childView != null) && (listener != null)) {
                int position = recyclerView.getChildLayoutPosition(childView);
                Log.d(TAG, "on single top up at： " + position);
                listener.onItemTap(childView, position);
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.v(TAG, "onLongPress");
            if ((childView != null) && (listener != null)) {
                int position = recyclerView.getChildLayoutPosition(childView);
                Log.d(TAG, "on long press at : " + position);
                listener.onItemLongPress(childView, position);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v(TAG, "onFling, velocityY:" + velocityY);
            return false;
        }
    };


    public RecyclerItemClickListener(Context context, ItemClickCallback listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The child and the RecyclerView must be stored before the detector runs, since its
        // callbacks read them.
        childView = rv.findChildViewUnder(e.getX(), e.getY());
        recyclerView = rv;
        // we don't intercept the touch events.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * position is the child's layout position, which can differ from its adapter position while
     * changes are pending.
     */
    public interface ItemClickCallback {
        void onItemPressed(int position);

        void onItemTap(View view, int position);

        void onItemLongPress(View view, int position);
    }
}
