/*
 * Implements applet-to-applet navigation by checking the JSON parameters and then giving a task to
 * ApiListener.invokeAidlServerApi, which runs it against an IFinAppAidlServer. Results go back
 * through the ICallback, and both failed checks and RemoteException end in CallbackHandlerKt.fail.
 * The current applet id is read from AppletRuntime at call time. A successful back navigation
 * clears the stored fromAppId, so a second back call fails until it is set again.
 */
package com.syvonix.lib.applet.api.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.display.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NavigateHandler {
    /**
     * Gson is created only when navigateToMiniProgram first needs to parse extraData or serialise
     * start parameters.
     */
    private final Lazy<Gson> gsonLazy;
    private final Activity activity;
    private final ApiListener apiListener;
    @NotNull
    public static final Companion Companion = new Companion();
    private static final String TAG = "AppletNavigateModuleHandler";
    private static final String APP_ID = "appId";
    private static final String QUERY = "query";
    private static final String INFO = "info";
    
    private final Gson getGSon() {
        return gsonLazy.getValue();
    }
    
    /**
     * The checks run in a fixed order and stop at the first failure: non-empty param, non-empty
     * appId, appId differs from the current applet, non-empty info. Only then is the remote call
     * queued.
     */
    public final void navigateToAppFromAppletManager(@NotNull JSONObject param, @NotNull ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s, param:%s", "navigateToMiniProgram", param));
        if (JsonUtils.isNullOrEmpty(param)) {
            CallbackHandlerKt.fail(callback, "param is null");
            return;
        }
        // optString returns an empty string when the key is missing, so the length check covers
        // both an absent and an empty appId.
        String appId = param.optString(APP_ID);
        if (appId.length() == 0) {
            CallbackHandlerKt.fail(callback, "invalid appId");
            return;
        }
        String currentAppId = AppletRuntime.Companion.getAppId();
        // A null current id is compared as an empty string, and an empty appId was already
        // rejected, so no target matches it.
        if (appId.equals(currentAppId == null ? "" : currentAppId)) {
            CallbackHandlerKt.fail(callback, "can not navigate to  myself");
            return;
        }
        String info = param.optString(INFO);
        if (TextUtils.isEmpty(info)) {
            CallbackHandlerKt.fail(callback, "info is null");
            return;
        }
        apiListener.invokeAidlServerApi("navigateToApp", new NavigateToAppAction(appId, info, callback));
    }
    
    public final void navigateToMiniProgram(@NotNull JSONObject param, @NotNull ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s, param:%s", "navigateToMiniProgram", param));
        if (JsonUtils.isNullOrEmpty(param)) {
            CallbackHandlerKt.fail(callback, "param is null");
            return;
        }
        String appId = param.optString(APP_ID);
        if (appId.length() == 0) {
            CallbackHandlerKt.fail(callback, "invalid appId");
            return;
        }
        String currentAppId = AppletRuntime.Companion.getAppId();
        if (currentAppId == null) {
            currentAppId = "";
        }
        if (appId.equals(currentAppId)) {
            CallbackHandlerKt.fail(callback, "can not navigate to  myself");
            return;
        }
        String pathWithQuery = param.optString("path");
        // An explicit JSON null comes back from optString as the text null, and it is treated here
        // as no path at all.
        if ("null".equals(pathWithQuery)) {
            pathWithQuery = "";
        }
        Map<String, String> pathParts = new HashMap<>();
        // For example, pages/index?x=1&y=2 gives path pages/index and query x=1&y=2. Without a
        // question mark, the whole string becomes the path and no query key is stored, so
        // StartParams receives null for the query.
        pathParts.put("path", StringsKt.substringBefore(pathWithQuery, "?", pathWithQuery));
        String query = StringsKt.substringAfter(pathWithQuery, "?", "");
        if (query.length() > 0) {
            pathParts.put(QUERY, query);
        }
        // Tells the target applet which applet opened it
        JsonObject referrerInfo = new JsonObject();
        // If the runtime has no current id, the referrer appId is an empty string rather than
        // absent.
        referrerInfo.add(APP_ID, new JsonPrimitive(currentAppId));
        Object extraData = param.opt("extraData");
        if (extraData != null) {
            // extraData is turned back into JSON text and parsed by Gson so that it can sit inside
            // the Gson JsonObject.
            referrerInfo.add("extraData", getGSon().fromJson(extraData.toString(), JsonElement.class));
        }
        // envVersion is read but not applied
        String envVersion = param.optString("envVersion");
        envVersion.length();
        FinAppInfo.StartParams startParams = new FinAppInfo.StartParams(pathParts.get("path"), pathParts.get(QUERY), null,
                referrerInfo);
        // The copy is needed because currentAppId is reassigned above, so the local task class
        // cannot capture it directly.
        String fromAppId = currentAppId;
        
        // The task captures appId, startParams, fromAppId and callback, and it runs only when the
        // listener supplies the remote server.
        final class NavigateToAppTask extends Lambda<Void> implements Function1<IFinAppAidlServer, Void> {
            
            NavigateToAppTask() {
                super(1);
            }
            
            @Nullable
            @Override
            public final Void invoke(@NotNull IFinAppAidlServer remote) {
                try {
                    // An empty api server selects the overload without a server argument;
                    // otherwise the server address is passed as the first argument.
                    String apiServer = AppletRuntime.Companion.getFinAppInfo().getFinStoreConfig().getApiServer();
                    if (TextUtils.isEmpty(apiServer)) {
                        remote.navigateToApp(appId, getGSon().toJson(startParams), fromAppId, new ApiCallback.Stub() {
                            @Override
                            public void onFailure(int code, @Nullable String message) {
                                // Remote callbacks arrive on a binder thread, so the result is
                                // posted to the UI thread before the applet callback is called.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        CallbackHandlerKt.fail(callback, message == null ? "" : message);
                                    }
                                });
                            }
                            
                            @Override
                            public void onSuccess(@Nullable String result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        JSONObject resultJson = null;
                                        try {
                                            // new JSONObject throws on a null result (turned into
                                            // an empty string) and on text that is not valid JSON,
                                            // so in both cases onSuccess receives null.
                                            resultJson = new JSONObject(result == null ? "" : result);
                                        } catch (Exception ignored) {
                                        }
                                        callback.onSuccess(resultJson);
                                    }
                                });
                            }
                            
                            // A cancel from the remote side is dropped, and the applet callback is
                            // never told.
                            @Override
                            public void onCancel() {
                            }
                        });
                    } else {
                        remote.navigateToApp(apiServer, appId, getGSon().toJson(startParams), fromAppId, new ApiCallback.Stub() {
                            @Override
                            public void onFailure(int code, @Nullable String message) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        CallbackHandlerKt.fail(callback, message == null ? "" : message);
                                    }
                                });
                            }
                            
                            @Override
                            public void onSuccess(@Nullable String result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        JSONObject resultJson = null;
                                        try {
                                            resultJson = new JSONObject(result == null ? "" : result);
                                        } catch (Exception ignored) {
                                        }
                                        callback.onSuccess(resultJson);
                                    }
                                });
                            }
                            
                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // This failure is reported directly on the thread running the task, not posted
                    // to the UI thread the way the remote results are.
                    CallbackHandlerKt.fail(callback, "fail to navigate");
                }
                return null;
            }
        }
        apiListener.invokeAidlServerApi("navigateToApp", new NavigateToAppTask());
    }
    
    /**
     * Works only when the current applet was opened by another one, which shows as a non-blank
     * fromAppId in the runtime app info.
     */
    public final void navigateBackMiniProgram(@NotNull JSONObject param, @NotNull ICallback callback) {
        FinAppTrace.d(TAG, String.format("invoke event:%s, param:%s", "navigateBackMiniProgram", param));
        String fromAppId = AppletRuntime.Companion.getFinAppInfo().getFromAppId();
        if (fromAppId == null || StringsKt.isBlank(fromAppId)) {
            FinAppTrace.d(TAG, "navigateBackMiniProgram fromAppId is " + fromAppId);
            CallbackHandlerKt.fail(callback, "not MiniProgram can navigate back");
            return;
        }
        Object extraData = param.opt("extraData");
        
        final class NavigateBackTask extends Lambda<Void> implements Function1<IFinAppAidlServer, Void> {
            
            NavigateBackTask() {
                super(1);
            }
            
            @Nullable
            @Override
            public final Void invoke(@NotNull IFinAppAidlServer remote) {
                try {
                    String currentAppId = AppletRuntime.Companion.getAppId();
                    if (currentAppId == null) {
                        currentAppId = "";
                    }
                    // An absent extraData is sent as the empty JSON object text {}.
                    String extraDataJson = extraData == null ? null : extraData.toString();
                    if (extraDataJson == null) {
                        extraDataJson = "{}";
                    }
                    remote.navigateBackApp(currentAppId, extraDataJson, fromAppId);
                    // Clearing fromAppId only after the remote call returns means a
                    // RemoteException leaves the applet able to try again. After success, a repeat
                    // call fails the blank check.
                    AppletRuntime.Companion.getFinAppInfo().setFromAppId(null);
                    callback.onSuccess(null);
                    // The task goes to the background only after success is reported; the activity
                    // is not finished.
                    activity.moveTaskToBack(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    CallbackHandlerKt.fail(callback, "fail to navigate");
                }
                return null;
            }
        }
        apiListener.invokeAidlServerApi("navigateBackApp", new NavigateBackTask());
    }
    
    public final void closeMiniProgram(@NotNull ICallback callback) {
        FinAppTrace.e("invoke mini-close");
        // Passing true lets this work even when the activity is not the root of its task; the
        // applet stays alive in the background.
        activity.moveTaskToBack(true);
        callback.onSuccess(null);
    }
    
    /**
     * Only a non-OK result produces a callback, which is a cancel. An OK result, the request code
     * and the data are all ignored.
     */
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NotNull ICallback callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        }
    }
    
    public NavigateHandler(@NotNull Activity activity, @NotNull ApiListener apiListener) {
        super();
        this.activity = activity;
        this.apiListener = apiListener;
        this.gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
