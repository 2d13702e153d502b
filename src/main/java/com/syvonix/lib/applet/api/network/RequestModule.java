package com.syvonix.lib.applet.api.network;

import kotlin.LazyKt;

@kotlin.Metadata(bv = {1, 0, 3}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\0 \u00192\u00020\u0001:\u0001\u0019B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\r0\fH\u0016\u00a2\u0006\u0002\u0010\u000eJ!\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\r2\u0006\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u0015H\u0096\u0002J\u000e\u0010\u0016\u001a\u00020\u00102\u0006\u0010\u0017\u001a\u00020\rJ\b\u0010\u0018\u001a\u00020\u0010H\u0016R\u001b\u0010\u0005\u001a\u00020\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\t\u0010\n\u001a\u0004\b\u0007\u0010\b\u00a8\u0006\u001a", d2 = {"Lcom/syvonix/lib/applet/api/network/RequestModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "requestModuleHandler", "Lcom/syvonix/lib/applet/api/network/RequestModuleHandler;", "getRequestModuleHandler", "()Lcom/syvonix/lib/applet/api/network/RequestModuleHandler;", "requestModuleHandler$delegate", "Lkotlin/Lazy;", "apis", "", "", "()[Ljava/lang/String;", "invoke", "", "event", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "onAbort", "taskId", "onDestroy", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class RequestModule extends com.syvonix.lib.applet.api.BaseApi {
    private final kotlin.Lazy requestModuleHandler$delegate;

    static {
        new Companion();
    }
    
    private final com.syvonix.lib.applet.api.network.RequestModuleHandler getRequestModuleHandler() {
        return (com.syvonix.lib.applet.api.network.RequestModuleHandler) requestModuleHandler$delegate.getValue();
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String[] apis() {
        return new java.lang.String[]{"request"};
    }
    
    @java.lang.Override()
    public void invoke(@org.jetbrains.annotations.NotNull()
    java.lang.String event, @org.jetbrains.annotations.NotNull()
    org.json.JSONObject param, @org.jetbrains.annotations.NotNull()
    com.syvonix.lib.applet.interfaces.ICallback callback) {
        if (!event.equals("request")) {
            callback.onFail();
        } else {
            getRequestModuleHandler().request(event, param, callback);
        }
    }
    
    public final void onAbort(@org.jetbrains.annotations.NotNull()
    java.lang.String taskId) {
        getRequestModuleHandler().onAbort(taskId);
    }
    
    @java.lang.Override()
    public void onDestroy() {
        getRequestModuleHandler().onDestroy();
    }
    
    public RequestModule(@org.jetbrains.annotations.NotNull()
    android.content.Context context) {
        super(context);
        requestModuleHandler$delegate = LazyKt.lazy(new RequestModuleHandlerFactory(context));
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
