// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
