package com.xiaomi.jr.start;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

import com.norlatix.wallet.component.keyboard.SafeKeyboardView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps a control as a finger does: a touch at the centre of the control on its window, sent to the
 * window's root view, so a control that another one covers doesn't get it.
 */
public final class Touch {
    private Touch() {
    }

    public static void tap(View view) {
        shown(view);
        // The whole view is the area, so the touch lands at the view's centre.
        touch(view, new Rect(0, 0, view.getWidth(), view.getHeight()));
    }

    /** Taps the key with this label on a keypad that draws its keys itself: a touch at the centre of the key's cell. */
    public static void tapKey(SafeKeyboardView keys, String label) {
        shown(keys);
        int key = 0;
        // If no key has the label, key ends equal to getButtonCount, and the assertion below
        // reports it.
        while (key < keys.getButtonCount() && !label.equals(keys.getKeyLabel(key))) {
            key++;
        }
        // the key's cell: the points of the keypad that it takes as this key
        Rect cell = new Rect(keys.getWidth(), keys.getHeight(), 0, 0);
        // Every point is asked; a 1080×800 keypad means 864,000 calls to getKeyIndexAt.
        for (int y = 0; y < keys.getHeight(); y++) {
            for (int x = 0; x < keys.getWidth(); x++) {
                if (keys.getKeyIndexAt(x, y) == key) {
                    // Right and bottom are exclusive, hence x + 1 and y + 1. A key at only point
                    // (5, 7) gives the cell (5, 7, 6, 8).
                    cell.set(Math.min(cell.left, x), Math.min(cell.top, y), Math.max(cell.right, x + 1), Math.max(cell.bottom, y + 1));
                }
            }
        }
        assertTrue("no key " + label + " on " + keys, key < keys.getButtonCount() && !cell.isEmpty());
        touch(keys, cell);
    }

    private static void shown(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** A touch at the centre of this area of the view, on its window. */
    private static void touch(View view, Rect area) {
        // Scrolls the area into view first so its centre lies in the window; the idle lets the
        // scroll take effect before the position is read.
        view.requestRectangleOnScreen(new Rect(area), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + area.exactCenterX();
        float y = at[1] + area.exactCenterY();
        View root = view.getRootView();
        // Down and up share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The coordinates are window coordinates, which is what the root view expects.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // a list row takes the touch as a click once it has shown pressed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }
}
