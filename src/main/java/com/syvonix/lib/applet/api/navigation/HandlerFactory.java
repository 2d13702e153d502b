/*
 * Deferred constructor for NavigateHandler that keeps the activity and listener it was given and
 * builds a new handler from them each time it is invoked. AppletNavigateApi wraps it in a lazy
 * holder, so invoke normally runs once per API instance.
 */
package com.syvonix.lib.applet.api.navigation;

import android.app.Activity;

import com.syvonix.lib.applet.api.ApiListener;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class HandlerFactory extends Lambda<NavigateHandler> implements Function0<NavigateHandler> {
    final Activity activity;
    final ApiListener apiListener;
    
    @NotNull
    @Override
    public final NavigateHandler invoke() {
        return new NavigateHandler(activity, apiListener);
    }
    
    HandlerFactory(Activity activity, ApiListener apiListener) {
        super(0);
        this.activity = activity;
        this.apiListener = apiListener;
    }
}
