// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
