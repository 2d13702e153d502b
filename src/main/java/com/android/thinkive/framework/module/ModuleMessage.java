package com.android.thinkive.framework.module;

/**
 * 模块间消息
 */
public class ModuleMessage {
    private int action;
    /**
     * Broadcasts use this to skip the sender.
     */
    private String fromModule;
    /**
     * Empty or "*" broadcasts to every module except the sender; otherwise only the newest module
     * with this name receives the message.
     */
    private String toModule;
    private String msgNo;
    private String param;
    private ModuleCallback moduleCallback;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getFromModule() {
        return fromModule;
    }

    public void setFromModule(String fromModule) {
        this.fromModule = fromModule;
    }

    public String getToModule() {
        return toModule;
    }

    public void setToModule(String toModule) {
        this.toModule = toModule;
    }

    public String getMsgNo() {
        return msgNo;
    }

    public void setMsgNo(String msgNo) {
        this.msgNo = msgNo;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public ModuleCallback getModuleCallback() {
        return moduleCallback;
    }

    public void setModuleCallback(ModuleCallback moduleCallback) {
        this.moduleCallback = moduleCallback;
    }
}
