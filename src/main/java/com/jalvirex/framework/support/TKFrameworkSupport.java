/*
 * Gives callers the support module's build metadata, the host Application and the current project
 * id through a lazily created singleton. The getters copy constants from BuildConfig, so their
 * values are fixed when the module is built. Creating an instance also replaces RxJava's global
 * error handler with one that discards every throwable, so undelivered errors never reach RxJava's
 * default handling.
 */
package com.jalvirex.framework.support;

import android.app.Application;

import com.android.thinkive.framework.ProjectManager;
import com.android.thinkive.framework.JalvirexInitializer;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 框架支撑模块对外使用 入口类
 */
public class TKFrameworkSupport {

    /**
     * The JVM initializes this holder only when getInstance first reads INSTANCE, which gives lazy
     * creation that is thread-safe without locking.
     */
    static class HOLDER {
        static TKFrameworkSupport INSTANCE = new TKFrameworkSupport();
    }

    public static TKFrameworkSupport getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The constructor is public, so any extra instance installs the handler again and replaces
     * whatever handler was set since.
     */
    public TKFrameworkSupport() {
        try {
            // setErrorHandler throws if RxJavaPlugins has been locked down; the catch keeps
            // construction from failing in that case.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // 忽略未处理的 RxJava 异常
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取全局  applicationId
     *
     * @return
     */
    public String getSupportApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    /**
     * 获取构建时间
     *
     * @return
     */
    public long getSupportBuildTimeMillis() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME_MILLIS;
    }

    /**
     * 获取构建时间
     *
     * @return
     */
    public String getSupportBuildTime() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME;
    }

    /**
     * 返回配置工程
     *
     * @return
     */
    public String getArchivesBaseName() {
        return BuildConfig.FRAMWORK_SUPPORT_ARCHIVESBASENAME;
    }

    /**
     * 返回构建版本
     *
     * @return
     */
    public String getSupportVersion() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION;
    }

    /**
     * 返回构建版本编码
     *
     * @return
     */
    public String getSupportVersionCode() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION_CODE;
    }

    /**
     * 获取application
     *
     * @return
     */
    public Application getApplication() {
        // The cast assumes the initializer's context is the Application; any other Context type
        // fails with ClassCastException.
        return (Application) JalvirexInitializer.getInstance().getContext();
    }

    /**
     * 获取 当前工程id
     *
     * @return id
     */
    public int getProjectId() {
        // Stays 0 when ProjectManager throws anything, errors included, so callers read 0 as an
        // unknown project.
        int id = 0;
        try {
            id = ProjectManager.getProjectId();
        } catch (Throwable ignored) {

        }
        return id;
    }

}
