// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.onekeyshare.themes.classic.land;

import cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;
import cn.sharesdk.onekeyshare.themes.classic.EditPage;

public class EditPageLand extends EditPage {
    public EditPageLand(ClassicTheme theme) {
        super(theme);
    }
}
