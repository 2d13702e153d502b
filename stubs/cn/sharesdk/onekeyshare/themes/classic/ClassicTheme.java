// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.onekeyshare.themes.classic;

public class ClassicTheme {
}
