/*
 * Reasons a password check is requested, each with an optional description; PayPresenter logs the
 * reason, and only NORMAL and USER_TRIGGER make the check backable.
 */
package com.norlatix.counter.verify;

public enum ValidateReason {
    NORMAL, // 默认校验逻辑
    USER_TRIGGER, // 用户主动触发
    PAY_TYPE_CHANGE, // 支付方式变更触发
    SERVER_THROTTING, // 服务器节流触发
    ERROR, // 普通错误触发
    HARDWARE_UNSUPPORT, //硬件不支持
    CANCELED; // 用户取消

    /**
     * Held on the shared enum constant, so getDesc returns whatever the last setDesc call on that
     * constant set.
     */
    private String mDesc;

    public ValidateReason setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }
}
