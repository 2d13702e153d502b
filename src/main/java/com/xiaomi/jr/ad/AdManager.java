/*
 * Process-wide entry point for the ad module. It lazily creates and shares an executor, a
 * main-thread handler and the ad API client, and holds the host settings passed in. Public
 * operations are forwarded to AdLoader (loading, fetching, priority reset) and AdUpdateScheduler
 * (periodic update setup). init should run once the fetch URL is known, since the scheduled update
 * carries that URL.
 */
package com.xiaomi.jr.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.jr.ad.api.AdApi;
import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.http.ClientHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AdManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built manager.
     */
    private volatile static AdManager instance;

    private Executor executor;
    private AdApi adApi;
    private AppHost baseSetting;
    private Handler mainHandler;

    private AdManager() {

    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void setBaseSetting(AppHost setting) {
        this.baseSetting = setting;
    }

    public Executor getExecutor() {
        if (executor == null) {
            // Created on first use. A cached thread pool reuses idle threads and starts new ones
            // when none is free.
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public Handler getMainHandler() {
        if (mainHandler == null) {
            // Bound to the main looper, so posted results run on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public AdApi getAdApi() {
        if (adApi == null) {
            // Built once from the shared HTTP client and reused for every fetch.
            adApi = ClientHolder.getClient().create(AdApi.class);
        }
        return adApi;
    }

    public AppHost getBaseSetting() {
        return baseSetting;
    }

    /**
     * 在后台读取有效广告，结果在主线程回调
     */
    public void loadAdsInBackground(final Context context, AdCallback callback) {
        AdLoader.loadAdsInBackground(context, callback);
    }

    /**
     * 初始化
     */
    public void init(Context context, String fetchUrl) {
        AdUpdateScheduler.init(context, fetchUrl);
    }

    /**
     * 拉取广告，wifi/3G可用时才更新
     */
    public void updateAds(Context context, String fetchUrl) {
        // With neither connection type nothing is fetched, and no callback is passed, so the
        // caller gets no result either way.
        if (NetworkUtils.isWifiOr3GConnected(context)) {
            AdLoader.fetchAds(context, fetchUrl, null);
        }
    }

    /**
     * 重置广告的优先显示标记
     */
    public void resetAdPriority(Context context, String id) {
        AdLoader.resetAdPriority(context, id);
    }

    public int getScreenWidth(Context context) {
        return AdLoader.getScreenWidth(context);
    }

    /**
     * 拉广告的时候回调
     */
    public interface AdCallback {
        /**
         * onAd
         *
         * @param adItem 广告条目，可能会为 null
         */
        void onAd(AdItem adItem);
    }

    /**
     * Called with true on a successful response (before caching finishes) and false on failure;
     * AdLoader.fetchAds skips it when the context or URL is missing.
     */
    public interface UpdateCallback {
        /**
         * onResult
         *
         * @param success 是否更新成功
         */
        void onResult(boolean success);
    }
}
