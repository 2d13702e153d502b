/*
 * Exposes four navigation event names to the applet bridge and forwards each one to a
 * NavigateHandler. The handler is built on first use through a lazy holder fed by HandlerFactory,
 * so constructing this API costs nothing until an event or activity result arrives. invoke
 * dispatches on the event string, and activity results are passed through unchanged.
 */
package com.syvonix.lib.applet.api.navigation;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AppletNavigateApi extends BaseApi {
    public static final Companion Companion = new Companion();
    /**
     * Holds the handler lazily; getHandler forces creation on its first call and returns the same
     * instance afterwards.
     */
    private final Lazy<NavigateHandler> handlerLazy;
    
    private final NavigateHandler getHandler() {
        return handlerLazy.getValue();
    }
    
    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"navigateToMiniProgram", "navigateBackMiniProgram", "goToMiniProgram", "exitMiniProgram"};
    }
    
    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case "navigateToMiniProgram":
                getHandler().navigateToMiniProgram(param, callback);
                break;
            case "navigateBackMiniProgram":
                getHandler().navigateBackMiniProgram(param, callback);
                break;
            case "goToMiniProgram":
                // The event name goToMiniProgram maps to navigateToAppFromAppletManager, which
                // uses an appId plus an info string instead of a path.
                getHandler().navigateToAppFromAppletManager(param, callback);
                break;
            case "exitMiniProgram":
                getHandler().closeMiniProgram(callback);
                break;
            // An unrecognised event does nothing: the callback is never called, so the caller gets
            // no success or failure.
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @NotNull Intent data, @NotNull ICallback callback) {
        getHandler().onActivityResult(requestCode, resultCode, data, callback);
    }
    
    public AppletNavigateApi(@NotNull Activity activity, @NotNull ApiListener apiListener) {
        super(activity);
        handlerLazy = LazyKt.lazy(new HandlerFactory(activity, apiListener));
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
