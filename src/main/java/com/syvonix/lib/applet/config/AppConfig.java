package com.syvonix.lib.applet.config;

import android.content.Context;

import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.AppletStoreUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where the running applet keeps its files, per applet and user: temporary files
 * ("finfile://tmp_..."), saved files ("finfile://store_...") and the user data folder
 * ("finfile://usr/...") and its unpacked code package; and the applet's app config (app.json): its
 * pages, start page, window and per-page window settings, tab bar and preload rules.
 */
public class AppConfig {

    private static final String FIN_FILE = "finfile://";
    private static final String USER_DATA = "finfile://usr/";

    private final String appId;
    private final String userId;

    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId == null || userId.isEmpty() ? "default" : userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /** The API server of the running applet's store, or null outside an applet. */
    public String getApiServer() {
        com.syvonix.lib.applet.client.FinAppInfo info = com.syvonix.lib.applet.main.AppletRuntime.Companion.getFinAppInfo();
        return info == null || info.getFinStoreConfig() == null ? null : info.getFinStoreConfig().getApiServer();
    }

    /** The temporary folder of this applet and user, made when missing. */
    public String getMiniAppTempPathWithUserId(Context context) {
        return dir(new File(context.getCacheDir(), "finapplet/" + appId + "/" + userId + "/temp"));
    }

    /** The folder of the files this applet and user saved, made when missing. */
    public String getMiniAppStorePath(Context context) {
        return dir(new File(context.getFilesDir(), "finapplet/" + appId + "/" + userId + "/store"));
    }

    /** "finfile://usr/a/b" is a/b in the user data folder (made when missing). */
    public String getUserDataFileAbsolutePath(Context context, String path) {
        File usr = new File(dir(new File(context.getFilesDir(), "finapplet/" + appId + "/" + userId + "/usr")));
        return within(usr.getPath(), path.startsWith(USER_DATA) ? path.substring(USER_DATA.length()) : path);
    }

    /** "finfile://store_x" is in the saved files, any other "finfile://x" in the temporary folder. */
    public String getFinFileAbsolutePath(Context context, String path) {
        String name = path.startsWith(FIN_FILE) ? path.substring(FIN_FILE.length()) : path;
        if (name.equals("usr") || name.startsWith("usr/")) {
            return getUserDataFileAbsolutePath(context, name.substring(3));
        }
        if (name.startsWith("store/") || name.startsWith("store_")) {
            return within(getMiniAppStorePath(context), name.startsWith("store/") ? name.substring(6) : name);
        }
        return within(getMiniAppTempPathWithUserId(context), name.startsWith("temp/") ? name.substring(5) : name);
    }

    /** The file of the given name in the folder base, or "" when the name leads out of that folder. */
    private static String within(String base, String name) {
        File file = new File(base, name);
        try {
            String root = new File(base).getCanonicalPath();
            String resolved = file.getCanonicalPath();
            return resolved.equals(root) || resolved.startsWith(root + File.separator) ? file.getAbsolutePath() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /** The folder the applet's code package is unpacked in, made when missing. */
    public String getMiniAppSourcePath(Context context) {
        return dir(AppletStoreUtils.getMiniAppSourceDir(context, null, null, appId));
    }

    /** A "finfile://" path is resolved as such; any other path is a file of the applet's package. */
    public String getLocalFileAbsolutePath(Context context, String path) {
        if (path.startsWith(FIN_FILE)) {
            return getFinFileAbsolutePath(context, path);
        }
        return new File(getMiniAppSourcePath(context), path.startsWith("/") ? path.substring(1) : path)
                .getAbsolutePath();
    }

    /** getLocalFileAbsolutePath as a file. */
    public File getLocalFile(Context context, String path) {
        return new File(getLocalFileAbsolutePath(context, path));
    }

    /** A file of the given name in the temporary folder, not made yet. */
    public File getMiniAppTempPendingFile(Context context, String name) {
        return new File(getMiniAppTempPathWithUserId(context), name);
    }

    /** A file of the applet's package, by its path in the package; it may not exist. */
    public File getMiniAppSourcePendingFile(Context context, String path) {
        return new File(getMiniAppSourcePath(context), path.startsWith("/") ? path.substring(1) : path);
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- the app config (app.json) ----

    private static final String APP_CONFIG_FILE = "app-config.json";

    private JSONObject config = new JSONObject();
    private boolean loaded;
    private boolean showBackToHomePage;

    /**
     * Takes the app config the applet's service reported (its JSON text), or, when it gave none,
     * the app-config.json of the unpacked code package.
     */
    public void initConfig(Context context, String configJson) {
        JSONObject parsed = parse(configJson);
        if (parsed == null) {
            File file = new File(getMiniAppSourcePath(context), APP_CONFIG_FILE);
            try {
                parsed = file.isFile() ? parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
            } catch (Exception e) {
                parsed = null;
            }
        }
        config = parsed == null ? new JSONObject() : parsed;
        loaded = parsed != null;
    }

    /** Whether a config (the service's or the package's) was taken. */
    public boolean isLoaded() {
        return loaded;
    }

    private static JSONObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The start page: "entryPagePath", else the first of "pages". */
    public String getRootPath() {
        String entry = config.optString("entryPagePath");
        if (!entry.isEmpty()) {
            return entry;
        }
        JSONArray pages = config.optJSONArray("pages");
        return pages == null ? "" : pages.optString(0);
    }

    public boolean isRootPath(String path) {
        String root = plain(getRootPath());
        return !root.isEmpty() && root.equals(plain(path));
    }

    /** "/pages/a.html?x=1" and "pages/a" are the same page "pages/a". */
    private static String plain(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int query = p.indexOf('?');
        if (query >= 0) {
            p = p.substring(0, query);
        }
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.endsWith(".html") ? p.substring(0, p.length() - 5) : p;
    }

    public boolean getShowBackToHomePage() {
        return showBackToHomePage;
    }

    public void setShowBackToHomePage(boolean showBackToHomePage) {
        this.showBackToHomePage = showBackToHomePage;
    }

    /** A page's window setting: the page's own ("page" -> path -> "window"), else the app's "window". */
    private Object window(String path, String key) {
        JSONObject pages = config.optJSONObject("page");
        JSONObject page = pages == null ? null : pages.optJSONObject(plain(path));
        if (page != null) {
            JSONObject pageWindow = page.optJSONObject("window");
            Object value = pageWindow != null ? pageWindow.opt(key) : page.opt(key);
            if (value != null) {
                return value;
            }
        }
        JSONObject window = config.optJSONObject("window");
        return window == null ? null : window.opt(key);
    }

    private String windowString(String path, String key, String defaultValue) {
        Object value = window(path, key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    private boolean windowFlag(String path, String key) {
        Object value = window(path, key);
        return value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value));
    }

    public String getNavigationStyle(String path) {
        return windowString(path, "navigationStyle", "default");
    }

    public String getNavigationBarTitleText(String path) {
        return windowString(path, "navigationBarTitleText", "");
    }

    /** "white" or "black" (the default). */
    public String getNavigationBarTextStyle(Context context, String path) {
        return windowString(path, "navigationBarTextStyle", "black");
    }

    public String getNavigationBarBackgroundColor(Context context, String path) {
        return windowString(path, "navigationBarBackgroundColor", "#ffffff");
    }

    public String getBackgroundColor(Context context, String path) {
        return windowString(path, "backgroundColor", "#ffffff");
    }

    /** The pull-down loading dots: "dark" (the default) or "light". */
    public String getBackgroundTextStyle(Context context, String path) {
        return windowString(path, "backgroundTextStyle", "dark");
    }

    /** "portrait" (the default), "landscape" or "auto". */
    public String getPageOrientation(String path) {
        return windowString(path, "pageOrientation", "portrait");
    }

    public boolean isEnablePullDownRefresh(String path) {
        return windowFlag(path, "enablePullDownRefresh");
    }

    public boolean isDisableNavigationBack(String path) {
        return windowFlag(path, "disableNavigationBack");
    }

    public boolean isHideNavigationBarCloseButton(String path) {
        return windowFlag(path, "navigationBarHideCloseButton");
    }

    public boolean isHideNavigationBarMoreButton(String path) {
        return windowFlag(path, "navigationBarHideMoreButton");
    }

    /** A fixed title is not replaced by the page's HTML title. */
    public boolean isNavigationBarTitleFixed(String path) {
        return windowFlag(path, "navigationBarTitleFixed");
    }

    public boolean getDarkMode() {
        return config.optBoolean("darkmode");
    }

    /** Screenshots are allowed unless the config says "enableScreenShot": false. */
    public boolean getEnableScreenShot() {
        return config.optBoolean("enableScreenShot", true);
    }

    public boolean getEnableWatermark() {
        return config.optBoolean("enableWatermark");
    }

    public String getWatermarkExtra() {
        Object extra = config.opt("watermarkExtra");
        return extra == null ? null : String.valueOf(extra);
    }

    public boolean isTopTabBar() {
        JSONObject tabBar = config.optJSONObject("tabBar");
        return tabBar != null && "top".equals(tabBar.optString("position"));
    }

    public List<TabItemInfo> getTabItemList() {
        JSONObject tabBar = config.optJSONObject("tabBar");
        JSONArray list = tabBar == null ? null : tabBar.optJSONArray("list");
        if (list == null) {
            return Collections.emptyList();
        }
        List<TabItemInfo> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            TabItemInfo item = new TabItemInfo();
            item.pagePath = plain(entry.optString("pagePath"));
            item.text = entry.optString("text");
            item.iconPath = entry.optString("iconPath");
            item.selectedIconPath = entry.optString("selectedIconPath");
            items.add(item);
        }
        return items;
    }

    public boolean isTabPage(String path) {
        String page = plain(path);
        for (TabItemInfo item : getTabItemList()) {
            if (item.pagePath.equals(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plugin's page "plugin://(alias)/(page)" lies in "__plugin__/(provider)/(page)", the provider
     * being the alias's in "plugins"; any other page is as given.
     */
    public String replacePluginUrl(String url) {
        JSONObject plugins = config.optJSONObject("plugins");
        if (url == null || plugins == null || !url.startsWith("plugin://")) {
            return url;
        }
        String rest = url.substring("plugin://".length());
        int slash = rest.indexOf('/');
        JSONObject plugin = plugins.optJSONObject(slash < 0 ? rest : rest.substring(0, slash));
        return plugin == null ? url : "__plugin__/" + plugin.optString("provider") + (slash < 0 ? "" : rest.substring(slash));
    }

    /** The preload rule of a page ("preloadRule" -> path), or null. */
    public PreloadRuleItem getPreloadRuleItem(String path) {
        JSONObject rules = config.optJSONObject("preloadRule");
        JSONObject rule = rules == null ? null : rules.optJSONObject(plain(path));
        if (rule == null) {
            return null;
        }
        List<String> packages = new ArrayList<>();
        JSONArray names = rule.optJSONArray("packages");
        for (int i = 0; names != null && i < names.length(); i++) {
            packages.add(names.optString(i));
        }
        return new PreloadRuleItem(rule.optString("network", "wifi"), packages);
    }

    /** Which subpackages (names or roots) to load ahead when a page opens, and on which network ("wifi" or "all"). */
    public static class PreloadRuleItem {
        private final String network;
        private final List<String> packages;

        public PreloadRuleItem(String network, List<String> packages) {
            this.network = network;
            this.packages = packages;
        }

        public String getNetwork() {
            return network;
        }

        public List<String> getPackages() {
            return packages;
        }

        @Override
        public String toString() {
            return "PreloadRuleItem(network=" + network + ", packages=" + packages + ")";
        }
    }
}
