/*
 * Message passed between pages or modules. It carries a numeric id and JSON content, optional
 * source and target module names, and slots for a callback, a JSON result, a JS-callback flag
 * string and the WebView that JS callbacks need. All fields are plain get/set state. The
 * constructors chain from four arguments down to two, and the two-argument one stamps the flow
 * number.
 */
package com.android.thinkive.framework.message;

import android.app.Activity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;

/**
 * 本文件主要功能为定义消息类，用于页面间消息传递
 * 
 * 
 */
public class AppMessage {

    /**
     * The flow number is the wall-clock millisecond of construction, so messages built in the same
     * millisecond share it. setFlowNo can replace it.
     */
    public long getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(long flowNo) {
        this.flowNo = flowNo;
    }

    // 消息流水号
    private long flowNo;
    // 消息ID
    private int msgId;
    // 消息体
    private JSONObject content;

    // js回调信息
    private String isJsCallBack;

    // 接收方
    private String targetModule;
    // 发送方
    private String sourceModule;
    // 回调接口
    private ICallBack callBack;
    // 传回的结果
    private JSONObject result;
    //JS回调所需要的WebView
    private MyWebView webView;

    public MyWebView getWebView() {
        return webView;
    }

    public void setWebView(MyWebView webView) {
        this.webView = webView;
    }

    /**
     * 构造函数
     *
     * @param msgId
     *            消息识别码,为消息常量值
     * @param content
     *            消息内容json结构
     */
    public AppMessage(int msgId, JSONObject content) {
        this.msgId = msgId;
        this.content = content;
        this.flowNo = System.currentTimeMillis();
    }

    /**
     * 构造函数
     *
     * @param targetModule
     *            消息目标
     * @param msgId
     *            消息识别码,为消息常量值
     * @param content
     *            消息内容json结构
     */
    public AppMessage(String targetModule, int msgId, JSONObject content) {
        // Delegates first so the id, content and flow number are set before the target.
        this(msgId, content);
        this.targetModule = targetModule;
    }

    /**
     * 构造函数
     *
     * @param sourceModule
     *            消息来源
     * @param targetModule
     *            消息目标
     * @param msgId
     *            消息识别码,为消息常量值
     * @param content
     *            消息内容json结构
     */
    public AppMessage(String sourceModule, String targetModule, int msgId, JSONObject content){
    	// Chain: this constructor sets the source, the three-argument one sets the target, and the
    	// two-argument one sets id, content and flow number.
    	this(targetModule, msgId, content);
    	this.sourceModule = sourceModule;
    }
    
    public String getTargetModule() {
        return targetModule;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public void setTargetModule(String targetModule) {
        this.targetModule = targetModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public ICallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public String getIsJsCallBack() {
        return isJsCallBack;
    }

    public void setIsJsCallBack(String isJsCallBack) {
        this.isJsCallBack = isJsCallBack;
    }

    public Activity getCurActivity() {
        // Not stored in the message: each call asks the global initializer for the activity
        // current at that moment. The result can differ from the activity current when the message
        // was made.
        return JalvirexInitializer.getInstance().getCurActivity();
    }
}
