package com.xiaomi.jr.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;

/**
 * Adds menu buttons to the title bar of a screen.
 */
public class TitleHelper {

    /**
     * Puts the title and, after it, one image button per (drawable id, click listener) into the
     * action bar. Without an action bar nothing is added.
     */
    public static void addMenuItems(Activity activity, CharSequence title, View.OnClickListener titleListener,
                                    int icon1, View.OnClickListener listener1,
                                    int icon2, View.OnClickListener listener2) {
        Object[] items = {icon1, listener1, icon2, listener2};
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            MifiLog.w("TitleHelper", "no action bar in " + activity);
            return;
        }
        if (title != null) {
            actionBar.setTitle(title);
        }
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i + 1 < items.length; i += 2) {
            ImageButton button = new ImageButton(activity);
            button.setImageResource((Integer) items[i]);
            button.setBackground(null);
            button.setOnClickListener((View.OnClickListener) items[i + 1]);
            menu.addView(button);
        }
        if (titleListener != null) {
            // The title is the action bar's text view that shows it; a Toolbar's (Material themes)
            // has no id of its own.
            int barId = activity.getResources().getIdentifier("action_bar", "id", "android");
            View bar = barId != 0 ? activity.findViewById(barId) : null;
            ArrayList<View> titleViews = new ArrayList<>();
            if (bar != null) {
                bar.findViewsWithText(titleViews, actionBar.getTitle(), View.FIND_VIEWS_WITH_TEXT);
            }
            if (!titleViews.isEmpty()) {
                titleViews.get(0).setOnClickListener(titleListener);
            }
        }
        actionBar.setCustomView(menu, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    // Bodies of the calls that the title aspects wrap.
    static final void aroundBody0(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final boolean aroundBody2(Context context, int resId, JoinPoint joinPoint) {
        return context != null && resId != 0;
    }

    static final void aroundBody4(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody6(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void aroundBody8(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody10(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void aroundBody12(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }
}
