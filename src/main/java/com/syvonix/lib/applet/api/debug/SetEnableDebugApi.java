/*
 * Handles the setEnableDebug applet call: it switches WebView remote debugging for the process on
 * the UI thread, then records the requested per-applet debug flag through AppletDebugManager. The
 * request fails when no applet id is set, or when the host configuration already turns on
 * debugging for every applet. It succeeds with no side effects when the flag is unchanged. When
 * the flag does change, a toast is shown, and 1.5 seconds later the home activity's task is moved
 * to the back and finishRunningApplet is sent through invokeAidlServerApi.
 */
package com.syvonix.lib.applet.api.debug;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.modules.applet_debug.AppletDebugManager;
import com.syvonix.lib.applet.display.AnkoAsync;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.display.MainHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class SetEnableDebugApi extends BaseApi {

    public SetEnableDebugApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{"setEnableDebug"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        // A missing enableDebug key reads as false, so such a call turns debugging off.
        boolean enableDebug = param.optBoolean("enableDebug");
        // The WebView switch is posted before any of the checks in applyEnableDebug, so it is
        // applied even when that method then fails.
        AnkoAsync.runOnUiThread(getContext(), new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context context) {
                WebView.setWebContentsDebuggingEnabled(enableDebug);
                return null;
            }
        });
        applyEnableDebug(event, enableDebug, callback);
    }

    private void applyEnableDebug(String api, boolean enableDebug, ICallback callback) {
        String appId = AppletRuntime.Companion.getAppId();
        if (appId == null) {
            callback.onFail();
            return;
        }
        if (AppletRuntime.Companion.getFinAppConfig().getEnableAppletDebug() == Boolean.TRUE) {
            callback.onFail(CallbackHandlerKt.apiFail(api, "App has enabled global debug, setEnableDebug is invalid"));
            return;
        }
        AppletDebugManager debugManager = new AppletDebugManager(getContext(), appId);
        boolean orgEnableDebug = debugManager.isEnableDebug();
        // The stored value already matches, so success is reported without a toast and without
        // closing the applet.
        if (enableDebug == orgEnableDebug) {
            callback.onSuccess(CallbackHandlerKt.apiOk(api));
            return;
        }
        debugManager.setEnableDebug(enableDebug);
        if (enableDebug) {
            Toast.makeText(getContext(), getContext().getString(R.string.fin_applet_debug_mode, "启用"),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.fin_applet_debug_mode, "关闭"),
                    Toast.LENGTH_SHORT).show();
        }
        MainHandler.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This cast needs the API's context to be a FinAppHomeActivity.
                FinAppHomeActivity activity = (FinAppHomeActivity) getContext();
                activity.invokeAidlServerApi("finishRunningApplet", new Function1<IFinAppAidlServer, Object>() {
                    @Override
                    public Object invoke(IFinAppAidlServer iFinAppAidlServer) {
                        activity.moveTaskToBack(true);
                        try {
                            // The applet id is read again when the server call runs; the appId
                            // checked above is not reused.
                            iFinAppAidlServer.finishRunningApplet(AppletRuntime.Companion.getAppId());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            }
        }, 1500);
    }

}
