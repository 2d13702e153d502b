package com.syvonix.lib.applet.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host app's settings for the engine, made with {@link Builder} and handed to
 * FinAppClient.init.
 */
public class FinAppConfig implements Serializable {

    /**
     * Never null: it starts empty and setFinStoreConfigs turns null into an empty list.
     * FinAppClient.init registers one store per entry, so an empty list means no stores and no
     * licence.
     */
    private List<FinStoreConfig> finStoreConfigs = new ArrayList<>();
    private UIConfig uiConfig;
    private String userId;
    private String appletText;
    private boolean debugMode;
    private int pageCountLimit;
    private boolean offlineMode;
    private String offlineAccountInfoClass;
    private String offlinePackageFactoryClass;
    /**
     * Kept as a HashMap, which is Serializable, so the config stays serializable; setHeader copies
     * the host's map into it.
     */
    private HashMap<String, String> header;
    private Boolean enableAppletDebug;
    /**
     * Unless changed, the periodic update check asks about the 3 most used applets.
     */
    private int appletIntervalUpdateLimit = 3;
    private boolean enableApmDataCompression;
    /**
     * Every value in this map must itself be Serializable, or serializing the config fails with
     * NotSerializableException.
     */
    private HashMap<String, Object> apmExtendInfo;
    private String xLogDir;
    private int logLevel;
    private long logMaxAliveSec;
    private boolean bindAppletWithMainProcess;
    private String killAppletProcessNotice;
    private String watermarkFactoryClass;

    /** The folder of the applet process's log files; null keeps the default. */
    public String getXLogDir() {
        return xLogDir;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /** How long (s) log files are kept; 0 keeps the default. */
    public long getLogMaxAliveSec() {
        return logMaxAliveSec;
    }

    /** An applet cannot run on once the host's process that started it is gone. */
    public boolean isBindAppletWithMainProcess() {
        return bindAppletWithMainProcess;
    }

    /** The notice shown before such an applet is closed; null keeps the default. */
    public String getKillAppletProcessNotice() {
        return killAppletProcessNotice;
    }

    /** The IFinWatermarkFactory class that makes the watermark of applets that ask for one. */
    public String getWatermarkFactoryClass() {
        return watermarkFactoryClass;
    }

    public List<FinStoreConfig> getFinStoreConfigs() {
        return finStoreConfigs;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    /** Whether the applet shows in a floating window rather than full screen. */
    public boolean isFloatModel() {
        // False when there is no UIConfig or no FloatWindowConfig, and also when one is set with
        // floatMode false.
        return uiConfig != null && uiConfig.getFloatWindowConfig() != null && uiConfig.getFloatWindowConfig().floatMode;
    }

    public String getUserId() {
        return userId;
    }

    /** The word shown for "mini-program" in the engine's texts; null keeps the default. */
    public String getAppletText() {
        return appletText;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** How many of the most used applets the periodic update check asks about. */
    public int getAppletIntervalUpdateLimit() {
        return appletIntervalUpdateLimit;
    }

    /** APM reports are sent gzip-compressed. */
    public boolean isEnableApmDataCompression() {
        return enableApmDataCompression;
    }

    /** The host's extra fields sent with each APM report; null for none. */
    public Map<String, Object> getApmExtendInfo() {
        return apmExtendInfo;
    }

    public int getPageCountLimit() {
        return pageCountLimit;
    }

    /** Applets start from packages already on the device, with no request to the server. */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    /** The host's OfflineAccountInfoProvider class, made by name for getAccountInfoSync offline. */
    public String getOfflineAccountInfoClass() {
        return offlineAccountInfoClass;
    }

    /** Headers the host adds to every request a mini-program makes; null for none. */
    /** The host's AbsOfflinePackageFactory subclass, which hands subpackages over in offline mode. */
    public String getOfflinePackageFactoryClass() {
        return offlinePackageFactoryClass;
    }

    /**
     * A copy of the map given to setHeader, or null. Changes the host makes to its own map
     * afterwards do not show here.
     */
    public Map<String, String> getHeader() {
        return header;
    }

    /** Debugging on for every applet (true), off for all (false), or left to each applet (null). */
    public Boolean getEnableAppletDebug() {
        return enableAppletDebug;
    }

    public static class Builder {

        /**
         * Setters write straight into this one object, and build returns that same object each
         * time. So two builds give the same config, and a setter called after build changes the
         * config already handed out.
         */
        private final FinAppConfig config = new FinAppConfig();

        public Builder setFinStoreConfigs(List<FinStoreConfig> finStoreConfigs) {
            // The given list is kept, not copied, so entries the host adds to it later show in the
            // config.
            config.finStoreConfigs = finStoreConfigs == null ? new ArrayList<FinStoreConfig>() : finStoreConfigs;
            return this;
        }

        public Builder setUiConfig(UIConfig uiConfig) {
            config.uiConfig = uiConfig;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setAppletText(String appletText) {
            config.appletText = appletText;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder setPageCountLimit(int pageCountLimit) {
            config.pageCountLimit = pageCountLimit;
            return this;
        }

        public Builder setOfflineMode(boolean offlineMode) {
            config.offlineMode = offlineMode;
            return this;
        }

        public Builder setOfflineAccountInfoClass(String offlineAccountInfoClass) {
            config.offlineAccountInfoClass = offlineAccountInfoClass;
            return this;
        }

        public Builder setOfflinePackageFactoryClass(String offlinePackageFactoryClass) {
            config.offlinePackageFactoryClass = offlinePackageFactoryClass;
            return this;
        }

        public Builder setHeader(Map<String, String> header) {
            // Copied so that later changes to the host's map do not reach the config. null stays
            // null, meaning no headers.
            config.header = header == null ? null : new HashMap<>(header);
            return this;
        }

        /**
         * null leaves debugging to each applet, so it is not the same as false.
         */
        public Builder setEnableAppletDebug(Boolean enableAppletDebug) {
            config.enableAppletDebug = enableAppletDebug;
            return this;
        }

        public FinAppConfig build() {
            return config;
        }
    }

    /**
     * Unlike FinAppConfig, a UIConfig is changed through public setters. That stays possible after
     * it is handed to the Builder, which keeps the object itself rather than a copy.
     */
    public static class UIConfig implements Serializable {

        private FloatWindowConfig floatWindowConfig;
        private boolean autoAdaptDarkMode;
        private boolean disableSlideCloseAppletGesture;
        private boolean hideBackHome;
        private String loadingLayoutCls;

        /** The IFinAppletLoadingPage class shown while an applet loads; null for the default page. */
        public String getLoadingLayoutCls() {
            return loadingLayoutCls;
        }

        public FloatWindowConfig getFloatWindowConfig() {
            return floatWindowConfig;
        }

        public void setFloatWindowConfig(FloatWindowConfig floatWindowConfig) {
            this.floatWindowConfig = floatWindowConfig;
        }

        public boolean isAutoAdaptDarkMode() {
            return autoAdaptDarkMode;
        }

        public void setAutoAdaptDarkMode(boolean autoAdaptDarkMode) {
            this.autoAdaptDarkMode = autoAdaptDarkMode;
        }

        public boolean isDisableSlideCloseAppletGesture() {
            return disableSlideCloseAppletGesture;
        }

        public void setDisableSlideCloseAppletGesture(boolean disable) {
            this.disableSlideCloseAppletGesture = disable;
        }

        public boolean isHideBackHome() {
            return hideBackHome;
        }

        public void setHideBackHome(boolean hideBackHome) {
            this.hideBackHome = hideBackHome;
        }

        /** The colours of the "more/close" capsule of a page's navigation bar, on light and dark bars. */
        public static class CapsuleConfig implements Serializable {
            /**
             * ARGB colour ints: 0x33000000 is black at alpha 0x33 (51 of 255, about 20%),
             * 0x80ffffff is white at about 50%, and 0x99ffffff is white at 60%.
             */
            public int capsuleBgLightColor = 0x33000000;
            public int capsuleDividerLightColor = 0x80ffffff;
            public int capsuleBgDarkColor = 0x99ffffff;
            public int capsuleDividerDarkColor = 0x33000000;
        }

        /** The applet window as a floating window of the given size instead of full screen. */
        public static class FloatWindowConfig implements Serializable {
            /**
             * With floatMode false the window stays full screen even when the position and size
             * fields are set, since isFloatModel checks this flag.
             */
            public boolean floatMode;
            public int x;
            public int y;
            public int width;
            public int height;

            public FloatWindowConfig(boolean floatMode, int x, int y, int width, int height) {
                this.floatMode = floatMode;
                this.x = x;
                this.y = y;
                this.width = width;
                this.height = height;
            }
        }
    }
}
