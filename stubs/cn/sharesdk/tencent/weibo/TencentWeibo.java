// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
