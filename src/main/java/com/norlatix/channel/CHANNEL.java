/*
 * Lists every payment channel the SDK can register, each with a display label used when logging
 * registered channels.
 */
package com.norlatix.channel;

public enum CHANNEL {
    // 银行卡快捷支付
    NORLATIX("银行卡快捷"),
    // 钱包 NFC 支付
    NORLATIX_NFC("示例闪付"),

    // 支付宝
    ALIPAY("支付宝"),
    // 微信支付
    WEIXINPAY("微信"),

    // 银联支付
    UNION_PAY("云闪付"),

    // 信用卡分期
    NORLATIX_CREDIT_CARD_FQ("信用卡分期"),

    /**
     * Alipay instalment payments; AliTermChannel registers under this key.
     */
    ALIPAY_FQ("支付宝分期"),

    // 分期
    XIAOMI_FQ("示例分期"),

    // 数字人民币支付
    DIGITALCURRENCY("数字人民币"),

    // ums-alipay-wechat
    UMS_ALIPAY_MINIPRO("云商务_支付宝小程序"),
    UMS_WEIXIN_MINIPRO("云商务_微信小程序");

    public final String desc;
    /**
     * Stores the label that getDesc returns.
     */
    CHANNEL(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
