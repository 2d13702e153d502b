// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
