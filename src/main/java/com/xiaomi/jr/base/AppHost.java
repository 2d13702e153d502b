package com.xiaomi.jr.base;

import android.app.Activity;
import android.app.Application;

/**
 * Application-level host services.
 */
public interface AppHost {

    UserPreference getUserPreference();

    DialogDelegate getDialogDelegate();

    Application getApplication();

    void exit();

    /**
     * clear local data and exit.
     */
    void clearAndExit();

    /**
     * go to start page
     * @param active the activity
     */
    void gotoStartPage(Activity active);

    /**
     * restart the app
     */
    void restart();

    /**
     * clear the local data and restart
     */
    void clearAndRestart();
}
