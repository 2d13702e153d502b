// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
// The edit page of one platform: shows nothing and shares through the platform (see Platform).
package cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class EditPage {
    private Platform platform;
    private Platform.ShareParams params;

    public EditPage(ClassicTheme theme) {
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setShareParams(Platform.ShareParams params) {
        this.params = params;
    }

    public void show(Context context, Intent intent) {
        if (platform != null) platform.share(params);
    }
}
