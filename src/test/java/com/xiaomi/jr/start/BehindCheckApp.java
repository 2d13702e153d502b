package com.xiaomi.jr.start;

import android.app.Application;
import android.content.Context;

import com.xiaomi.jr.scaffold.app.MiFiAppController;
import com.xiaomi.jr.app.app.MiFiAppControllerImpl;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycle;
import com.xiaomi.jr.scaffold.app.MiFiAppLifecycleImpl;

/**
 * The tests' Application (robolectric.properties): the app's main-process start, begun behind
 * the release-signature check, which only the real app's start runs.
 */
public class BehindCheckApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MiFiAppDelegate.setContext(this);
        MiFiAppController.setImpl(new MiFiAppControllerImpl(this));
        MiFiAppLifecycle.setImpl(new MiFiAppLifecycleImpl(this));
        MiFiAppLifecycle.get().onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MiFiAppLifecycle.get().onCreate();
    }
}
