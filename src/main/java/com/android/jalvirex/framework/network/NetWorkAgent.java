/*
 * Lists mobile network carriers, each with a Chinese display name read through getDescription.
 */
package com.android.jalvirex.framework.network;

/**
 * 提供商接入信息类
 */
public enum NetWorkAgent {
    //中国移动
    CHINA_MOBILE("中国移动"),
    //中国联通
    CHINA_UNICOM("中国联通"),
    //中国电信
    CHINA_TELECOM("中国电信"),
    //中国铁通
    CHINA_RAILCOM("中国铁通"),
    //未知
    UN_KNOW("未知");

    private String description;

    /**
     * Leaves description null; none of the five constants uses it.
     */
    NetWorkAgent() {
    }

    public String getDescription() {
        return this.description;
    }

    NetWorkAgent(String description) {
        this.description = description;
    }
}
