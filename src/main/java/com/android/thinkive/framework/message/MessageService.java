/*
 * Routes an AppMessage to whatever can answer it and returns the answer as a JSON string.
 * handlerMessage first looks for a handler class by reflection. It tries the plugin config's path,
 * then its parent path, then the project and framework handler packages, and stores each class it
 * finds in a map keyed by message id. With no class, the message goes to its target module, or is
 * broadcast to the other modules when there is no target. An empty answer is replaced by an error
 * reply, and an error_no of "1" is rewritten to "0" before returning.
 */
package com.android.thinkive.framework.message;

import android.app.Activity;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.jalvirex.framework.util.FlowNoGenerater;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.logger.LogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关服务类，便于各个模块间进行通信
 */

public class MessageService {
    /** 项目层插件包名 */
    private static final String PEOJECT_PLUGIN_PACKAGE_NAME = "com.android.thinkive.plugin.handler";
    /** 框架层插件包名 */
    private static final String FRAMEWORK_PLUGIN_PACKAGE_NAME = "com.android.thinkive.framework.message.handler";
    /** 单例对象 */
    private static MessageService sInstance;
    /** 插件缓存集合*/
    private HashMap<String,Class<IMessageHandler>> mMsgHandlerMap = new HashMap<>();

    /** 私有构造函数 */
    private MessageService() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static MessageService getInstance() {
        if(sInstance == null) {
            sInstance = new MessageService();
        }
        return sInstance;
    }

    /**
     * 处理消息，查找对应插件或模块进行处理
     * @param msg
     * 消息体
     * @return
     * 回调消息体
     */
    protected String handlerMessage(AppMessage msg) {
        //打印日志
        if(Log.isDebug){
            // Logged before a flow number is assigned, so a message without one shows flowNo 0
            // here; output also needs Log.isTkMessageLog.
            outputSendLog(msg);
        }
        //1、先判断调用分发的msg中的flowNo是否存在，如果不存在，则为调用分发的msg创建一个新的flowNo（记录调用分发此次的流水号）
        if(msg.getFlowNo() == 0){
            // A flowNo of 0 means none was set; the generated number is printed in both the send
            // log and the result log of this call.
            msg.setFlowNo(FlowNoGenerater.getInstance().generaterFlowNo());
        }
        // 读取本地 json 得到map 根据msgId获取到当前插件所配置的参数信息，主要是拼接插件包名
        ConcurrentHashMap<String, PluginConfigBean> pluginConfig = ConfigManager.getInstance().getPluginConfig();
        // Config keys are the message id as text, so msgId 50222 looks up "50222"; with no entry,
        // lookup goes straight to the project and framework packages.
        PluginConfigBean pluginConfigBean = pluginConfig.get(msg.getMsgId() + "");
        Class<IMessageHandler> objectHandler = null;
        if (pluginConfigBean != null){
            // 优先获取当前模块的 handler
            if (!TextUtils.isEmpty(pluginConfigBean.getPath())){
                // The cache is read only in this branch; the parent, project and framework lookups
                // below reflect again on each call and overwrite the cached entry when they find a
                // class.
                objectHandler = getMsgHandler(msg.getMsgId() + "");
                if (objectHandler == null){
                    objectHandler = buildPluginHandler(pluginConfigBean.getPath(), msg.getMsgId());
                    // 将创建好的缓存起来，主要是提高性能，不用进行反射
                    saveMsgHandeler(msg.getMsgId() + "", objectHandler);
                }
            }
            // 再获取公共模块的 handler
            if (objectHandler == null && (!TextUtils.isEmpty(pluginConfigBean.getParentPath()))) {
                objectHandler = buildPluginHandler(pluginConfigBean.getParentPath(), msg.getMsgId());
                saveMsgHandeler(msg.getMsgId() + "", objectHandler);
            }
        }

        // 如果都未获取到，再获取项目层插件
        if (objectHandler == null) {
            // Example: msgId 50222 with no configured handler tries the class
            // com.android.thinkive.plugin.handler.Message50222 here, then Message50222 under the
            // framework package.
            objectHandler = buildPluginHandler(PEOJECT_PLUGIN_PACKAGE_NAME, msg.getMsgId());
            saveMsgHandeler(msg.getMsgId() + "", objectHandler);
        }

        //最后获取框架层插件
        if (objectHandler == null) {
            objectHandler = buildPluginHandler(FRAMEWORK_PLUGIN_PACKAGE_NAME, msg.getMsgId());
            saveMsgHandeler(msg.getMsgId() + "", objectHandler);
        }


        // Stays empty when no module answers, no target module is found, or the handler throws;
        // each of these ends in the -1 error reply below.
        String result = "";

        if (objectHandler == null) {
            // With no handler class, an empty or "*" target broadcasts to every module but the
            // sender; any other target goes only to that module, and when getModule returns null
            // the result stays empty.
            String target = msg.getTargetModule();
            String source = msg.getSourceModule();
            // 1.消息广播
            if(TextUtils.isEmpty(target) || "*".equals(target)){
                result = broadcastMessage(msg, source);
            }
            // 2.发送给目标模块
            else{
                IModule module = ModuleManager.getInstance().getModule(target);
                if(module != null){
                    result = module.onMessageReceive(msg);
                }
            }
        } else {
            // A target module that implements IPluginContext may supply the Activity; otherwise
            // the message's own current Activity is used.
            Activity context = getPluginContext(msg);
            // 插件上下文为空时使用消息中的 Activity
            if (context == null) {
                context = msg.getCurActivity();
            }
            try {
                // A new handler instance is made from the class for every message, so instance
                // fields don't carry over between messages; newInstance needs an accessible
                // no-argument constructor, and any exception leaves result empty.
                result = objectHandler.newInstance().handlerMessage(context, msg);
            } catch (Exception e) {

            }
        }
        if (TextUtils.isEmpty(result)) {
            result = MessageManager.getInstance().buildMessageReturn(-1, "调用失败，缺少可处理的插件！", null);
        }
        String error_no = "";
        JSONObject jsonObject = null;
        try {
            // A non-JSON result throws here and is returned unchanged, without the result log.
            // Example: {"error_no":"1","x":2} comes back with error_no "0"; any other error_no is
            // kept as is.
            jsonObject = new JSONObject(result);
            error_no = jsonObject.optString("error_no");
            if ("1".equals(error_no)) {
                jsonObject.put("error_no", "0");
            }
            result = jsonObject.toString();
            if(Log.isDebug){
                outputSendStatueLog(msg, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Drops a cached class so the next message with this id resolves it again through config and
     * reflection.
     */
    public void removeMsgHandler(String msgId){
        if(mMsgHandlerMap.containsKey(msgId)){
            mMsgHandlerMap.remove(msgId);
        }
    }

    public Class<IMessageHandler> getMsgHandler(String msgId){
        return mMsgHandlerMap.get(msgId);
    }

    /**
     * Null classes are not stored, so a failed lookup leaves any earlier entry for the id in
     * place.
     */
    public void saveMsgHandeler(String msgId,Class<IMessageHandler> handler){
        if(handler!=null){
            mMsgHandlerMap.put(msgId,handler);
        }
    }

    /**
     * 用于APP消息广播
     */
    private String broadcastMessage(AppMessage msg, String source) {
        // Walks modules in getAllModule order. A non-common module answering error_no "1" ends the
        // walk with its answer. An answer of "0" becomes the current result, and a later "0"
        // replaces it. Other codes, empty answers and non-JSON answers are skipped. Example: A
        // gives "0", then "common" is skipped because a result exists, then B gives "-1", so A's
        // answer is returned.
        String result = "";
        // 获取当前活跃的组件
        ArrayList<ModuleEntry> allModule = ModuleManager.getInstance().getAllModule();
        for (int i = 0; i < allModule.size(); i++) {
            ModuleEntry moduleEntry = allModule.get(i);
            IModule iModule = moduleEntry.getModule();

            // Identity comparison against the module registered under the source name, so the
            // sender never receives its own broadcast.
            if (ModuleManager.getInstance().getModule(source) == iModule) {
                continue;
            }
            // 找到模块消息分发的监听，并调用里面信息处理方法
            // 状态为1则直接返回，不再继续找其他模块
            // 状态为0则记录该消息，继续找其他模块；其他状态忽略
            // 公共模块仅在尚无结果时处理，其结果直接记录；都没有结果时返回空字符串
            if ("common".equals(moduleEntry.getModuleName())) {
                // The "common" module is asked only while result is still empty, and its answer is
                // kept whatever its error_no.
                if (!TextUtils.isEmpty(result)) {
                    continue;
                }
            }
            String moduleResult = iModule.onMessageReceive(msg);
            if (!TextUtils.isEmpty(moduleResult)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(moduleResult);
                    String status = jsonObject.optString("error_no");
                    if (!"common".equals(moduleEntry.getModuleName())) {
                        if ("1".equals(status)) {
                            return moduleResult;
                        }
                        if (!"0".equals(status)) {
                            continue;
                        }
                    }
                    result = moduleResult;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;

    }

    /**
     * 获取插件运行所需的 Activity 上下文，由目标模块实现 IPluginContext 提供
     */
    private Activity getPluginContext(AppMessage msg) {
        String target = msg.getTargetModule();
        String source = msg.getSourceModule();
        // Returns null when the target isn't found or doesn't implement IPluginContext, which
        // makes handlerMessage fall back to msg.getCurActivity().
        IModule module = ModuleManager.getInstance().getModule(target);
        if (module != null && module instanceof IPluginContext) {//获取当前组件的安卓Context上下文
            IPluginContext pluginContext = (IPluginContext) module;
            return pluginContext.onPluginContext(msg);
        } else {
            return null;
        }
    }

    private void outputSendLog(AppMessage msg){
        if(!Log.isTkMessageLog){
            return;
        }
        boolean bCallBack = false;
        // Only the exact string "1" counts as a request for an asynchronous H5 callback.
        if(!TextUtils.isEmpty(msg.getIsJsCallBack()) && msg.getIsJsCallBack().equals("1")){
            bCallBack = true;
        }


        LogBuilder sb = new LogBuilder();
        sb.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +");
        sb.appendln("Message | " + "-------发送 AppMessage-Start---------");
        sb.appendln("Message | " + "-------插件号---------");
        sb.appendln("Message | " + msg.getMsgId());
        sb.appendln("Message | " + "-------流水号-------");
        sb.appendln("Message | " + "flowNo:" + msg.getFlowNo());
        sb.appendln("Message | " + "-------是否给H5异步回调数据-------");
        sb.appendln("Message | " + bCallBack);
        sb.appendln("Message | " + "-------调用插件完整参数--------");
        sb.appendln("Message | " + msg.getContent());
        sb.appendln("Message | " + "-------发送 AppMessage-End--------");
        sb.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

        String strLog = sb.toString().trim();
        // These replaces split JSON over prefixed lines and act on every comma and brace in the
        // text, message content included; {"a":1,"b":2} prints as four lines.
        strLog = strLog.replace(",", ",\n" + "Message | ");
        strLog = strLog.replace("{", "{\n" + "Message | ");
        strLog = strLog.replace("}", "\n" + "Message | " + "}");
        Log.d(strLog);
    }

    /**
     * Prints the final result string, after the error_no rewrite, with the same flowNo as the send
     * log so the two entries can be paired.
     */
    private void outputSendStatueLog(AppMessage msg,String strReturn){
        if(!Log.isTkMessageLog){
            return;
        }

        LogBuilder sb = new LogBuilder();
        sb.appendln("Message | " + "+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + ");
        sb.appendln("Message | " + "-------发送 AppMessage-结果状态---------");
        sb.appendln("Message | " + "-------插件号---------");
        sb.appendln("Message | " + msg.getMsgId());
        sb.appendln("Message | " + "-------流水号-------");
        sb.appendln("Message | " + "flowNo:" + msg.getFlowNo());
        sb.appendln("Message | " + "-------调用结果状态---------");
        sb.appendln("Message | " + strReturn);
        sb.appendln("Message | " + "-------发送 AppMessage-End--------");
        sb.appendln("Message | " + "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");

        String strLog = sb.toString().trim();
        strLog = strLog.replace(",", ",\n" + "Message | ");
        strLog = strLog.replace("{", "{\n" + "Message | ");
        strLog = strLog.replace("}", "\n" + "Message | " + "}");
        Log.d(strLog);
    }

    /**
     * 创建插件
     * @param packageName
     * 插件所在包名
     * @param msgId
     * 插件号
     * @return
     * class 对象，找不到时为 null
     */
    private Class<IMessageHandler> buildPluginHandler(String packageName,int msgId) {
        // 根据传递的 packageName 以及 msgId 去动态创建对应的实体类

        Class<IMessageHandler> iMessageHandlerClass = null;
        try {
            // The class name is the package, then ".Message", then the id; package
            // com.android.thinkive.framework.message.handler and id 12 give
            // com.android.thinkive.framework.message.handler.Message12. The cast is unchecked.
            iMessageHandlerClass = (Class<IMessageHandler>) Class.forName(packageName + ".Message" + msgId);
            return iMessageHandlerClass;
        } catch (Throwable t) {

        }

        // Any Throwable, including ClassNotFoundException and linkage errors, is caught, so a
        // missing class yields null and the caller moves on to the next package.
        return iMessageHandlerClass;


    }

    /**
     * 用于APP消息回调
     * @param oldMsg
     *  将原有的 AppMessage 传出来进行回调通知
     * @param result
     *  回调的结果，不为空时直接返回
     */
    private String callbackMessageResult(AppMessage oldMsg, String result) {
        // Delivers oldMsg again to its target, or broadcasts it when the target is empty or "*"; a
        // target of "common" receives nothing. Delivery happens even when result has text, and in
        // that case result is returned instead of the module's answer.
        String target = oldMsg.getTargetModule();
        String source = oldMsg.getSourceModule();
        String callbackResult = "";
        if (!TextUtils.isEmpty(target) && !"*".equals(target)) {
            if (!"common".equals(target)) {
                IModule iModule = ModuleManager.getInstance().getModule(target);
                if (iModule != null) {
                    callbackResult = iModule.onMessageReceive(oldMsg);
                }
            }
        } else {
            callbackResult = broadcastMessage(oldMsg, source);
        }

        if (TextUtils.isEmpty(result)) {
            return callbackResult;
        }
        return result;
    }
}
