/*
 * Holds module-wide state in a lazily created singleton: the host Application, recorded once
 * through initialze, plus fixed build metadata that the getters return unchanged.
 */
package com.jalvirex.android.rxandmvplib;

import android.app.Application;

/**
 * 模块入口
 * 把需要用户提供的信息存起来
 */
public class TkRxAndMvpModule {
    private static final int VERSION_CODE = 11;
    private static final String VERSION_NAME = "1.0.8-rc30.3";
    private static final String APP_ID = "com.jalvirex.framework.support";
    private static final String PROJECT_NAME = "jalvirex-framework-support";
    private static final long BUILD_TIME_MILLIS = 1638007278726L;
    private static final String BUILD_TIME = "2021-11-27 18:01:18";

    private Application application;

    /**
     * The nested holder class is initialized on the first with() call, so INSTANCE is created
     * then, and class initialization guarantees one instance even when several threads call with()
     * at once.
     */
    static class HOLDER{
        static TkRxAndMvpModule INSTANCE = new TkRxAndMvpModule();
    }

    public static TkRxAndMvpModule with(){
        return HOLDER.INSTANCE;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 模块信息初始化
     *
     * @param application 传入宿主的application
     */
    public void initialze(Application application) {
        // Only the first non-null application is kept and later calls are ignored; a call with
        // null leaves the field null, so a later call can still set it.
        if (this.application == null) {
            this.application = application;
        }
    }

    public String getApplicationId() {
        return APP_ID;
    }

    public String getArchivesBaseName() {
        return PROJECT_NAME;
    }

    public String getBuildTime() {
        return BUILD_TIME;
    }

    public long getBuildTimeMillis() {
        return BUILD_TIME_MILLIS;
    }

    public String getVersion() {
        return VERSION_NAME;
    }

    /**
     * The int constant is turned into text, so 11 is returned as "11".
     */
    public String getVersionCode() {
        return String.valueOf(VERSION_CODE);
    }
}
