package com.miui.supportlite.app;

import com.xiaomi.jr.common.utils.MifiLog;

import androidx.fragment.app.FragmentActivity;

import org.aspectj.lang.JoinPoint;

/**
 * The base screen of the MIUI style: a fragment activity whose title bar is a SupportActionBar.
 */
public class Activity extends FragmentActivity {
    private SupportActionBar mSupportActionBar;

    @Override
    public SupportActionBar getActionBar() {
        android.app.ActionBar bar = super.getActionBar();
        if (bar == null) {
            return null;
        }
        if (mSupportActionBar == null) {
            mSupportActionBar = new SupportActionBar(this, bar);
        }
        return mSupportActionBar;
    }

    /**
     * Whether the screen's content keeps clear of the system bars; screens that draw under them
     * return false.
     */
    protected boolean shouldFitSystemWindows() {
        return true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        android.view.ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(shouldFitSystemWindows());
        }
    }

    // Body of the log call that the log aspect wraps.
    static final void logMessage(Activity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
