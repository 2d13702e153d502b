// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.onekeyshare.themes.classic.port;

import cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;
import cn.sharesdk.onekeyshare.themes.classic.EditPage;

public class EditPagePort extends EditPage {
    public EditPagePort(ClassicTheme theme) {
        super(theme);
    }
}
