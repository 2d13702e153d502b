// Stand-in for ShareSDK (cn.sharesdk), which Maven Central does not serve.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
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
    }
}
