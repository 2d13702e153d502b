/*
 * Base activity that tints the status bar from a configured color or a subclass-supplied color
 * resource, and sends every resource lookup through ResourceUtil. It registers itself with the
 * shared JalvirexInitializer under its class name from onCreate until onDestroy. Listeners and
 * async tasks started from it share the initializer's TaskScheduler. Permission results are
 * forwarded to PermissionsManager, which handles the actions passed to
 * requestPermissionsIfNecessaryForResult.
 */
package com.android.jalvirex.framework.compatible;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.grand.PermissionsManager;
import com.android.jalvirex.framework.grand.PermissionsResultAction;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * Description: Activity基类
 */
public abstract class TKActivity extends Activity {

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void setListeners();

    /**
     * The scheduler is fetched on each call rather than cached, so listeners and tasks use
     * whatever scheduler the initializer holds at that moment.
     */
    private TaskScheduler getTaskScheduler() {
        return JalvirexInitializer.getInstance().getScheduler();
    }

    /**
     * 返回状态栏颜色资源，-1 表示未设置
     */
    protected int initStatusBarColor() {
        // Subclasses return a color resource id here; -1 keeps the theme color unless
        // STATUS_BAR_COLOR is configured.
        return -1;
    }


    private void initSystemBar() {
        // A configured STATUS_BAR_COLOR wins over initStatusBarColor(). With neither set, the
        // window flags are left untouched and the theme's bar color stays.
        String statusBarColor = ConfigManager.getInstance().getSystemConfigValue("STATUS_BAR_COLOR");
        //如果没有配置状态栏颜色，则使用主题原有的颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (!TextUtils.isEmpty(statusBarColor) || initStatusBarColor() != -1)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            if (TextUtils.isEmpty(statusBarColor)) {
                //状态栏颜色
                if (initStatusBarColor() != -1) {
                    tintManager.setStatusBarTintResource(initStatusBarColor());
                }
            } else {
                // The value goes through Color.parseColor, so it must be a form like "#FF3366" or
                // a known color name. Anything else throws IllegalArgumentException, and onCreate
                // fails.
                tintManager.setStatusBarTintColor(Color.parseColor(statusBarColor));
            }

            ScreenUtil.transparencyBar(this);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every getResources() call returns what ResourceUtil builds from the base resources,
        // including calls the framework makes while inflating layouts.
        return ResourceUtil.getTkResources(this, res);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && enableStatusBarColor()) {
            initSystemBar();
        }
        // The class name is the key, and onDestroy pops with the same key, so the two calls must
        // stay paired.
        JalvirexInitializer.getInstance().pushActivity(this.getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JalvirexInitializer.getInstance().popActivity(this.getClass().getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is reported to the tracking helper before the framework handles it.
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The requestCode is ignored and super is not called. Every result goes to
        // PermissionsManager with only the permission names and grant codes.
        Log.d("Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 注册事件监听器，事件处理由注册的ListenerController完成<br>
     * 如果需要直接在View中捕捉到事件，则第二个参数设置为控件中重写了dispatchTouchEvent等事件分发方法的子类，
     * 否则直接使用系统View即可
     *
     * @param eventType 要监听的事件类型，点击事件或长按事件等
     * @param view      需要监听的控件
     * @param listener  实现了ListenerController的Controller
     */
    public void registerListener(int eventType, View view, ListenerController listener) {
        // The listener gets the shared scheduler and this activity as its context, so work it
        // starts runs on the same scheduler as startTask().
        listener.setTaskScheduler(getTaskScheduler());
        listener.register(eventType, view);
        listener.setContext(this);
    }

    /**
     * 请求权限
     *
     * @param permissions 组件需要的权限列表
     * @param action      回调操作
     */
    public void requestPermissionsIfNecessaryForResult(String[] permissions, PermissionsResultAction action) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, action);
    }

    /**
     * @param callBack 通过回调接口发布异步任务
     */
    public void startTask(CallBack.SchedulerCallBack callBack) {
        getTaskScheduler().start(callBack);
    }

    @Deprecated
    protected boolean enableStatusBarColor() {
        return true;
    }
}
