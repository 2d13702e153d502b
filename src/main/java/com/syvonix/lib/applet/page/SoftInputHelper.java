/*
 * Keeps a window's content above the soft keyboard by adding padding instead of resizing the
 * window. register creates one shared instance and attaches it to an activity. Attaching clears
 * the adjust-resize flag and installs a global layout listener on android.R.id.content, which sets
 * the first child's bottom padding to its starting padding plus the computed keyboard height
 * whenever the hidden height changes. onPause removes the listener and zeroes that padding, and
 * onResume attaches again. The bar-height helpers read the static application field, so they need
 * an earlier attach.
 */
package com.syvonix.lib.applet.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

public class SoftInputHelper {

    private static final String TAG = "a";

    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The shared instance is created on the first register call and reused by onResume and
     * onPause.
     */
    private static SoftInputHelper instance;
    /**
     * Assigned in attach; getStatusBarHeight and getNavigationBarHeight resolve resources through
     * it.
     */
    public static Application application;
    /**
     * The last navigation bar height that computeKeyboardHeight saw. A value of 0 means it is not
     * known yet and triggers a lookup.
     */
    private static int cachedNavigationBarHeight = 0;
    private boolean registered = false;

    private SoftInputHelper(Activity activity) {

    }

    /**
     * Sets the static application field before observing, because the padding listener calls the
     * bar-height helpers that depend on it.
     */
    private void attach(Activity activity) {
        this.application = activity.getApplication();
        observe(activity);
    }

    /**
     * Looks through the decor view's direct children for one whose resource entry name is
     * navigationBarBackground. Children with NO_ID are skipped because there is no entry name to
     * look up for them.
     */
    public static boolean hasNavigationBar(Window window) {
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                String packageName = decorView.getChildAt(i).getContext().getPackageName();
                int viewId = decorView.getChildAt(i).getId();
                if (viewId == View.NO_ID) {
                    continue;
                }
                if ("navigationBarBackground".equals(decorView.getContext().getResources().getResourceEntryName(decorView.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void register(Activity activity) {
        if (instance == null) {
            instance = new SoftInputHelper(activity);
        }
        if (!instance.registered) {
            instance.attach(activity);
        }
    }

    public void observe(Activity activity) {
        adjustContentPadding(activity.getWindow());
    }

    /**
     * Measures the gap between the decor view's bottom and the visible frame's bottom. A gap no
     * larger than status bar plus navigation bar means no keyboard and is cached as the bar
     * height. A larger gap has the cached bar height taken off. For example, with a status bar of
     * 63, a navigation bar of 126 and a gap of 1000, the result is 1000 - 126 = 874.
     */
    private int computeKeyboardHeight(Window window) {
        if (cachedNavigationBarHeight == 0 && hasNavigationBar(window)) {
            cachedNavigationBarHeight = getNavigationBarHeight();
        }
        View decorView = window.getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int heightDiff = Math.abs(decorView.getBottom() - rect.bottom);
        if (heightDiff <= getNavigationBarHeight() + getStatusBarHeight()) {
            cachedNavigationBarHeight = heightDiff;
            return 0;
        }
        return heightDiff - cachedNavigationBarHeight;
    }

    public void adjustContentPadding(final Window window) {
        // While a listener is installed, further attaches add no second one until unregister
        // clears it.
        if (layoutListener != null) return;
        // Drop adjustResize and pad the content view by the keyboard height instead.
        int softInputMode = window.getAttributes().softInputMode;
        // Masks out only the adjust-resize bit, so the other soft input bits keep their values.
        window.setSoftInputMode(softInputMode & (~WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE));
        final FrameLayout content = window.findViewById(android.R.id.content);

        final View child = content.getChildAt(0);
        // The padding at setup time is the base, and each update adds the keyboard height to it
        // rather than to the current padding, so padding does not build up.
        final int paddingBottom = child.getPaddingBottom();
        // A one-element array, so the anonymous listener can update the last seen height.
        final int[] lastHeight = {getContentViewInvisibleHeight(window)};
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int invisibleHeight = getContentViewInvisibleHeight(window);
                // Does nothing when the hidden height has not changed, so the relayout that
                // setPadding causes does not repeat the update.
                if (lastHeight[0] != invisibleHeight) {
                    int keyboardHeight = computeKeyboardHeight(window);
                    int dstPaddingBottom = paddingBottom + keyboardHeight;
                    child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), dstPaddingBottom);
                    lastHeight[0] = invisibleHeight;
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        contentView = content;
    }

    /**
     * Applies the same bar-sized threshold as computeKeyboardHeight but to the content view. It
     * returns 0 or the full gap, and the listener uses the value only to spot changes.
     */
    private int getContentViewInvisibleHeight(Window window) {
        View contentView = window.findViewById(android.R.id.content);
        if (contentView == null) {
            return 0;
        }

        Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        Log.d("KeyboardUtils", "getContentViewInvisibleHeight: " + (contentView.getBottom() - outRect.bottom));
        int heightDiff = Math.abs(contentView.getBottom() - outRect.bottom);
        if (heightDiff <= getStatusBarHeight() + getNavigationBarHeight()) {
            return 0;
        }
        return heightDiff;
    }

    /**
     * Shows the keyboard if it is hidden and hides it if it is shown. Nothing happens when the
     * input method service is missing.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static int getStatusBarHeight() {
        Resources res = application.getResources();
        return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * Clears both fields after removing the listener, so a later adjustContentPadding installs a
     * new one.
     */
    public void unregister() {
        FinAppTrace.d(TAG, "unregister");
        if (contentView != null && layoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            contentView = null;
            layoutListener = null;
        }
        registered = false;
    }

    public static int getNavigationBarHeight() {
        Resources resources = application.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // An identifier of 0 means the platform has no such dimension, so the height counts as 0.
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Before any register call there is no instance, and resuming does nothing.
     */
    public static void onResume(FinAppHomeActivity activity) {
        SoftInputHelper helper = instance;
        FinAppTrace.e(TAG, "resume:" + helper);
        if (helper != null) {
            helper.attach(activity);
        }
    }

    public static void onPause(FinAppHomeActivity activity) {
        SoftInputHelper helper = instance;
        FinAppTrace.e(TAG, "pause:" + helper);
        if (helper != null) {
            helper.unregister();
            final FrameLayout content = activity.getWindow().findViewById(android.R.id.content);
            final View child = content.getChildAt(0);
            // Bottom padding goes to 0, not back to the base padding saved when the listener was
            // set up.
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), 0);
        }
    }
}
