package com.android.jalvirex.framework.compatible;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.android.jalvirex.framework.grand.PermissionsManager;
import com.android.jalvirex.framework.grand.PermissionsResultAction;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.thinkive.framework.JalvirexInitializer;

/**
 * 框架的 FragmentActivity 基类：页面按需实现 findViews、initViews、initData、setListeners，
 * 登记到框架的页面栈，资源经 ResourceUtil 取得
 */
public abstract class TKFragmentActivity extends FragmentActivity {

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void setListeners() {
    }

    /** 状态栏颜色资源，-1 表示未设置 */
    protected int initStatusBarColor() {
        // Called twice in onCreate, so an override must return the same value each time.
        return -1;
    }

    protected boolean enableStatusBarColor() {
        return true;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup, including the status bar color in onCreate, goes through
        // ResourceUtil.
        return ResourceUtil.getTkResources(this, super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tinting needs both the switch and a color other than -1.
        if (enableStatusBarColor() && initStatusBarColor() != -1) {
            SystemBarTintManager tint = new SystemBarTintManager(this);
            tint.setStatusBarTintEnabled(true);
            tint.setStatusBarTintResource(initStatusBarColor());
        }
        // Registered by class name; onDestroy removes it by the same name.
        JalvirexInitializer.getInstance().pushActivity(getClass().getName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JalvirexInitializer.getInstance().popActivity(getClass().getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so PermissionsManager sees each permission result.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void requestPermissionsIfNecessaryForResult(String[] permissions, PermissionsResultAction action) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions, action);
    }

    public void startTask(CallBack.SchedulerCallBack callBack) {
        // Runs on the framework scheduler's thread, not the main thread.
        JalvirexInitializer.getInstance().getScheduler().start(callBack);
    }
}
