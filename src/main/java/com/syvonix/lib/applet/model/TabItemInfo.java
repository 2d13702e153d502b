package com.syvonix.lib.applet.model;

/** One tab of the applet's tab bar (app.json "tabBar.list"): its page, text and icons. */
public class TabItemInfo {
    /**
     * Public fields with no defaults; any of them may be null.
     */
    public String pagePath;
    public String text;
    public String iconPath;
    public String selectedIconPath;
}
