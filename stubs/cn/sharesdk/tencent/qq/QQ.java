// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
