package com.jalvirex.analytics.config.local;

import com.android.jalvirex.framework.config.ConfigManager;

/**
 * 统计配置项：取框架系统配置（tk_config.xml 的 system item）
 */
public class AnalyticConfigManager {
    private static final AnalyticConfigManager INSTANCE = new AnalyticConfigManager();

    public static AnalyticConfigManager getInstance() {
        return INSTANCE;
    }

    public String getItemValue(String name) {
        // Read from ConfigManager on every call; nothing is cached here.
        return ConfigManager.getInstance().getSystemConfigValue(name);
    }
}
