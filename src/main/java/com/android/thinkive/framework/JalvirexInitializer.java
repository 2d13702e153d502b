/*
 * Application-wide entry point for the framework: a lazily created singleton that forwards request
 * queues, UI-thread posting, activity tracking, initialization steps, privacy consent and exit
 * handling to a core proxy, and reports build data from BuildConfig. The proxy is created only in
 * initialze, so that call must come before any method that uses it; among those, only
 * getCurActivity and getContext check for a missing proxy, returning null.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.jalvirex.framework.compatible.TaskScheduler;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.hotfix.HotFixHelper;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.thinkive.framework.util.logger.CrashLogHandler;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class JalvirexInitializer {
    /**
     * Set in initialze; each call there replaces any earlier proxy.
     */
    private JalvirexInitializerCoreProxy coreProxy;

    public interface ICompleteCallback {
        void onCompleted();
    }

    /**
     * Holder idiom: the JVM loads Holder and builds the instance on the first getInstance call,
     * and class initialization makes that thread-safe.
     */
    static class Holder {
        static JalvirexInitializer INSTANCE = new JalvirexInitializer();
    }

    public static JalvirexInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Synchronized on the initializer, so it is serialized with the other synchronized forwarders
     * but not with unsynchronized ones such as addToRequestQueue.
     */
    public synchronized RequestQueue getRequestQueue() {
        return this.coreProxy.getRequestQueue();
    }

    public synchronized RequestQueue getRequestQueue(String tag) {
        return this.coreProxy.getRequestQueue(tag);
    }

    public void cancelPendingRequests(Object tag) {
        this.coreProxy.cancelPendingRequests(tag);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        this.coreProxy.addToRequestQueue(request, tag);
    }

    public <T> void addToRequestQueue(Request<T> request, String tag, String group) {
        this.coreProxy.addToRequestQueue(request, tag, group);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        this.coreProxy.addToRequestQueue(req);
    }

    public final synchronized void runOnUiThread(Runnable r, long delay) {
        this.coreProxy.runOnUiThread(r, delay);
    }

    public final synchronized void runOnUiThread(Runnable r) {
        this.coreProxy.runOnUiThread(r);
    }

    public Handler getHandler() {
        return this.coreProxy.getHandler();
    }

    public TaskScheduler getScheduler() {
        return this.coreProxy.getScheduler();
    }

    public Activity getCurActivity() {
        return this.coreProxy == null ? null : this.coreProxy.getCurActivity();
    }

    public Context getContext() {
        return this.coreProxy == null ? null : this.coreProxy.getContext();
    }

    public void pushActivity(String cookie, Activity activity) {
        this.coreProxy.pushActivity(cookie, activity);
    }

    public void popActivity(String cookie) {
        this.coreProxy.popActivity(cookie);
    }

    public Activity getActivity(String cookie) {
        return this.coreProxy.getActivity(cookie);
    }

    /**
     * The hot fix starts only in the main process and before the proxy exists; the proxy is built
     * and initialized in every process.
     */
    public void initialze(Application application) {
        if (AppUtil.isCurrentMainProcess(application)) {
            HotFixHelper.startHotFix(application);
        }
        this.coreProxy = new JalvirexInitializerCoreProxy();
        this.coreProxy.initialze(application);
        // The crash handler is installed unless the system config isOpenCrashHandler is exactly
        // "false"; a missing value defaults to "true".
        if (!"false".equals(ConfigManager.getInstance().getSystemConfigValue("isOpenCrashHandler", "true"))) {
            CrashLogHandler.getInstance().init(application);
        }
    }

    public boolean isSignPrivacyAgreement() {
        return this.coreProxy.isSignPrivacyAgreement();
    }

    public void setSignPrivacyAgreement(boolean agree) {
        this.coreProxy.setSignPrivacyAgreement(agree);
    }

    /**
     * Runs synchronously despite its name: the callback fires on the calling thread after
     * initialze returns, and a null callback is skipped.
     */
    @Deprecated
    public void initialzeForAsync(Application application, ICompleteCallback callbcak) {
        initialze(application);
        if (callbcak != null) {
            callbcak.onCompleted();
        }
    }

    public void initX5Core(Context context) {
        this.coreProxy.initX5Core(context);
    }

    /**
     * Like the other step methods, this needs initialze to have created the proxy first.
     */
    public void initialzeStep1(Application application) {
        this.coreProxy.initialzeStep1(application);
    }

    public void initialzeStep2(Application application) {
        this.coreProxy.initialzeStep2(application);
    }

    public void initialzeStep3(Application application) {
        this.coreProxy.initialzeStep3(application);
    }

    public void initialzeStep4(Application application) {
        this.coreProxy.initialzeStep4(application);
    }

    public boolean isX5CoreInit() {
        return this.coreProxy.isX5CoreInit();
    }

    public void onTerminate() {
        this.coreProxy.onTerminate();
    }

    public void exit() {
        this.coreProxy.exit();
    }

    /**
     * Static, so it asks the proxy class directly and needs no initialized instance.
     */
    public static boolean isExit() {
        return JalvirexInitializerCoreProxy.isExit();
    }

    public void clearActivityStack() {
        this.coreProxy.clearActivityStack();
    }

    public void addAppExitListener(JalvirexAppExitListener listener) {
        this.coreProxy.addAppExitListener(listener);
    }

    /**
     * The version and build getters return BuildConfig constants and do not touch the proxy.
     */
    public int getVersionCode() {
        return BuildConfig.FRAMWORK_VERSION_CODE;
    }

    public String getVersion() {
        return BuildConfig.FRAMWORK_VERSION;
    }

    public String getBuildTime() {
        return BuildConfig.FRAMWORK_BUILD_TIME;
    }

    public long getBuildTimeMillis() {
        return BuildConfig.FRAMWORK_BUILD_TIME_MILLIS;
    }

    public String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getArchivesBaseName() {
        return BuildConfig.FRAMWORK_ARCHIVESBASENAME;
    }

    public interface JalvirexAppExitListener {
        void onExitApp();
    }
}
