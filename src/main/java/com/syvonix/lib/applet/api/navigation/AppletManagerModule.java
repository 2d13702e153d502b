/*
 * Exposes two applet-management events that each build a signed JSON request from the running
 * applet's store config and user id. Each request is posted asynchronously through OkHttp and the
 * outcome is reported to the caller's ICallback. Every enqueued Call sits in the shared requests
 * list until its OkHttp callback finishes, so onDestroy can cancel whatever is still pending.
 * Outcomes are posted to HANDLER rather than delivered on OkHttp's thread. A parsed response body
 * is wrapped under a "data" key, and a body that cannot be read or parsed becomes onFail.
 */
package com.syvonix.lib.applet.api.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.client.FinStoreConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.display.OkHttpExtensionsKt;
import com.syvonix.lib.applet.rest.model.AppletInfoReqExt;
import com.syvonix.lib.applet.rest.model.GetAppletVersionListReq;
import com.syvonix.lib.applet.rest.model.GetUserManageAppletListReq;
import com.syvonix.lib.applet.utils.HttpUtils;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 小程序管理类组件
 */
public final class AppletManagerModule extends BaseApi {
    /**
     * Calls in flight. A Vector is used because calls are added on the invoking thread but removed
     * from OkHttp callback threads.
     */
    private final Vector<Call> requests = new Vector<>();

    @NotNull
    @Override
    public String[] apis() {
        // These strings must match the cases in invoke, since that switch is what routes each
        // event.
        return new String[]{
                "manageAppletGetList",  // 获取用户可管理的小程序列表
                "manageAppletGetVersions"    // 获取指定小程序的版本列表
        };
    }

    public AppletManagerModule(@NotNull Context context) {
        super(context);
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // Events outside the two known names fall into the empty default, so their callback is
        // never called.
        switch (event) {
            case "manageAppletGetList":
                getUserAppletList(param, callback);
                break;
            case "manageAppletGetVersions":
                getAppletVersionList(param, callback);
                break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        // Iterates over a snapshot array because OkHttp callbacks may remove entries from requests
        // at the same time.
        for (Call request : requests.toArray(new Call[0])) {
            request.cancel();
        }
        // Drops every remaining entry even if its callback never runs, so the list does not hold
        // cancelled calls.
        requests.clear();
    }

    // 获取用户可管理的小程序列表
    private void getUserAppletList(JSONObject param, final ICallback callback) {
        // A null param is logged as an empty string. The param is not otherwise used by this
        // event.
        FinAppTrace.d(AppletManagerModule.class.getSimpleName(), String.format("invoke event:%s, param:%s", "manageAppletGetList", param != null ? param : ""));

        // Assumes the runtime already has both an app info and a config, since neither is checked
        // before use.
        FinAppInfo finAppInfo = AppletRuntime.Companion.getFinAppInfo();
        FinStoreConfig config = finAppInfo.getFinStoreConfig();
        FinAppConfig finAppConfig = AppletRuntime.Companion.getFinAppConfig();

        String appId = finAppInfo.getAppId();
        // A missing app id or user id fails at once, without any network call.
        if (TextUtils.isEmpty(appId)) {
            callback.onFail();
            return;
        }

        String userId = finAppConfig.getUserId();
        if (TextUtils.isEmpty(userId)) {
            callback.onFail();
            return;
        }

        // The same apiServer and userId pairs are sent by getAppletVersionList. Only the app id
        // differs between the two requests.
        ArrayList<AppletInfoReqExt> exts = new ArrayList<>();
        exts.add(new AppletInfoReqExt("apiServer", config.getApiServer()));
        exts.add(new AppletInfoReqExt("userId", userId));

        GetUserManageAppletListReq req = new GetUserManageAppletListReq(appId, exts);
        // The sign is generated on req before Gson serializes it, so the posted body is the signed
        // request.
        req.generateSign(config.getSdkSecret(), config.getCryptType());

        // The endpoint is built on the same apiServer that is also sent inside exts.
        String url = config.getApiServer() + "/api/v1/mop/runtime/manage/app-list";
        // addCommonHeaders puts the SDK key, fingerprint and crypt type on the builder before the
        // JSON POST body is attached.
        Request request = OkHttpExtensionsKt.addCommonHeaders(
                new Request.Builder().url(url),
                config.getSdkKey(),
                config.getFingerprint(),
                config.getCryptType()
        )
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonKt.getGSon().toJson(req)))
                .build();

        Call call = HttpUtils.newCall(request);
        // The call is registered before enqueue so onDestroy can cancel it even when no reply has
        // arrived yet.
        requests.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // The failure is posted to HANDLER so the callback does not run on OkHttp's worker
                // thread.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
                // Once the call has finished it no longer needs cancelling, so it leaves the
                // pending list.
                requests.remove(call);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // If reading or parsing the body throws, result stays without a "data" key, and
                // that case is reported as onFail below.
                final JSONObject result = new JSONObject();
                try {
                    String responseStr = "";
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseStr = body.string();
                    }
                    // The HTTP status is not checked, so any reply whose body parses as a JSON
                    // object is treated as data.
                    JSONObject data = new JSONObject(responseStr);
                    // Nests the server JSON one level down; for example, a body of {"code":0} is
                    // delivered as {"data":{"code":0}}.
                    result.put("data", data); // 双层 json
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whether result gained its "data" key above decides which branch runs.
                        if (JsonUtils.isEmpty(result)) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
                // Removed after posting, matching the failure path.
                requests.remove(call);
            }
        });
    }

    // 获取指定小程序的版本列表
    private void getAppletVersionList(JSONObject param, final ICallback callback) {
        // param is read with optString below, so this event needs a non-null param, unlike
        // manageAppletGetList.
        FinAppTrace.d(AppletManagerModule.class.getSimpleName(), String.format("invoke event:%s, param:%s", "manageAppletGetVersions", param));

        FinStoreConfig config = AppletRuntime.Companion.getFinAppInfo().getFinStoreConfig();
        FinAppConfig finAppConfig = AppletRuntime.Companion.getFinAppConfig();

        // 获取传参
        String targetAppId = param.optString("appId");
        // Only the user id is validated here. The target app id from param is passed on as given.
        String userId = finAppConfig.getUserId();

        if (TextUtils.isEmpty(userId)) {
            callback.onFail();
            return;
        }

        String apiServer = config.getApiServer();
        ArrayList<AppletInfoReqExt> exts = new ArrayList<>();
        exts.add(new AppletInfoReqExt("apiServer", apiServer));
        exts.add(new AppletInfoReqExt("userId", userId));

        // The app id comes from the caller's param, not from the running applet, so this can list
        // versions of another app.
        GetAppletVersionListReq req = new GetAppletVersionListReq(targetAppId, exts);
        req.generateSign(config.getSdkSecret(), config.getCryptType());

        // Same server as above, with the ver-list path in place of app-list.
        String url = config.getApiServer() + "/api/v1/mop/runtime/manage/ver-list";
        Request request = OkHttpExtensionsKt.addCommonHeaders(
                new Request.Builder().url(url),
                config.getSdkKey(),
                config.getFingerprint(),
                config.getCryptType()
        )
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), CommonKt.getGSon().toJson(req)))
                .build();

        Call call = HttpUtils.newCall(request);
        // Tracked before enqueue for the same cancellation reason as in getUserAppletList.
        requests.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail();
                    }
                });
                requests.remove(call);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // Left without "data" when the body cannot be read or parsed, which turns into
                // onFail.
                final JSONObject result = new JSONObject();
                try {
                    String responseStr = "";
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseStr = body.string();
                    }
                    JSONObject data = new JSONObject(responseStr);
                    result.put("data", data); // 双层 json
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (JsonUtils.isEmpty(result)) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(result);
                        }
                    }
                });
                // Removed once the outcome has been posted.
                requests.remove(call);
            }
        });
    }
}
