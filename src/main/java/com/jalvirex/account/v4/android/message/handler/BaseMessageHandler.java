/*
 * Defines the base for message handlers that answer messages synchronously and can also report a
 * later result. handlerMessage stores the incoming message in srcMessage, asks the subclass for a
 * result string through handlerMessageSync, and also passes that string to the message callback
 * when the subclass opts in through isSyncCallBack. returnMessageResultAsync reads srcMessage, so
 * it depends on handlerMessage having run first. It sends a JSON result either to the message
 * callback or into the message's web view as a callMessage(...) script call. The
 * startActivityForCallback overloads start an activity and send its result back, the int overload
 * through returnMessageResultAsync.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMessageHandler implements IMessageHandler
{
    /**
     * Overwritten on every handlerMessage call, so when one instance handles several messages,
     * later asynchronous results go to whichever message came last.
     */
    protected AppMessage srcMessage; // 当前处理的消息原型

    /**
     * 处理同步消息
     *
     * @param context
     * @param appMessage
     * @return 返回给调用方的消息结果
     */
    abstract String handlerMessageSync(Context context, AppMessage appMessage);

    /**
     * 设置同步类型回调
     *
     * @return 是否在同步处理后通过回调返回结果
     */
    protected boolean isSyncCallBack()
    {
        // The default means the synchronous result is only returned to the caller and is not also
        // pushed through the message callback.
        return false;
    }

    @Override
    public final String handlerMessage(Context context, AppMessage appMessage)
    {
        // Set before the subclass runs so that asynchronous paths started inside
        // handlerMessageSync can find the callback and web view.
        srcMessage = appMessage;
        String result = handlerMessageSync(context, appMessage);
        try
        {
            // A failing callback is caught and logged, so the synchronous result is still
            // returned.
            if (appMessage.getCallBack() != null && isSyncCallBack())
            {
                appMessage.getCallBack().callback(result);
            }
        }
        catch (Throwable e)
        {
            Log.d("异步回调失败 :: " + e.getMessage());
        }

        return result;
    }

    /**
     * 消息处理器异步处理结束后再返回消息 （默认调callMessage方法）
     *
     * @param jsonObject 消息内容
     */
    public void returnMessageResultAsync(JSONObject jsonObject)
    {
        // A funcNo of 0 means nothing is added to the content.
        returnMessageResultAsync(jsonObject, 0);
    }

    /**
     * 跳转到指定类进行回调
     *
     * @param context                  上下文
     * @param intent                   Intent
     * @param onCallbackListener       自定义回调
     */
    public void startActivityForCallback(Context context, Intent intent, TkCallbackManager.OnCallbackListener onCallbackListener){
        ActivityHelper.startActivityForCallback(context, intent, onCallbackListener);
    }

    /**
     * 消息处理器异步处理结束后再返回消息
     *
     * @param jsonObject     消息内容
     * @param callbackFuncNo 不为0时写入消息内容的funcNo
     */
    public void returnMessageResultAsync(JSONObject jsonObject, int callbackFuncNo)
    {
        // Example: with callbackFuncNo 60001 the content gains "funcNo":60001, and a null object
        // is first replaced by an empty one.
        if (callbackFuncNo != 0)
        {
            // 使用funcNo的方式返回消息，则在内容中添加funcNo
            jsonObject = jsonObject == null ? new JSONObject() : jsonObject;

            try
            {
                jsonObject.put("funcNo", callbackFuncNo);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Stays 0 if the version lookup throws, which sends the result down the web view path.
        int versionCode = 0;
        try{
            versionCode = JalvirexInitializer.getInstance().getVersionCode();
        }catch (Throwable e){
            Log.d("获取框架版本号失败 :: " + e.getMessage());
        }

        ICallBack callBack = srcMessage.getCallBack();
        // The callback is used only when the framework version code is at least 17913; for
        // example, 17912 takes the web view path even when a callback exists.
        if (callBack != null && versionCode >= 17913)
        {
            callBack.callback(jsonObject);
        }
        else
        {
            MyWebView myWebView = srcMessage.getWebView();
            if (myWebView != null)
            {
                // evaluateJavascript exists from API 19 onward; older systems run the same script
                // through a javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    myWebView.evaluateJavascript("javascript:callMessage(" + jsonObject.toString() + ")", new ValueCallback<String>()
                    { // 安卓4.4后使用新方式交互
                        @Override
                        public void onReceiveValue(String value)
                        {
                            Log.d("evaluateJavascript:value=" + value);
                        }
                    });
                }
                else
                {
                    String format = "javascript:callMessage(" + jsonObject.toString() + ")";
                    myWebView.loadUrl(format);
                    // Also reports the same URL load to the analytics helper.
                    SensorsDataAutoTrackHelper.loadUrl2(myWebView,format);
                }
            }
            else
            {
                // With neither a usable callback nor a web view, the result is dropped and only
                // logged.
                Log.d("sendMessage2H5:appMessage=null or appMessage.getWebView()==null");
            }
        }
    }

    /**
     * 启动activity进行回调
     *
     * @param intent                   used to start the activity
     * @param callbackFuncNo           返回结果时使用的funcNo
     */
    public void startActivityForCallback(Context context, Intent intent, final int callbackFuncNo)
    {
        // Null results are ignored; any other result is cast to JSONObject, so the started
        // activity must deliver one.
        ActivityHelper.startActivityForCallback(context, intent, new TkCallbackManager.OnCallbackListener(){

            @Override
            public void onCallback(Object obj, Map map) {
                if(obj != null){
                    returnMessageResultAsync((JSONObject) obj, callbackFuncNo);
                }
            }
        });
    }
}
