package com.miui.supportlite.app;

import android.content.res.Configuration;
import android.os.Bundle;

import com.miui.supportlite.window.WindowChangeAspect;
import com.xiaomi.jr.common.utils.MifiLog;

import androidx.fragment.app.FragmentActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The base screen of the MIUI style: a fragment activity whose title bar is a SupportActionBar.
 */
public class Activity extends FragmentActivity {
    /**
     * Built once per class. They describe onCreate and onConfigurationChanged to
     * WindowChangeAspect.
     */
    private static final JoinPoint.StaticPart onCreateJoinPoint;
    private static final JoinPoint.StaticPart onConfigurationChangedJoinPoint;
    private SupportActionBar mSupportActionBar;

    static {
        Factory factory = new Factory("Activity.java", Activity.class);
        onCreateJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("4", "onCreate", "com.miui.supportlite.app.Activity", "android.os.Bundle", "savedInstanceState", "", "void"), 29);
        onConfigurationChangedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onConfigurationChanged", "com.miui.supportlite.app.Activity", "android.content.res.Configuration", "newConfig", "", "void"), 39);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        try {
            super.onCreate(savedInstanceState);
        } finally {
            WindowChangeAspect.aspectOf().afterActivityOnCreate(joinPoint);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The advice runs before the framework applies the new configuration.
        WindowChangeAspect.aspectOf().beforeActivityOnConfigurationChanged(Factory.makeJP(onConfigurationChangedJoinPoint, this, this, newConfig));
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public SupportActionBar getActionBar() {
        android.app.ActionBar bar = super.getActionBar();
        // A window without an action bar gets no wrapper.
        if (bar == null) {
            return null;
        }
        // One wrapper per activity, created around the first non-null bar returned. Later calls
        // return that same wrapper.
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
        // Only the first child of the content frame gets the flag. Before setContentView adds a
        // child, nothing is changed.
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
