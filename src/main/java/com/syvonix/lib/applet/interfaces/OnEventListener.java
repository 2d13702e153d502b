/*
 * Callbacks for the service lifecycle (start, loading, ready, launch), for package loading and
 * package failure, for applying updates, and for events routed to the service, to pages or to web
 * views.
 */
package com.syvonix.lib.applet.interfaces;

import androidx.annotation.Nullable;

import com.syvonix.lib.applet.rest.model.Package;

import java.util.List;

/**
 *  Event respond listener.
 */
public interface OnEventListener {

    void onServiceStart();

    void onServiceLoading();

    void onServiceReady();

    /**
     * service通知native去加载mini-program的js文件
     */
    void notifyServiceLoadPackageJs(List<Package> packages);

    /**
     * The service handler takes a single int callback id, while the page and web handlers take an
     * array of view ids.
     */
    void notifyServiceSubscribeHandler(String eventName, String eventData, int callbackId);

    void notifyPageSubscribeHandler(String eventName, String eventData, int[] viewIds);

    /**
     * 小程序启动
     */
    void onLaunchCalled();

    void notifyWebSubscribeHandler(String eventName, String eventData, int[] viewIds);

    void onPageEvent(String eventId, String eventData, ICallback webView);

    /**
     * 准备应用小程序更新.
     */
    void onApplyUpdate();

    /**
     * 获取小程序包失败.
     */
    void onGetPackageFailed(@Nullable String msg, @Nullable Package pkg);

}
