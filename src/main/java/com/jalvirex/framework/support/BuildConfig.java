package com.jalvirex.framework.support;

/**
 * 自动生成的构建类   禁止手动更改
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.jalvirex.framework.support";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final String FRAMWORK_SUPPORT_ARCHIVESBASENAME = "jalvirex-framework-support";
    public static final String FRAMWORK_SUPPORT_VERSION = "1.0.8-rc30.3";
    public static final String FRAMWORK_SUPPORT_VERSION_CODE = "11";
    public static final String FRAMWORK_SUPPORT_BUILD_TIME = "2021-11-27 18:01:18";
    public static final long FRAMWORK_SUPPORT_BUILD_TIME_MILLIS = 1638007278726l;
}
