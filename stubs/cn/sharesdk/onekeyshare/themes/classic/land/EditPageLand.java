// Stand-in for the MobTech ShareSDK (not on Maven Central): only the members the securities
// framework calls.
package cn.sharesdk.onekeyshare.themes.classic.land;

import cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;
import cn.sharesdk.onekeyshare.themes.classic.EditPage;

public class EditPageLand extends EditPage {
    public EditPageLand(ClassicTheme theme) {
        super(theme);
    }
}
