// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
// A platform's own share (its app and server) is not rebuilt: share() answers the listener with
// onError (UnsupportedOperationException).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        // With no listener set, this does nothing at all, while ShareSDK would still carry out the
        // share.
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new UnsupportedOperationException("share platform " + name + " is not available"));
        }
    }

    public static class ShareParams extends HashMap<String, Object> {
        public String getTitle() {
            return (String) get("title");
        }

        public void setTitle(String title) {
            put("title", title);
        }

        public String getText() {
            return (String) get("text");
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setImagePath(String path) {
            put("imagePath", path);
        }

        public void setImageUrl(String url) {
            put("imageUrl", url);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setTitleUrl(String url) {
            put("titleUrl", url);
        }

        public void setSiteUrl(String url) {
            put("siteUrl", url);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
