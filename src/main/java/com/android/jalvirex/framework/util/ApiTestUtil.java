/*
 * Collects manual triggers for framework features, each a standalone static method with no shared
 * state. Most build a JSONObject and pass it by number to the plugin or module message helpers,
 * with callbacks that ignore the reply. Others copy assets, install a bundled APK, send one socket
 * request, open a local page in a web view or start address speed tests. Exceptions are swallowed
 * or only printed, so a failed trigger gives the caller no sign beyond logs.
 */
package com.android.jalvirex.framework.util;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ProtocolType;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.speed.NetworkAddrRouter;
import com.android.jalvirex.framework.speed.SocketSpeedThread;
import com.android.jalvirex.framework.speed.SpeedHelper;
import com.android.jalvirex.framework.speed.SpeedResponseListener;
import com.jalvirex.framework.support.message.MessageResultBean;
import com.jalvirex.framework.support.message.OnMoudleCallBack;
import com.jalvirex.framework.support.message.OnPlugCallBack;
import com.jalvirex.framework.support.message.TkMoudleMsgHelper;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ApiTestUtil {

    public static void autoSendSMS(String telNo, String content) {
        try {
            JSONObject autoSendObj = new JSONObject();
            autoSendObj.put("sendType", "0");
            autoSendObj.put("telNo", telNo);
            autoSendObj.put("content", content);
            autoSendObj.put("paramExt", "paramExt 测试");
            // Registers the reply callback in the same chain before call; the callback discards
            // whatever comes back.
            TkPluginMsgHelper.getInstance().setAsyncCallBackStr(new OnPlugCallBack<String>() {
                @Override
                public void onCallBack(String callBack) {

                }
            }).call(50221, autoSendObj);
        } catch (Exception e) {

        }
    }

    public static void callPhone(String telNo, String callType) {
        try {
            JSONObject callPhoneObj = new JSONObject();
            callPhoneObj.put("telNo", telNo);
            callPhoneObj.put("callType", callType);
            TkPluginMsgHelper.getInstance().call(50220, callPhoneObj);
        } catch (Exception e) {

        }
    }

    public static void copyHotfixDex(Context context) {
        // Copies the asset into the hot-fix dex directory under the same name; nothing here loads
        // it.
        FileUtil.copyAssetFile(context, "classes2.dex", FileUtil.getTkHotFixDexDir(context) + "/classes2.dex");
    }

    public static void installApkFile() {
        try {
            // Copies the whole apk asset folder into files/jalvirex/download first, so the install
            // intent can point at demo_signed.apk inside it; the asset folder must contain that
            // file.
            String toPath = JalvirexInitializer.getInstance().getContext().getFilesDir().getPath() + File.separator + "jalvirex/download";
            FileUtil.copyAssetsFolder(JalvirexInitializer.getInstance().getContext(), "apk", toPath);
            Intent install = AppUtil.getInstallIntent(toPath + File.separator + "demo_signed.apk");
            JalvirexInitializer.getInstance().getContext().startActivity(install);
        } catch (Throwable e) {

        }
    }

    public static void sendModuleMessage() {
        try {
            JSONObject object = new JSONObject();
            object.put("login_type", "2");
            object.put("account_type", "c");
            object.put("acc_type", "208");
            // Source "Test", target "*" and action 4 go both to the init calls and again to
            // setPublicParams; message "101" carries the login parameters.
            TkMoudleMsgHelper.getInstance().initSourceModule("Test").initTargetModule("*").initAction(4).setPublicParams("Test", "*", 4).setAsyncCallBackStr(new OnMoudleCallBack<String>() {
                @Override
                public void onCallBack(String str) {

                }
            }).call("101", object);
        } catch (Exception e) {

        }
    }

    public static void sendPluginMessage() {
        try {
            JSONObject plugParam = new JSONObject();
            plugParam.put("msgNo", "101");
            plugParam.put("sourceModule", "ygt");
            plugParam.put("targetModule", "TKFramework");
            plugParam.put("action", "4");
            JSONObject param = new JSONObject();
            param.put("login_type", "1");
            param.put("account_type", "B");
            param.put("acc_type", "207");
            // The inner parameters are stored as JSON text rather than as a nested object, so the
            // receiver gets a string under param.
            plugParam.put("param", param.toString());
            TkPluginMsgHelper.getInstance().setAsyncCallBackBean(new OnPlugCallBack<MessageResultBean>() {
                @Override
                public void onCallBack(MessageResultBean callBack) {

                }
            }).call(50500, plugParam);
        } catch (Exception e) {
            // Unlike the other triggers, failures here are printed rather than dropped silently.
            e.printStackTrace();
        }
    }

    public static void sm4Debug() {
        // The bean class and ProtocolType.SOCKET below are set as a pair; switching to HTTP means
        // changing both.
        RequestBean requestBean = new SocketRequestBean(); // 如果为 http 请求,则为 HttpRequestBean
        // The address comes from the SM_URL_SOCKET config name, and the header map travels with
        // the funcNo parameter.
        requestBean.setUrlName("SM_URL_SOCKET");
        requestBean.setProtocolType(ProtocolType.SOCKET);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("channel", "0");
        param.put("funcNo", "1144002");
        HashMap<String, String> header = new HashMap<>();
        header.put("companyId", "ACMECORP");
        header.put("systemId", "YDSZHYW");
        header.put("msgType", "7");
        requestBean.setHeader(header);
        requestBean.setParam(param);
        // Not wrapped in a try, unlike the other triggers; results arrive only through the
        // listener, which logs them.
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception err) {
                Log.e(err.getMessage());
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d(response.toString());
            }
        });
    }

    public static void startCmdPlugin() {
        // Builds the web view on the current activity and loads the cmd page bundled in assets.
        TkWebViewHelper.builder(JalvirexInitializer.getInstance().getCurActivity()).loadUrl("file:///android_asset/cmd/cmd.html");

    }

    public static void startSpeedAllAddress() {
        // No listener is passed, so no speed results come back to this method.
        NetworkAddrRouter.getInstance().routeNetworkAddressSpeed();
    }

    public static void startSpeedSocket(String address) {
        SpeedHelper.startSpeedSocket(address, new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> list) {
                // Logs one line per measured address; an empty list logs nothing.
                for (SocketSpeedThread.SocketSpeedResponse response : list) {
                    Log.d("socket测速，手动测速结果：" + response.toString());
                }
            }
        });
    }
}
