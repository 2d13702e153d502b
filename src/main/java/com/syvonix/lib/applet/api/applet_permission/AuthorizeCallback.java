/*
 * Carries an authorize request's callback and event name from AppletPermissionModule.authorize to
 * the scope manager, which later reports the user's choice through allow.
 */
package com.syvonix.lib.applet.api.applet_permission;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback;

public final class AuthorizeCallback
    implements AppletScopeRequestCallback {
    final ICallback callback;
    final String event;

    AuthorizeCallback(ICallback callback, String event) {
        this.callback = callback;
        this.event = event;
    }

    /**
     * A grant answers success tagged with the original event; a refusal reports an auth denial
     * instead.
     */
    @Override
    public void allow(boolean allowed) {
        if (allowed) {
            this.callback.onSuccess(CallbackHandlerKt.apiOk(this.event));
        } else {
            CallbackHandlerKt.authDeny(this.callback, this.event);
        }

    }
}
