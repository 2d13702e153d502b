/*
 * Handles taskAbort by reading a task type and id from the JSON parameters and passing the abort
 * to the request, download or upload module given at construction. An unknown type or a null
 * module is ignored. The callback is never called, so the caller gets no success or failure reply.
 */
package com.syvonix.lib.applet.api.network;

public final class TaskAbortModule extends com.syvonix.lib.applet.api.BaseApi {
    private final com.syvonix.lib.applet.api.network.RequestModule requestModule;
    private final com.syvonix.lib.applet.api.network.DownloadModule downloadModule;
    private final com.syvonix.lib.applet.api.network.UploadModule uploadModule;
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String[] apis() {
        return new java.lang.String[]{"taskAbort"};
    }
    
    @java.lang.Override()
    public void invoke(@org.jetbrains.annotations.NotNull()
    java.lang.String event, @org.jetbrains.annotations.NotNull()
    org.json.JSONObject param, @org.jetbrains.annotations.Nullable()
    com.syvonix.lib.applet.interfaces.ICallback callback) {
        // The fallback applies when the key is missing, so {"taskId":"7"} aborts request task 7.
        java.lang.String type = param.optString("type", "request");
        java.lang.String taskId = param.optString("taskId");
        // optString returns an empty string for a missing taskId, so the length check is what
        // stops an abort with no id.
        if (taskId == null || taskId.length() == 0 || type == null) {
            return;
        }
        // Forward the abort to the module that owns the task type
        switch (type) {
            case "downloadFile":
                if (downloadModule != null) {
                    downloadModule.onAbort(taskId);
                }
                break;
            case "request":
                if (requestModule != null) {
                    requestModule.onAbort(taskId);
                }
                break;
            case "uploadFile":
                if (uploadModule != null) {
                    uploadModule.onAbort(taskId);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Any module may be null, and an abort for its task type then does nothing.
     */
    public TaskAbortModule(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.Nullable()
    com.syvonix.lib.applet.api.network.RequestModule requestModule, @org.jetbrains.annotations.Nullable()
    com.syvonix.lib.applet.api.network.DownloadModule downloadModule, @org.jetbrains.annotations.Nullable()
    com.syvonix.lib.applet.api.network.UploadModule uploadModule) {
        super(context);
        this.requestModule = requestModule;
        this.downloadModule = downloadModule;
        this.uploadModule = uploadModule;
    }
}
