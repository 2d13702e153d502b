/*
 * Plugin-wide settings kept in static fields. When the class loads, static blocks read
 * useH5Complete, isImmersion and permissionDeniedType from the system config through
 * ConfigManager; setters can later override the first two and set a custom loading layout. The
 * skin name and status-bar color are saved to and loaded from MemoryStorage under BaseConstant
 * cache keys. getErrorViewDir builds an asset path from the current skin.
 */
package com.jalvirex.fxc.open.base.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.jalvirex.fxc.open.base.R;

public class TKOpenPluginConfig {
    private static boolean isImmersion = false;
    private static boolean useH5Complete = false;

    static {
        // Boolean.parseBoolean gives false for a missing (null) value or for anything other than
        // "true" in any case, so both flags default to off.
        useH5Complete = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC.useH5Complete"));
        isImmersion = Boolean.parseBoolean(ConfigManager.getInstance().getSystemConfigValue("FXC.isImmersion"));
    }

    /**
     * Static initializers run in source order, so this default of 2
     * (PERMISSION_TYPE_TOAST_AND_SETTING) is assigned first and then replaced by the block below.
     */
    private static int permissionDeniedType = 2;

    static {
        String systemConfigValue = ConfigManager.getInstance().getSystemConfigValue("FXC.permissionDeniedType");
        // An empty or missing value keeps 2. A non-numeric value makes parseInt throw during class
        // initialization.
        permissionDeniedType = !TextUtils.isEmpty(systemConfigValue) ? Integer.parseInt(systemConfigValue) : 2;
    }

    /**
     * Zero means no custom layout has been set, and getLoadingViewId then falls back to the
     * bundled fxc_kh_load_dialog layout.
     */
    private static int loadingViewId = 0;

    @Deprecated()
    public static boolean isImmersion() {
        return isImmersion;
    }

    /**
     * @deprecated 废弃方法
     */
    @Deprecated()
    public static void setImmersion(boolean immersion) {
        TKOpenPluginConfig.isImmersion = immersion;
    }

    public static boolean isUseH5Complete() {
        return useH5Complete;
    }

    public static void setUseH5Complete(boolean use) {
        useH5Complete = use;
    }

    /**
     * 错误页目录，有皮肤时追加 "-皮肤名" 后缀
     */
    @NonNull
    public static String getErrorViewDir() {
        String skin = getSkin();
        // With no skin the result is ".../open_sdk/errorview"; with skin "night" it is
        // ".../open_sdk/errorview-night".
        return "file:///android_asset/open_sdk/errorview" + (TextUtils.isEmpty(skin) ? "" : "-" + skin);
    }

    public static int getLoadingViewId() {
        if (loadingViewId == 0) {
            return R.layout.fxc_kh_load_dialog;
        }
        return loadingViewId;
    }

    /**
     * Passing 0 restores the default layout, because getLoadingViewId treats 0 as unset.
     */
    public static void setCustomLoadingView(int loadingViewId) {
        TKOpenPluginConfig.loadingViewId = loadingViewId;
    }

    public static int getPermissionDeniedType() {
        return permissionDeniedType;
    }

    @Deprecated()
    public static void setSkinColor(String value) {
        // Stored under the same key that getSkinColor loads from, through a new MemoryStorage each
        // call.
        new MemoryStorage().saveData(BaseConstant.CACHE_KEY_SKIN_STATUSBAR_COLOR, value);
    }

    @Deprecated()
    public static String getSkinColor() {
        return new MemoryStorage().loadData(BaseConstant.CACHE_KEY_SKIN_STATUSBAR_COLOR);
    }

    @Deprecated()
    public static void setSkin(String value) {
        new MemoryStorage().saveData(BaseConstant.CACHE_KEY_SKIN_NAME, value);
    }

    @Deprecated
    public static String getSkin() {
        return new MemoryStorage().loadData(BaseConstant.CACHE_KEY_SKIN_NAME);
    }

}
