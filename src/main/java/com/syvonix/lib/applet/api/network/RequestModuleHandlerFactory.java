/*
 * Keeps the Context given to RequestModule and builds a RequestModuleHandler from it when the lazy
 * delegate is first read, which happens on the first request, onAbort or onDestroy call.
 */
package com.syvonix.lib.applet.api.network;

/**
 * Creates the request handler on first use of RequestModule's lazy delegate.
 */
final class RequestModuleHandlerFactory extends kotlin.jvm.internal.Lambda<com.syvonix.lib.applet.api.network.RequestModuleHandler> implements kotlin.jvm.functions.Function0<com.syvonix.lib.applet.api.network.RequestModuleHandler> {
    final android.content.Context context;
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public final com.syvonix.lib.applet.api.network.RequestModuleHandler invoke() {
        return new com.syvonix.lib.applet.api.network.RequestModuleHandler(context);
    }
    
    RequestModuleHandlerFactory(android.content.Context context) {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
        this.context = context;
    }
}
