package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.jalvirex.framework.compatible.TaskScheduler;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.socket.SocketService;
import com.android.jalvirex.framework.speed.NetworkAddrRouter;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.thinkive.framework.storage.StorageManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JalvirexInitializer 的实现：解析框架配置（res/xml 下的 configuration、address 等），
 * 准备日志开关、存储、网络请求队列与主线程 Handler，并跟踪当前的 Activity 栈
 */
class JalvirexInitializerCoreProxy {
    /**
     * Preference key for the stored privacy consent; X5 initialisation depends on it.
     */
    private static final String KEY_PRIVACY = "tk_sign_privacy_agreement";
    private static volatile boolean sIsExit;

    private Application mApplication;
    private Handler mHandler;
    private RequestQueue mRequestQueue;
    private final TaskScheduler mScheduler = new TaskScheduler();
    private final LinkedHashMap<String, Activity> mActivityStack = new LinkedHashMap<>();
    private final ArrayList<JalvirexInitializer.JalvirexAppExitListener> mExitListeners = new ArrayList<>();
    private Activity mCurActivity;

    static boolean isExit() {
        return sIsExit;
    }

    /**
     * Order matters: logging flags need the parsed configuration, and the queue and routing come
     * last.
     */
    void initialze(Application application) {
        initialzeStep1(application);
        initialzeStep2(application);
        initialzeStep3(application);
        initialzeStep4(application);
    }

    /** 上下文、主线程 Handler 与 Activity 跟踪 */
    void initialzeStep1(Application application) {
        // Cleared so that isExit() reads false again after an earlier exit().
        sIsExit = false;
        mApplication = application;
        mHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Tracks the latest created or resumed activity.
                mCurActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is still the current one, so a newer one
                // is kept.
                if (mCurActivity == activity) mCurActivity = null;
            }
        });
    }

    /** 解析框架配置，按配置打开调试日志 */
    void initialzeStep2(Application application) {
        ConfigManager.getInstance().parseConfigFile(application);
        // Only the exact string "true" turns logging on; a missing value leaves it off.
        Log.isDebug = "true".equals(ConfigManager.getInstance().getSystemConfigValue("isDebug"));
        Log.isTkMessageLog = "true".equals(ConfigManager.getInstance().getSystemConfigValue("isTkMessageLog"));
    }

    /** 存储 */
    void initialzeStep3(Application application) {
        StorageManager.getInstance();
    }

    /** 网络请求队列，按地址配置测速选出各服务器名的地址 */
    void initialzeStep4(Application application) {
        // Keeps a queue that getRequestQueue() may have created lazily.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(application);
        NetworkAddrRouter.getInstance().routeNetworkAddressSpeed();
        initX5Core(application);
    }

    synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(mApplication);
        return mRequestQueue;
    }

    /**
     * The tag is ignored; all callers share one queue.
     */
    synchronized RequestQueue getRequestQueue(String tag) {
        return getRequestQueue();
    }

    void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) mRequestQueue.cancelAll(tag);
    }

    <T> void addToRequestQueue(Request<T> request, String tag) {
        // Requests without a tag get "jalvirex", so cancelPendingRequests("jalvirex") cancels
        // them.
        request.setTag(TextUtils.isEmpty(tag) ? "jalvirex" : tag);
        getRequestQueue().add(request);
    }

    <T> void addToRequestQueue(Request<T> request, String tag, String group) {
        // The group is ignored.
        addToRequestQueue(request, tag);
    }

    <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, null);
    }

    void runOnUiThread(Runnable r, long delay) {
        mHandler.postDelayed(r, delay);
    }

    void runOnUiThread(Runnable r) {
        // Already on the main thread, the runnable runs at once rather than after queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mHandler.post(r);
    }

    Handler getHandler() {
        return mHandler;
    }

    TaskScheduler getScheduler() {
        return mScheduler;
    }

    Activity getCurActivity() {
        return mCurActivity;
    }

    Context getContext() {
        return mApplication;
    }

    /**
     * Keyed by cookie; a second push with the same cookie replaces the first activity and keeps
     * its original order.
     */
    synchronized void pushActivity(String cookie, Activity activity) {
        mActivityStack.put(cookie, activity);
    }

    synchronized void popActivity(String cookie) {
        mActivityStack.remove(cookie);
    }

    synchronized Activity getActivity(String cookie) {
        return mActivityStack.get(cookie);
    }

    synchronized void clearActivityStack() {
        // Iterates over a copy so changes to the stack from finish() cannot disturb the loop.
        for (Map.Entry<String, Activity> e : new ArrayList<>(mActivityStack.entrySet())) {
            if (!e.getValue().isFinishing()) e.getValue().finish();
        }
        mActivityStack.clear();
    }

    boolean isSignPrivacyAgreement() {
        return PreferencesUtil.getBoolean(mApplication, KEY_PRIVACY, false);
    }

    /**
     * Saving consent does not start X5; initX5Core must be called afterwards.
     */
    void setSignPrivacyAgreement(boolean agree) {
        PreferencesUtil.putBoolean(mApplication, KEY_PRIVACY, agree);
    }

    /** X5 内核只在用户同意隐私协议后初始化，由 PreInitX5Service 完成 */
    void initX5Core(Context context) {
        // Without stored consent, X5 is not started at all.
        if (!isSignPrivacyAgreement()) return;
        context.startService(new Intent(context, PreInitX5Service.class));
    }

    boolean isX5CoreInit() {
        return QbSdk.isTbsCoreInited();
    }

    void addAppExitListener(JalvirexInitializer.JalvirexAppExitListener listener) {
        if (listener != null) mExitListeners.add(listener);
    }

    void exit() {
        // Set first so listeners and later code already see the exit state.
        sIsExit = true;
        // A copy, so listeners may register others while being notified.
        for (JalvirexInitializer.JalvirexAppExitListener l : new ArrayList<>(mExitListeners)) l.onExitApp();
        clearActivityStack();
        SocketService.getInstance().releaseAll();
    }

    void onTerminate() {
        exit();
    }
}
