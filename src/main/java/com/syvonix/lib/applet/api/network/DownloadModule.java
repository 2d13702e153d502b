package com.syvonix.lib.applet.api.network;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata(bv = {1, 0, 3}, d1 = "\0@\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 \u00182\u00020\u0001:\u0001\u0018B\u0017\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u00a2\u0006\u0002\u0010\u0006J\u0013\u0010\t\u001a\b\u0012\u0004\u0012\u00020\u000b0\nH\u0016\u00a2\u0006\u0002\u0010\fJ \u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0013H\u0002J!\u0010\u0014\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u000b2\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0013H\u0096\u0002J\u000e\u0010\u0015\u001a\u00020\u000e2\u0006\u0010\u0016\u001a\u00020\u000bJ\b\u0010\u0017\u001a\u00020\u000eH\u0016R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0019", d2 = {"Lcom/syvonix/lib/applet/api/network/DownloadModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "context", "Landroid/content/Context;", "apiListener", "Lcom/syvonix/lib/applet/api/ApiListener;", "(Landroid/content/Context;Lcom/syvonix/lib/applet/api/ApiListener;)V", "mDownloadModuleHandler", "Lcom/syvonix/lib/applet/api/network/DownloadModuleHandler;", "apis", "", "", "()[Ljava/lang/String;", "downloadFile", "", "event", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "invoke", "onAbort", "taskId", "onDestroy", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class DownloadModule extends com.syvonix.lib.applet.api.BaseApi {
    private final com.syvonix.lib.applet.api.network.DownloadModuleHandler downloadModuleHandler;

    static {
        new Companion();
    }
    
    private final void downloadFile(java.lang.String event, org.json.JSONObject param, com.syvonix.lib.applet.interfaces.ICallback callback) {
        downloadModuleHandler.downloadFile(event, param, callback);
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String[] apis() {
        return new java.lang.String[]{"downloadFile"};
    }
    
    @java.lang.Override()
    public void invoke(@org.jetbrains.annotations.NotNull()
    java.lang.String event, @org.jetbrains.annotations.NotNull()
    org.json.JSONObject param, @org.jetbrains.annotations.NotNull()
    com.syvonix.lib.applet.interfaces.ICallback callback) {
        if (!event.equals("downloadFile")) {
            callback.onFail();
        } else {
            downloadFile(event, param, callback);
        }
    }
    
    @java.lang.Override()
    public void onDestroy() {
        downloadModuleHandler.onDestroy();
    }
    
    public final void onAbort(@org.jetbrains.annotations.NotNull()
    java.lang.String taskId) {
        downloadModuleHandler.onAbort(taskId);
    }
    
    public DownloadModule(@org.jetbrains.annotations.Nullable()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    com.syvonix.lib.applet.api.ApiListener apiListener) {
        super(context);
        if (context == null) {
            Intrinsics.throwNpe();
        }
        downloadModuleHandler = new com.syvonix.lib.applet.api.network.DownloadModuleHandler(context, apiListener);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
