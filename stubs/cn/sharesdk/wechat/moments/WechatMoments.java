// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
