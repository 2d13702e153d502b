/*
 * Keeps one static application Context; getContext returns null until setContext stores the
 * argument's application context.
 */
package com.norlatix.fingerprint.sdk.common;

import android.content.Context;

import g.b.a;

public class ContextHolder {
    private static Context sContext;
    
    public static Context getContext() {
        return sContext;
    }
    
    public static void setContext(Context context) {
        a.a(context);
        sContext = context.getApplicationContext();
    }
}
