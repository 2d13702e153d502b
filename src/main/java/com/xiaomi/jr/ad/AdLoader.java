/*
 * Fetches ad lists and picks an ad to show. fetchAds calls the ad API; on success cacheAdImages,
 * on AdManager's executor, drops entries without id or image, carries over each stored prior flag,
 * fills in a default duration, starts a Glide preload of a screen-width image, and then replaces
 * the database contents. loadAdsInBackground reads the currently valid ads off the main thread and
 * posts one random pick, favouring prior ads, to the main handler. resetAdPriority clears an ad's
 * prior flag on the executor.
 */
package com.xiaomi.jr.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.xiaomi.jr.common.utils.ImageUrlBuilder;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.http.MifiHttpCallback;
import com.xiaomi.jr.http.response.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdLoader {
    public static final String KEY_PARAMS_URL = "params_url";
    public static final String KEY_COMMAND = "command";

    public static final int COMMAND_UPDATE = 1;

    /**
     * 60 × 60 × 24 × 2 = 172800 seconds, sent with each fetch as the cache expiry.
     */
    public static final int CACHE_EXPIRE_SECONDS = 60 * 60 * 24 * 2; // 最大缓存2天

    public static final int DEFAULT_DURATION_MS = 3000;

    public static void loadAds(Context context, AdManager.AdCallback callback) {
        loadAdsInBackground(context, callback);
    }

    public static int getScreenWidth(Context context) {
        return Utils.getScreenWidth(context);
    }

    /**
     * Example: valid ads A (prior), B and C give filtered [A], so A is always chosen. If no ad is
     * prior, filtered is empty and one of all three is picked at random. Null or empty input
     * returns null, which callers of onAd must handle.
     */
    private static AdItem pickRandomAd(Context context, List<AdItem> availableAds) {
        AdItem ad = null;
        if (availableAds != null && !availableAds.isEmpty()) {
            Random random = new Random(System.currentTimeMillis());
            // 优先显示prior标志为true的广告
            List<AdItem> filtered = filterByPrior(availableAds, true);
            if (filtered != null && !filtered.isEmpty()) {
                availableAds = filtered;
            }
            ad = availableAds.get(random.nextInt(availableAds.size()));
        }
        return ad;
    }

    public static void loadAdsInBackground(final Context context, final AdManager.AdCallback callback) {
        // Without a callback the database is not read at all.
        if (callback == null) {
            return;
        }
        AdManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<AdItem> availableAds = AdDatabaseHelper
                        .getInstance(context).getAvailableAds();
                // The database read runs on the executor thread, and the pick and callback run on
                // the main thread.
                AdManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAd(pickRandomAd(context, availableAds));
                    }
                });
            }
        });
    }

    private static void cacheAdImages(final Context context, final List<AdItem> popupAds) {
        AdManager.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // A null response value leaves the database untouched. An empty list instead
                // reaches replaceAds and clears every cached ad.
                if (popupAds == null) {
                    return;
                }
                // Only ads inside their time window are read here. An id cached outside its window
                // keeps the prior flag from the fetched copy.
                List<AdItem> oldAds = AdDatabaseHelper.getInstance(context).getAvailableAds();
                List<AdItem> ads = new ArrayList<AdItem>();
                for (AdItem ad : popupAds) {
                    if (ad == null || TextUtils.isEmpty(ad.getId()) || TextUtils.isEmpty(ad.getImage())) {
                        continue;
                    }
                    if (oldAds != null) {
                        for (int i = 0; i < oldAds.size(); i++) {
                            AdItem item = oldAds.get(i);
                            // Once resetPriority has set a cached ad to 0, later refreshes keep it
                            // at 0 while that ad stays valid.
                            if (ad.getId().equals(item.getId())) {
                                // 命中，带上原来的优先标记
                                ad.setPrior(item.isPrior());
                            }
                        }
                    }
                    if (ad.getDuration() == 0) {
                        ad.setDuration(DEFAULT_DURATION_MS);
                    }
                    int width = getScreenWidth(context);
                    String newUrl = ImageUrlBuilder.resize(ad.getImage(), width);
                    // preload runs asynchronously and skips Glide's memory cache, so the database
                    // is replaced without waiting for the images to download.
                    Glide.with(context)
                            .load(newUrl)
                            .skipMemoryCache(true)
                            .preload();
                    ads.add(ad);
                }
                // The whole table is swapped for the accepted ads, so ads missing from the
                // response are removed.
                AdDatabaseHelper.getInstance(context).replaceAds(ads);
            }
        });
    }

    /**
     * Returns null, not an empty list, for null or empty input; pickRandomAd checks for both.
     */
    private static List<AdItem> filterByPrior(List<AdItem> availableAds, boolean prior) {
        List<AdItem> list = null;
        if (availableAds != null && !availableAds.isEmpty()) {
            list = new ArrayList<>();
            for (AdItem ad : availableAds) {
                if (ad.isPrior() == prior) {
                    list.add(ad);
                }
            }
        }
        return list;
    }

    public static void resetAdPriority(final Context context, final String id) {
        AdManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdDatabaseHelper.getInstance(context).resetPriority(id);
            }
        });
    }

    static void fetchAds(final Context context, final String url, final AdManager.UpdateCallback updateCallback) {
        // Returning here never invokes updateCallback.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        AdManager.getInstance().getAdApi().fetchAds(url, CACHE_EXPIRE_SECONDS).enqueue(new MifiHttpCallback<ApiResponse<List<AdItem>>>((Activity) null) {

            @Override
            public void onSuccess(ApiResponse<List<AdItem>> response) {
                // Caching only runs once the executor task starts, so updateCallback reports true
                // before the database has been replaced.
                cacheAdImages(context, response.getValue());
                if (updateCallback != null) {
                    updateCallback.onResult(true);
                }
            }

            @Override
            public void onFailure(int code, String message, ApiResponse<List<AdItem>> result, Throwable t) {
                if (updateCallback != null) {
                    updateCallback.onResult(false);
                }
                // updateCallback is told of the failure before the superclass handles it.
                super.onFailure(code, message, result, t);
            }

        });
    }
}
