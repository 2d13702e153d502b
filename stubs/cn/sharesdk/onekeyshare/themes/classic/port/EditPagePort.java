// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.onekeyshare.themes.classic.port;

import cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;
import cn.sharesdk.onekeyshare.themes.classic.EditPage;

public class EditPagePort extends EditPage {
    public EditPagePort(ClassicTheme theme) {
        super(theme);
    }
}
