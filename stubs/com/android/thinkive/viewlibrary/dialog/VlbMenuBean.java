/* Stand-in for the securities framework's view library (com.android.thinkive.viewlibrary, not served by
 * Maven Central): one line of the bottom menu, its title and the tag its listener reads. */
package com.android.thinkive.viewlibrary.dialog;

public class VlbMenuBean {
    private String title;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
