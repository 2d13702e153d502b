/*
 * Builds the system-information JSON that applets ask for: brand and model, OS and app versions,
 * language, font scale, and screen, window, safe-area, status-bar, navigation-bar and tab-bar
 * sizes in dp. Fixed device values and the density are read once in the constructor. Sizes and
 * page state are read on every call from the host FinAppHomeActivity, so the context must be that
 * activity. getSystemInfo reports sizes for the current orientation through buildScreenInfo, while
 * getSystemInfoSync reports a horizontal and a vertical block, each built whatever the current
 * orientation is.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.annotation.NonNull;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.ContextScreenKt;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.utils.AppUtils;
import com.syvonix.lib.applet.utils.ThemeUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoHandler {
    private String brand;
    private String model;
    /**
     * Display density, used to turn pixel sizes into dp; for example, 3.0 turns 1080 px into 360
     * dp.
     */
    private float pixelRatio;
    private String version;
    private String system;
    private String platform;
    private String sdkVersion;
    private String runtimeSdkVersion;
    private int statusBarHeightPx;

    private Context context;
    private Resources resources;
    /**
     * True when ContextScreenKt reports a full-screen device; realScreenHeight and realScreenWidth
     * then add the status bar height before clamping.
     */
    private boolean fullScreenDevice;

    public SystemInfoHandler(@NonNull Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.pixelRatio = resources.getDisplayMetrics().density;
        // Stored in dp despite the field name: a 72 px status bar at density 3.0 gives 24.
        this.statusBarHeightPx = (int) (ContextScreenKt.getStatusBarHeightInPixel(context) / pixelRatio);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.system = CommonKt.getAndroidSystemVersion();
        this.platform = "android";
        this.version = AppUtils.getVersionName(context);
        // A fixed string reported as runtimeSDKVersion, whereas sdkVersion is re-read on each
        // call.
        this.runtimeSdkVersion = "2.37.3";
        this.fullScreenDevice = ContextScreenKt.isFullScreenDevice(context);
    }


    public JSONObject getSystemInfo() {
        try {
            // Refreshed on every call, so a later change in AppletRuntime is reported.
            sdkVersion = AppletRuntime.Companion.getSdkVersion();
            //language
            Configuration config = resources.getConfiguration();
            Locale locale = null;
            // Before API 24 only the single config.locale exists; from 24 on, the first entry of
            // the locale list is preferred, with config.locale as the fallback when the list is
            // empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = config.locale;
            } else {
                LocaleList localeList = config.getLocales();
                if (!localeList.isEmpty()) {
                    locale = config.getLocales().get(0);
                } else {
                    locale = config.locale;
                }
            }
            // Only the language part is sent, e.g. en for en-US; zh-CN is the default when no
            // locale is found.
            String language = locale == null ? "zh-CN" : locale.getLanguage();
            float fontSizeSetting = config.fontScale;

            int screenOrientation = ContextScreenKt.screenOrientation(context);
            // Zero in landscape, and also when there is no current page or the page uses a custom
            // navigation style.
            int statusBarHeight = getStatusBarHeight(screenOrientation);
            int tabBarHeight = getTabBarHeight();
            int navBarHeight = getNavBarHeight();

            JSONObject screenInfo = buildScreenInfo(screenOrientation);
            // buildScreenInfo has already clamped the screen size to the real display and
            // subtracted the bars from the window height.
            int screenWidth = screenInfo.optInt("screenWidth");
            int screenHeight = screenInfo.optInt("screenHeight");
            int windowHeight = screenInfo.optInt("windowHeight");
            int windowWidth = screenInfo.optInt("windowWidth");

            // The safe area starts below the status bar and runs to the screen bottom; e.g. an 800
            // dp screen with a 24 dp bar gives top 24 and height 776.
            JSONObject safeArea = new JSONObject();
            safeArea.put("left", 0);
            safeArea.put("right", screenWidth);
            safeArea.put("top", statusBarHeight);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", screenWidth);
            safeArea.put("height", screenHeight - statusBarHeight);

            JSONObject result = new JSONObject();
            result.put("bundleId", context.getPackageName());
            result.put("brand", brand);
            result.put("model", model);
            result.put("pixelRatio", pixelRatio);
            result.put("language", language);
            result.put("version", version);
            result.put("system", system);
            result.put("platform", platform);
            result.put("fontSizeSetting", fontSizeSetting);
            result.put("SDKVersion", sdkVersion);
            result.put("runtimeSDKVersion", runtimeSdkVersion);
            result.put("inFinChat", true);
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", windowWidth);
            result.put("safeArea", safeArea);
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            result.put("tabBarHeight", tabBarHeight);
            // Reports the constructor value whatever the orientation or page style, while
            // safeArea.top above uses the orientation-aware statusBarHeight.
            result.put("statusBarHeight", statusBarHeightPx);
            result.put("navBarHeight", navBarHeight);
            // The theme key is present only when the UI config turns on automatic dark-mode
            // adaptation.
            if (AppletRuntime.Companion.getUiConfig().isAutoAdaptDarkMode()) {
                //获取主题信息
                result.put("theme", ThemeUtils.getTheme(context));
            }
            Log.d("SystemInfoHandler", "getSystemInfo:" + result.toString());
            return result;
        } catch (JSONException e) {
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
            return null;
        }
    }

    public JSONObject getSystemInfoSync() {
        try {
            sdkVersion = AppletRuntime.Companion.getSdkVersion();
            //language
            Configuration config = resources.getConfiguration();
            Locale locale = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = config.locale;
            } else {
                LocaleList localeList = config.getLocales();
                if (!localeList.isEmpty()) {
                    locale = config.getLocales().get(0);
                } else {
                    locale = config.locale;
                }
            }
            String language = locale == null ? "zh-CN" : locale.getLanguage();
            float fontSizeSetting = config.fontScale;

            int screenOrientation = ContextScreenKt.screenOrientation(context);

            // Unlike getSystemInfo, the sizes here are not at the top level but in horizontal and
            // vertical blocks, each built for its own orientation.
            JSONObject result = new JSONObject();
            result.put("bundleId", context.getPackageName());
            result.put("brand", brand);
            result.put("model", model);
            result.put("pixelRatio", pixelRatio);
            result.put("language", language);
            result.put("version", version);
            result.put("system", system);
            result.put("platform", platform);
            result.put("fontSizeSetting", fontSizeSetting);
            result.put("SDKVersion", sdkVersion);
            result.put("runtimeSDKVersion", runtimeSdkVersion);
            result.put("inFinChat", true);
            result.put("horizontal", buildHorizontalInfo(screenOrientation));
            result.put("vertical", buildVerticalInfo(screenOrientation));
            if (AppletRuntime.Companion.getUiConfig().isAutoAdaptDarkMode()) {
                //获取主题信息
                result.put("theme", ThemeUtils.getTheme(context));
            }
            Log.d("SystemInfoHandler", "getSystemInfoSync:" + result.toString());
            return result;
        } catch (JSONException e) {
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
            return null;
        }
    }

    /**
     * Sizes as they would be in landscape. In landscape the current height and width are used as
     * they are; otherwise the two are swapped. The width is clamped to the real display size, but
     * the height is not. The status bar counts as zero, since getStatusBarHeight(2) takes the
     * landscape branch.
     */
    private JSONObject buildHorizontalInfo(int screenOrientation) {
        int statusBarHeight = getStatusBarHeight(2);
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();

        int screenHeightPixels;
        int screenWidth;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeightPixels = ContextScreenKt.floatScreenHeight(context);
            screenWidth = realScreenWidth((int) (ContextScreenKt.floatScreenWidth(context) / pixelRatio));
        } else {
            screenHeightPixels = ContextScreenKt.floatScreenWidth(context);
            screenWidth = realScreenHeight((int) (ContextScreenKt.floatScreenHeight(context) / pixelRatio));
        }
        int screenHeight = (int) (screenHeightPixels / pixelRatio);
        // E.g. a screen height of 360 with no status bar, a 44 navigation bar and a 50 tab bar
        // gives a window height of 266.
        int windowHeight = screenHeight - statusBarHeight - navBarHeight - tabBarHeight;
        int windowWidth = screenWidth;

        JSONObject safeArea = new JSONObject();
        // A failed put is only logged here and in the block below, so a partial safeArea or result
        // can be returned.
        try {
            safeArea.put("left", 0);
            safeArea.put("right", windowWidth);
            safeArea.put("top", statusBarHeight);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", windowWidth);
            safeArea.put("height", screenHeight - statusBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", windowWidth);
            result.put("safeArea", safeArea);
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            // Unlike getSystemInfo, tabBarHeight here holds the object from the container's
            // getTabBarInfo, while windowHeight above subtracts the numeric dp tab bar height.
            result.put("tabBarHeight", tabBarInfo());
            // 此值为0表明处于横屏状态
            result.put("statusBarHeight", statusBarHeight);
            result.put("navBarHeight", navBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sizes as they would be in portrait, with the status bar taken from getStatusBarHeight(1). In
     * landscape the current width becomes the height and the current height becomes the width;
     * otherwise both are kept. The height is clamped to the real display, and the width is turned
     * into dp only after the branch.
     */
    private JSONObject buildVerticalInfo(int screenOrientation) {
        int statusBarHeight = getStatusBarHeight(1);
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();

        int screenHeight;
        int screenWidth;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = realScreenWidth((int) (ContextScreenKt.floatScreenWidth(context) / pixelRatio));
            screenWidth = ContextScreenKt.floatScreenHeight(context);
        } else {
            screenHeight = realScreenHeight((int) (ContextScreenKt.floatScreenHeight(context) / pixelRatio));
            screenWidth = ContextScreenKt.floatScreenWidth(context);
        }
        // Both branches leave screenWidth in pixels, so the division happens once here; e.g. 1080
        // px at 3.0 becomes 360.
        screenWidth = (int) (screenWidth / pixelRatio);

        int windowHeight = screenHeight - statusBarHeight - navBarHeight - tabBarHeight;
        int windowWidth = screenWidth;

        JSONObject safeArea = new JSONObject();
        try {
            safeArea.put("left", 0);
            safeArea.put("right", windowWidth);
            safeArea.put("top", statusBarHeight);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", windowWidth);
            safeArea.put("height", screenHeight - statusBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", windowWidth);
            result.put("safeArea", safeArea);
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            result.put("tabBarHeight", tabBarInfo());
            result.put("statusBarHeight", statusBarHeight);
            result.put("navBarHeight", navBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * If this throws, the caller's try block catches it and the keys after tabBarHeight are left
     * unset.
     */
    private JSONObject tabBarInfo() throws JSONException {
        FinAppHomeActivity hostActivity = (FinAppHomeActivity) context;
        return hostActivity.finAppletContainer.getTabBarInfo();
    }

    /**
     * Takes a height in dp, adds the status bar on full-screen devices and caps the sum at the
     * real display height in dp. E.g. 760 + 24 = 784 against a real 800 gives 784, and against a
     * real 780 gives 780.
     */
    private int realScreenHeight(int height) {
        // 沉浸式布局全面屏设备屏幕高度还需要加上状态栏高度
        if (fullScreenDevice) {
            height += statusBarHeightPx;
        }
        DisplayMetrics metrics = realDisplayMetrics();
        int realHeight = (int) (ContextScreenKt.floatScreenHeightFor(context, metrics) / pixelRatio);
        FinAppTrace.d("SystemInfoHandler", "getRealScreenHeight screenHeight : " + height + " realHeightPixels : " + realHeight);
        return Math.min(height, realHeight);
    }

    /**
     * Does for the width what realScreenHeight does for the height: the status bar height is added
     * on full-screen devices and the sum is capped at the real display width in dp.
     */
    private int realScreenWidth(int width) {
        // 沉浸式布局全面屏设备屏幕宽度还需要加上状态栏高度
        if (fullScreenDevice) {
            width += statusBarHeightPx;
        }
        DisplayMetrics metrics = realDisplayMetrics();
        int realWidth = (int) (ContextScreenKt.floatScreenWidthFor(context, metrics) / pixelRatio);
        FinAppTrace.d("SystemInfoHandler", "getRealScreenWidth screenWidth : " + width + " realWidthPixels : " + realWidth);
        return Math.min(width, realWidth);
    }

    private DisplayMetrics realDisplayMetrics() {
        //获取屏幕真实的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        FinAppHomeActivity activity = (FinAppHomeActivity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(dm);
        return dm;
    }

    /**
     * Zero without a current page or when the page uses a custom navigation style; otherwise the
     * container's value is returned without dividing by pixelRatio.
     */
    private int getNavBarHeight() {
        FinAppHomeActivity hostActivity = (FinAppHomeActivity) context;
        AppletPageView page = hostActivity.getCurrentPage();
        if (page == null) {
            return 0;
        }
        if (!page.isDefaultNavigationStyle()) {
            return 0;
        }
        return hostActivity.finAppletContainer.getNavigationBarHeight();
    }

    private int getTabBarHeight() {
        return (int) (getTabBarHeightInPixel() / pixelRatio);
    }

    /**
     * Zero when no page is current; getTabBarHeight treats the page's value as pixels, e.g. 150 px
     * at 3.0 gives 50 dp.
     */
    private int getTabBarHeightInPixel() {
        FinAppHomeActivity hostActivity = (FinAppHomeActivity) context;
        AppletPageView page = hostActivity.getCurrentPage();
        if (page == null) {
            return 0;
        }
        return page.getTabBarHeight();
    }

    /**
     * orientation uses the Configuration constants, so 2 is landscape and 1 is portrait; in each
     * zero case the window height is not reduced by a status bar.
     */
    private int getStatusBarHeight(int orientation) {
        //竖屏状态才有状态栏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        }
        FinAppHomeActivity hostActivity = (FinAppHomeActivity) context;
        AppletPageView page = hostActivity.getCurrentPage();
        if (page == null) {
            return 0;
        }
        if (!page.isDefaultNavigationStyle()) {
            return 0;
        }
        return statusBarHeightPx;
    }

    /**
     * Sizes for the current orientation, in dp. In landscape only the width is clamped to the real
     * display; in portrait only the height is. The window keeps the screen width, and its height
     * loses the status, navigation and tab bars. Returns null if building the JSON throws.
     */
    public JSONObject buildScreenInfo(int screenOrientation) {
        int statusBarHeight = getStatusBarHeight(screenOrientation);
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();

        int screenWidth;
        int screenHeight;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = realScreenWidth((int) (ContextScreenKt.floatScreenWidth(context) / pixelRatio));
            screenHeight = (int) (ContextScreenKt.floatScreenHeight(context) / pixelRatio);
        } else {
            screenWidth = (int) (ContextScreenKt.floatScreenWidth(context) / pixelRatio);
            screenHeight = realScreenHeight((int) (ContextScreenKt.floatScreenHeight(context) / pixelRatio));
        }

        int windowHeight = screenHeight - statusBarHeight - navBarHeight - tabBarHeight;
        int windowWidth = screenWidth;
        try {
            return new JSONObject().put("screenWidth", screenWidth)
                    .put("screenHeight", screenHeight)
                    .put("windowWidth", windowWidth).put("windowHeight", windowHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
