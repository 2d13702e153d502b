package com.syvonix.lib.applet.api;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;

import com.syvonix.lib.applet.api.account_info.AccountInfoModule;
import com.syvonix.lib.applet.api.applet_permission.AppletPermissionModule;
import com.syvonix.lib.applet.api.debug.SetEnableDebugApi;
import com.syvonix.lib.applet.api.device.AccessibilityModule;
import com.syvonix.lib.applet.api.device.MakePhoneCallApi;
import com.syvonix.lib.applet.api.device.NetworkTypeApi;
import com.syvonix.lib.applet.api.device.ScreenApi;
import com.syvonix.lib.applet.api.device.SystemInfoModule;
import com.syvonix.lib.applet.api.device.VibrateModule;
import com.syvonix.lib.applet.api.file.FileModule;
import com.syvonix.lib.applet.api.media.AudioModule;
import com.syvonix.lib.applet.api.media.CameraModule;
import com.syvonix.lib.applet.api.media.ImageInfoModule;
import com.syvonix.lib.applet.api.media.ImageModule;
import com.syvonix.lib.applet.api.menu.MenuModule;
import com.syvonix.lib.applet.api.media.MediaModule;
import com.syvonix.lib.applet.api.media.VideoApi;
import com.syvonix.lib.applet.api.navigation.AppletNavigateApi;
import com.syvonix.lib.applet.api.navigation.AppletManagerModule;
import com.syvonix.lib.applet.api.navigation.ReportApmModule;
import com.syvonix.lib.applet.api.network.DownloadModule;
import com.syvonix.lib.applet.api.network.RequestModule;
import com.syvonix.lib.applet.api.network.TaskAbortModule;
import com.syvonix.lib.applet.api.network.UploadModule;
import com.syvonix.lib.applet.api.sharemenu.ShareMenuModule;
import com.syvonix.lib.applet.api.sharemessage.ShareAppMessageApi;
import com.syvonix.lib.applet.api.storage.StorageModule;
import com.syvonix.lib.applet.api.tcp.TCPSocketModule;
import com.syvonix.lib.applet.api.udp.UDPSocketModule;
import com.syvonix.lib.applet.api.ui.AlertModule;
import com.syvonix.lib.applet.api.ui.ButtonModule;
import com.syvonix.lib.applet.api.websocket.WebSocketModule;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The applet's JS API dispatch: each module answers the API names of its apis(); a call of the
 * service is handed to the module of its name, and the module's answer goes back to the bridge
 * under the call's callback id as {"errMsg":"name:ok"|"name:fail ..."|"name:cancel", ...}.
 */
public class ApisManager implements ApiService {

    private static final String TAG = "ApisManager";

    private final FinAppHomeActivity activity;
    private final Map<String, BaseApi> apis = new HashMap<>();
    /** Calls waiting for the result of a screen they started, by request code. */
    private final SparseArray<Pending> pending = new SparseArray<>();

    public ApisManager(FinAppHomeActivity activity, ApiListener apiListener) {
        this.activity = activity;
        RequestModule request = new RequestModule(activity);
        DownloadModule download = new DownloadModule(activity, apiListener);
        UploadModule upload = new UploadModule(activity, apiListener);
        add(request);
        add(download);
        add(upload);
        add(new TaskAbortModule(activity, request, download, upload));
        add(new StorageModule(activity, apiListener));
        add(new FileModule(activity, apiListener));
        add(new UDPSocketModule(activity));
        add(new TCPSocketModule(activity));
        add(new WebSocketModule(activity));
        add(new SetEnableDebugApi(activity));
        add(new AppletNavigateApi(activity, apiListener));
        add(new ReportApmModule(activity));
        add(new AppletManagerModule(activity));
        add(new AppletPermissionModule(activity));
        add(new AccountInfoModule(activity));
        add(new ScreenApi(activity));
        add(new NetworkTypeApi(activity));
        add(new VibrateModule(activity));
        add(new AccessibilityModule(activity));
        add(new MakePhoneCallApi(activity));
        add(new AudioModule(activity));
        add(new ImageModule(activity, apiListener));
        add(new ImageInfoModule(activity, apiListener));
        add(new SystemInfoModule(activity));
        add(new ShareMenuModule(activity));
        add(new ShareAppMessageApi(activity, apiListener));
        add(new MenuModule(activity));
        add(new ButtonModule(activity, apiListener));
        add(new AlertModule(activity));
        add(new VideoApi(activity, apiListener));
        add(new MediaModule(activity, apiListener));
        add(new CameraModule(activity, apiListener));
    }

    private void add(BaseApi api) {
        for (String name : api.apis()) {
            apis.put(name, api);
        }
    }

    /** Answers an asynchronous call through bridge.callback(callbackId, result). */
    @Override
    public void invokeApi(Event event, IBridge bridge) {
        String name = event.getName();
        BaseApi api = apis.get(name);
        ICallback callback = new BridgeCallback(name, event.getCallbackId(), bridge);
        if (api == null) {
            FinAppTrace.d(TAG, "invokeApi no module for " + name);
            callback.onFail(apiFail(name, "not supported"));
            return;
        }
        JSONObject params;
        try {
            params = parse(event.getParams());
        } catch (Exception e) {
            callback.onFail(apiFail(name, "invalid params"));
            return;
        }
        api.invoke(name, params, callback);
    }

    /** Answers a synchronous call ("...Sync" names and the like) with the result JSON text. */
    @Override
    public String invokeSyncApi(Event event) {
        String name = event.getName();
        BaseApi api = apis.get(name);
        if (!(api instanceof SyncApi)) {
            return apiFail(name, "not supported").toString();
        }
        try {
            return ((SyncApi) api).invoke(name, parse(event.getParams()));
        } catch (Exception e) {
            return apiFail(name, e.getMessage()).toString();
        }
    }

    /** Hands the result of a screen an API call started to that call's module. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pending call = pending.get(requestCode);
        if (call == null) {
            return;
        }
        pending.remove(requestCode);
        call.api.onActivityResult(requestCode, resultCode, data, call.callback);
    }

    /** The screen goes: each module pauses what it plays and ends what it holds open (sockets, requests...). */
    public void onDestroy() {
        for (BaseApi api : new HashSet<>(apis.values())) {
            api.onPause();
            api.onDestroy();
        }
    }

    private static JSONObject parse(String params) throws Exception {
        return params == null || params.trim().isEmpty() ? new JSONObject() : new JSONObject(params);
    }

    private static JSONObject apiFail(String name, String reason) {
        return CallbackHandlerKt.apiFail(name, reason);
    }

    private static final class Pending {
        final BaseApi api;
        final ICallback callback;

        Pending(BaseApi api, ICallback callback) {
            this.api = api;
            this.callback = callback;
        }
    }

    private final class BridgeCallback implements ICallback {
        private final String name;
        private final String callbackId;
        private final IBridge bridge;

        BridgeCallback(String name, String callbackId, IBridge bridge) {
            this.name = name;
            this.callbackId = callbackId;
            this.bridge = bridge;
        }

        @Override
        public void onSuccess(JSONObject result) {
            answer(result, name + ":ok");
        }

        @Override
        public void onFail(JSONObject result) {
            answer(result, name + ":fail");
        }

        @Override
        public void onFail() {
            answer(null, name + ":fail");
        }

        @Override
        public void onCancel() {
            answer(null, name + ":cancel");
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            pending.put(requestCode, new Pending(apis.get(name), this));
            activity.startActivityForResult(intent, requestCode);
        }

        /** A result without errMsg gets the default one; the bridge is answered on the main thread. */
        private void answer(JSONObject result, String errMsg) {
            JSONObject res = result == null ? new JSONObject() : result;
            try {
                if (!res.has("errMsg")) {
                    res.put("errMsg", errMsg);
                }
            } catch (Exception ignored) {
            }
            String text = res.toString();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                bridge.callback(callbackId, text);
            } else {
                activity.runOnUiThread(() -> bridge.callback(callbackId, text));
            }
        }
    }
}
