/*
 * Keeps payment outcomes in a process-wide ConcurrentHashMap keyed by a caller-chosen string. Each
 * outcome is a Bundle built by makeResult with the keys errcode, errDesc and result. WXPay caches
 * under the prepay id from the pay response.
 */
package com.norlatix.channel;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付结果的缓存结果
 */
public class PayResultCache {

    public static final Map<String, Bundle> sCachedResultMap = new ConcurrentHashMap<>();

    /**
     * 缓存支付结果
     *
     * @param key     缓存的key
     * @param errcode 错误码
     * @param errDesc 错误描述
     * @param result  支付结果
     */
    public static void cacheResult(String key, int errcode, String errDesc, String result) {
        Bundle bundle = makeResult(errcode, errDesc, result);
        // ConcurrentHashMap throws NullPointerException for a null key. A repeated key replaces
        // the earlier result.
        sCachedResultMap.put(key, bundle);
    }

    public static Bundle getCacheResult(String key) {
        return sCachedResultMap.get(key);
    }

    public static Bundle makeResult(int errcode, String errDesc, String result) {
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", errcode);
        bundle.putString("errDesc", errDesc);
        bundle.putString("result", result);
        return bundle;
    }

    public static void removeCacheResult(String key) {
        sCachedResultMap.remove(key);
    }
}
