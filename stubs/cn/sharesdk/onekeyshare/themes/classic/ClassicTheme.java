// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.onekeyshare.themes.classic;

public class ClassicTheme {
}
