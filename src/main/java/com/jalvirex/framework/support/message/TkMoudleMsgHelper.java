/*
 * Builds and sends one module-to-module message through ModuleManager and delivers the reply to up
 * to three optional listeners. The constructor creates the ModuleMessage with defaults (source
 * TKDefault, target "*", action 4), and the init and setAsyncCallBack methods adjust it fluently.
 * call() sets the message number and parameter, installs the reply callback and sends. A reply
 * goes raw to the string listener, then, after normalization to the error_no/error_info/results
 * shape, to the bean and JSON listeners. getInstance returns a new helper each time, so each chain
 * owns its own message.
 */
package com.jalvirex.framework.support.message;

import com.android.thinkive.framework.module.ModuleCallback;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.JsonParseUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述： 模块间通信帮助类
 */
public class TkMoudleMsgHelper {

    private OnMoudleCallBack<MessageResultBean> mBeanCallBack;
    private OnMoudleCallBack<String> mStrCallBack;
    private OnMoudleCallBack<JSONObject> mJsonObjectCallBack;
    /**
     * Created lazily once per helper; every setter and call() goes through getMoudleMessage, so it
     * is never null when used.
     */
    private ModuleMessage moduleMessage;

    public TkMoudleMsgHelper() {
        getMoudleMessage();
    }

    public static TkMoudleMsgHelper getInstance() {
        return new TkMoudleMsgHelper();
    }

    private ModuleMessage getMoudleMessage() {
        if (moduleMessage == null) {
            moduleMessage = new ModuleMessage();
            // Defaults are applied after the assignment, because setPublicParams calls
            // getMoudleMessage again and must find the message already set, or it would create
            // another.
            setPublicParams("TKDefault", "*", 4);
        }
        return moduleMessage;
    }

    public TkMoudleMsgHelper initAction(int action) {
        getMoudleMessage().setAction(action);
        return this;
    }

    /**
     * 来源模块
     *
     * @param module
     * @return
     */
    public TkMoudleMsgHelper initSourceModule(String module) {
        getMoudleMessage().setFromModule(module);
        return this;
    }

    /**
     * 目标模块
     *
     * @param module
     * @return
     */
    public TkMoudleMsgHelper initTargetModule(String module) {
        getMoudleMessage().setToModule(module);
        return this;
    }

    public TkMoudleMsgHelper setAsyncCallBackBean(OnMoudleCallBack<MessageResultBean> callBack) {
        this.mBeanCallBack = callBack;
        return this;
    }

    public TkMoudleMsgHelper setAsyncCallBackJsonObject(OnMoudleCallBack<JSONObject> callBack) {
        this.mJsonObjectCallBack = callBack;
        return this;
    }

    public TkMoudleMsgHelper setAsyncCallBackStr(OnMoudleCallBack<String> callBack) {
        this.mStrCallBack = callBack;
        return this;
    }

    public void call(String msgNo, JSONObject param) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null param is sent as an empty JSON object, "{}".
            if (param != null) {
                jsonObject = param;
            }
            call(msgNo, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void call(String msgNo, String param) {

        // Calling call() again on the same helper overwrites the number, parameter and callback on
        // the same message and sends it again.
        getMoudleMessage().setMsgNo(msgNo);
        getMoudleMessage().setParam(param);
        try {
            getMoudleMessage().setModuleCallback(new ModuleCallback() {
                @Override
                public void onModuleMessageCallback(String result) {
                    try {
                        // The string listener gets the raw reply before normalization; an
                        // exception in any listener is caught and skips the listeners after it.
                        if (mStrCallBack != null) {
                            mStrCallBack.onCallBack(result);
                        }

                        String standardRet = toStandardJsonStr(result);

                        if (mBeanCallBack != null) {
                            MessageResultBean messageResultBean = JsonParseUtil.parseJsonToObject(standardRet, MessageResultBean.class);
                            mBeanCallBack.onCallBack(messageResultBean);
                        }

                        if (mJsonObjectCallBack != null) {
                            JSONObject jsonObject = new JSONObject(standardRet);
                            mJsonObjectCallBack.onCallBack(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        // Sent outside the try, so the message goes out even if installing the callback threw.
        ModuleManager.getInstance().sendModuleMessage(getMoudleMessage());

    }


    /**
     * Sets source, target and action in one call; getMoudleMessage uses it for the defaults.
     */
    public TkMoudleMsgHelper setPublicParams(String sourceModule, String targetModule, int action) {
        initSourceModule(sourceModule);
        initTargetModule(targetModule);
        initAction(action);
        return this;
    }

    /**
     * 转换为 error_no、error_info、results 结构的标准 json 字符串
     */
    private String toStandardJsonStr(String originJsonStr) {
        // A top-level array becomes {error_no:0, error_info:"", results:[...]}. An object without
        // error_no gains those keys plus results holding the original object in a one-element
        // array, e.g. {"a":1} gains error_no 0, error_info "" and results [{"a":1}]. An object
        // that has error_no, or text that fails to parse, is returned unchanged.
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

}
