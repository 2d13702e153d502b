// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
