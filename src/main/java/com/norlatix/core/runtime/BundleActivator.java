/*
 * Base for bundle activators: start stores the given BundleContext and the Framework's application
 * Context in static fields, so every subclass sees the values from the most recent start, while
 * stop and doInBackground do nothing and leave those fields in place.
 */
package com.norlatix.core.runtime;

import android.content.Context;

import com.norlatix.core.internal.Framework;

public abstract class BundleActivator {

    private static BundleContext sBundleContext;

    private static Context sApplicationContext;

    public boolean start(BundleContext context) {
        sBundleContext = context;
        sApplicationContext = Framework.getInstance().getApplicationContext();
        return true;
    }

    public void doInBackground() {
    }

    public boolean stop(BundleContext context) {
        return true;
    }

    public static BundleContext getBundleContext() {
        return sBundleContext;
    }

    public static Context getAppContext() {
        return sApplicationContext;
    }
}
