// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
// show() shares through the system share sheet (ACTION_SEND), after the customize callback has
// seen the parameters; the listener hears onComplete once the sheet is started.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;
    private String platformName = "System";
    private boolean silent;

    public void disableSSOWhenAuthorize() {
    }

    /** Silent shares skip the edit page; the system sheet of this stand-in has none either way. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setPlatform(String name) {
        platformName = name;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String url) {
        params.setImageUrl(url);
    }

    public void setImagePath(String path) {
        params.setImagePath(path);
    }

    public void setTitleUrl(String url) {
        params.put("titleUrl", url);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSiteUrl(String url) {
        params.put("siteUrl", url);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // The name set by setPlatform only labels the Platform handed to the callbacks, and every
        // share still opens the system sheet, unlike ShareSDK, which shares straight to that
        // platform.
        Platform platform = new Platform(platformName);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, params.getText() + (params.get("url") != null ? " " + params.get("url") : ""));
        Intent chooser = Intent.createChooser(send, params.getTitle());
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            if (callback != null) {
                callback.onComplete(platform, 9, new HashMap<String, Object>());
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(platform, 9, e);
            }
        }
    }
}
