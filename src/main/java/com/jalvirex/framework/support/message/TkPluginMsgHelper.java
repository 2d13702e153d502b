/*
 * Sends one plugin message from native code through MessageManager, returning the plugin's
 * synchronous reply as a string and forwarding any asynchronous reply to optional listeners. Each
 * helper creates a TkAppMessage with source TKDefault, an empty target and message id -1. The init
 * methods set its target, web view, JS-callback flag, flow number and activity before call().
 * callBean and callJsonObject wrap call() to parse the synchronous string, the bean variant after
 * normalizing it to the error_no/error_info/results shape. Asynchronous replies go raw to the
 * string listener and normalized to the bean and JSON listeners.
 */
package com.jalvirex.framework.support.message;

import android.app.Activity;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述：native层调用插件辅助类
 * 1. 同步返回 call 的返回值
 * 2. 异步返回 通过设置的回调接收结果
 * <p>
 */
public class TkPluginMsgHelper {

    private OnPlugCallBack<MessageResultBean> mBeanCallBack;
    private OnPlugCallBack<String> mStrCallBack;
    private OnPlugCallBack<JSONObject> mJsonObjectCallBack;
    /**
     * Created lazily once and reused by every call on this helper, so settings persist between
     * calls.
     */
    private TkAppMessage appMessage;


    public TkPluginMsgHelper() {
        getAppMessage();
    }

    public static TkPluginMsgHelper getInstance() {
        return new TkPluginMsgHelper();
    }

    private TkAppMessage getAppMessage() {
        if (appMessage == null) {
            appMessage = new TkAppMessage("TKDefault", "", -1, null);
        }
        return appMessage;
    }

    public TkPluginMsgHelper initSourceModule(String module) {
        getAppMessage().setSourceModule(module);
        return this;
    }

    public TkPluginMsgHelper initTargetModule(String module) {
        getAppMessage().setTargetModule(module);
        return this;
    }

    public TkPluginMsgHelper initWebView(MyWebView webView) {
        getAppMessage().setWebView(webView);
        return this;
    }


    public TkPluginMsgHelper setAsyncCallBackBean(OnPlugCallBack<MessageResultBean> callBack) {
        this.mBeanCallBack = callBack;
        return this;
    }

    public TkPluginMsgHelper setAsyncCallBackJsonObject(OnPlugCallBack<JSONObject> callBack) {
        this.mJsonObjectCallBack = callBack;
        return this;
    }

    public TkPluginMsgHelper setAsyncCallBackStr(OnPlugCallBack<String> callBack) {
        this.mStrCallBack = callBack;
        return this;
    }

    /**
     * 异步需要用这个配置
     *
     * @param isJsCallBack
     * @return
     */
    public TkPluginMsgHelper initIsJsCallBack(String isJsCallBack) {
        getAppMessage().setIsJsCallBack(isJsCallBack);
        return this;
    }

    public TkPluginMsgHelper initFlowNo(long flowNo) {
        getAppMessage().setFlowNo(flowNo);
        return this;
    }

    /**
     * A null activity falls back to the initializer's current activity inside TkAppMessage.
     */
    public TkPluginMsgHelper initCurActivity(Activity mActivity) {
        getAppMessage().setCurActivity(mActivity);
        return this;
    }

    /**
     * 转换为 error_no、error_info、results 结构的标准 json 字符串
     */
    private String toStandardJsonStr(String originJsonStr) {
        // Arrays are wrapped as results; objects lacking error_no gain error_no 0, an empty
        // error_info and results holding the object; any other input, or text that fails to parse,
        // is returned unchanged.
        String retStr = originJsonStr;
        try {
            Object jsonOObject = new JSONTokener(originJsonStr).nextValue();
            if (jsonOObject instanceof JSONArray) {
                JSONObject retJson = new JSONObject();
                retJson.put("error_no", 0);
                retJson.put("error_info", "");
                retJson.put("results", jsonOObject);
                retStr = retJson.toString();
            } else {
                JSONObject retJson = new JSONObject(originJsonStr);
                if (!retJson.has("error_no")) {
                    retJson.put("error_no", 0);
                    retJson.put("error_info", "");
                    JSONArray results = new JSONArray();
                    results.put(jsonOObject);
                    retJson.put("results", results);
                    retStr = retJson.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * 支持所有调用
     * 异步返回 用回调方式设置 setAsyncCallBackBean etc.
     * bean 回调参数 mBeanCallBack
     * 字符串 回调参数 mStrCallBack
     * json回调  mJsonObjectCallBack
     * @param msgId
     * @param param
     */
    public String call(int msgId, JSONObject param) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null param becomes an empty JSON object.
            if (param != null) {
                jsonObject = param;
            }
            getAppMessage().setMsgId(msgId);
            getAppMessage().setContent(jsonObject);
            getAppMessage().setCallBack(new ICallBack() {
                @Override
                public void callback(Object mobj) {
                    // Only JSONObject and String payloads are handled; any other type, or an empty
                    // string, reaches no listener.
                    String result = null;
                    if (mobj instanceof JSONObject) {
                        result = ((JSONObject) mobj).toString();
                    } else if (mobj instanceof String) {
                        result = (String) mobj;
                    }
                    if (!TextUtils.isEmpty(result)) {
                        if (mStrCallBack != null) {
                            mStrCallBack.onCallBack(result);
                        }
                        // The bean and JSON listeners run in separate try blocks, so a parse
                        // failure for one still lets the other run; the string listener runs
                        // outside them.
                        String standardRet = toStandardJsonStr(result);
                        try {
                            if (mBeanCallBack != null) {
                                MessageResultBean messageResultBean = JsonParseUtil.parseJsonToObject(standardRet, MessageResultBean.class);
                                mBeanCallBack.onCallBack(messageResultBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (mJsonObjectCallBack != null) {
                                JSONObject jsonObject = new JSONObject(standardRet);
                                mJsonObjectCallBack.onCallBack(jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Returns the synchronous reply produced by the send.
            return MessageManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendMessage(getAppMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // When building or sending throws, it returns MessageManager's reply built with code
            // -1 instead of propagating the exception.
            return MessageManager.getInstance(JalvirexInitializer.getInstance().getContext()).buildMessageReturn(-1, null, null);
        }

    }

    /**
     * 同步返回bean
     *
     * @param msgId
     * @param params
     * @return
     */
    public MessageResultBean callBean(int msgId, JSONObject params) {
        String strResult = call(msgId, params);
        // The synchronous string is normalized before parsing, so a bare array or object reply
        // still yields a bean with results filled.
        String standardRet = toStandardJsonStr(strResult);
        return JsonParseUtil.parseJsonToObject(standardRet, MessageResultBean.class);
    }

    /**
     * 同步返回jsonobj
     *
     * @param msgId
     * @param params
     */
    public JSONObject callJsonObject(int msgId, JSONObject params) {
        try {
            String ret = call(msgId, params);
            // Parsed without normalization; a reply that is not a JSON object, such as an array,
            // falls to the catch and yields an empty object.
            return new JSONObject(ret);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }

    }


}
