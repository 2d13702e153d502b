package com.android.jalvirex.framework.network;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.jalvirex.framework.network.socket.SocketService;
import com.android.jalvirex.framework.util.FlowNoGenerater;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.cache.Cache;
import com.jalvirex.framework.support.network.DataResource;
import com.jalvirex.framework.support.network.TKRequestBean;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.thinkive.framework.network.socket.SocketResponseListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求入口：按协议交给 HTTP 或 socket，带缓存方式的请求先查缓存
 */
public class NetWorkService {
    /** socket 连接认证成功的监听 */
    public interface SocketConnectListener {
        void onConnectSuccess(String urlName, String address);
    }

    /** 掉线后自动重发登录的结果监听 */
    public interface AutoLoginResultListener {
        void onResult(SocketRequestBean loginRequest, JSONObject result);
    }

    private static final NetWorkService INSTANCE = new NetWorkService();
    private final Cache mCache = new Cache();
    private final ConcurrentHashMap<String, SocketConnectListener> mSocketConnectObservers = new ConcurrentHashMap<>();
    /**
     * Sequences whose HTTP answer is to be dropped.
     */
    private final Set<Integer> mCancelFlows = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    private final ConcurrentHashMap<String, String> mCookies = new ConcurrentHashMap<>();
    private AutoLoginResultListener mAutoLoginResultListener;

    public static NetWorkService getInstance() {
        return INSTANCE;
    }

    /**
     * If a cache entry exists, the listener gets onResponse twice, cached copy first. A missing
     * address arrives through onErrorResponse, not as a thrown exception.
     */
    public void request(final RequestBean requestBean, final ResponseListener<JSONObject> listener) {
        if (requestBean.getStartTime() == 0) requestBean.setStartTime(System.currentTimeMillis());
        // 流水号区分同一连接上的应答
        if (requestBean.getSequence() == 0) requestBean.setSequence(FlowNoGenerater.getInstance().generaterFlowNo());
        // shouldCache alone is not enough; NONE also skips the lookup.
        if (requestBean.shouldCache() && requestBean.getCacheType() != CacheType.NONE) {
            Cache.Entry entry = mCache.get(requestBean.getCacheKey());
            if (entry != null) {
                // 先回调缓存数据，再请求网络更新（MEMORYANDUPDATE / DISKANDUPDATE）
                try {
                    // Decoded with the platform default charset, the same one getBytes uses when
                    // the entry is written below.
                    JSONObject cached = new JSONObject(new String(entry.data));
                    setDataResource(requestBean, DataResource.CACHE);
                    listener.onResponse(cached);
                } catch (JSONException e) {
                    // A corrupt entry is skipped. The network call still goes out and overwrites
                    // it.
                    Log.w("缓存数据不是 JSON，重新请求");
                }
            }
        }
        // Caching writes, cookies and cancel marks below apply only to the HTTP path.
        if (requestBean.getProtocolType() == ProtocolType.SOCKET) {
            // A plain RequestBean is wrapped, and the listener is set on the wrapper.
            SocketRequestBean socketRequest = requestBean instanceof SocketRequestBean
                    ? (SocketRequestBean) requestBean : new SocketRequestBean(requestBean);
            socketRequest.setListener(new SocketResponseListener() {
                @Override
                public void onResponse(JSONObject response) {
                    setDataResource(requestBean, DataResource.NETWORK);
                    listener.onResponse(response);
                }

                @Override
                public void onErrorResponse(SocketException exception) {
                    listener.onErrorResponse(exception);
                }
            });
            SocketService.getInstance().request(socketRequest);
            return;
        }
        // Address order: the explicit URL of an HttpRequestBean, then the config bean's priority
        // value, then its first value. With no config bean, the plain config value is used.
        String url = requestBean instanceof HttpRequestBean ? ((HttpRequestBean) requestBean).getUrlAddress() : null;
        if (TextUtils.isEmpty(url)) {
            AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean(requestBean.getUrlName());
            url = bean == null ? ConfigManager.getInstance().getAddressConfigValue(requestBean.getUrlName())
                    : (!TextUtils.isEmpty(bean.getPriorityValue()) ? bean.getPriorityValue()
                    : (bean.getValue().isEmpty() ? null : bean.getValue().get(0)));
        }
        if (TextUtils.isEmpty(url)) {
            listener.onErrorResponse(new IllegalArgumentException("未配置请求地址:" + requestBean.getUrlName()));
            return;
        }
        // Copied so the Cookie added here never lands in the request's own header map.
        HashMap<String, String> header = new HashMap<>(requestBean.getHeader());
        // Cookies are matched on the exact URL string.
        String cookie = mCookies.get(url);
        // A Cookie header set by the caller wins over the stored one.
        if (cookie != null && !header.containsKey("Cookie")) header.put("Cookie", cookie);
        int timeOut = requestBean instanceof HttpRequestBean ? ((HttpRequestBean) requestBean).getTimeOut() : 0;
        HttpService.getInstance().request(url, header, requestBean.getParam(), timeOut, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestBean.shouldCache()) {
                    Cache.Entry entry = new Cache.Entry();
                    entry.data = response.toString().getBytes();
                    // ttl is an absolute expiry. A timeout of 60000 set at time T gives T + 60000
                    // ms.
                    entry.ttl = System.currentTimeMillis() + requestBean.getCacheTimeout();
                    putCache(requestBean.getCacheKey(), entry, requestBean.getCacheType());
                }
                setDataResource(requestBean, DataResource.NETWORK);
                // A cancelled answer is dropped, then the mark is cleared so the sequence can be
                // reused.
                if (!isCancelRequest(requestBean.getSequence())) listener.onResponse(response);
                removeCancelRequestFlow(requestBean.getSequence());
            }

            @Override
            public void onErrorResponse(Exception exception) {
                if (!isCancelRequest(requestBean.getSequence())) listener.onErrorResponse(exception);
                removeCancelRequestFlow(requestBean.getSequence());
            }
        });
    }

    /**
     * Only TKRequestBean records where the data came from. Other beans are left unchanged.
     */
    private static void setDataResource(RequestBean requestBean, DataResource resource) {
        if (requestBean instanceof TKRequestBean) ((TKRequestBean) requestBean).setDataResource(resource);
    }

    /**
     * NONE never stores, even when shouldCache is set.
     */
    public void putCache(String key, Cache.Entry entry, CacheType cacheType) {
        if (cacheType != CacheType.NONE) mCache.put(key, entry);
    }

    /**
     * Takes effect when the HTTP callback for this sequence arrives, and that callback clears the
     * mark.
     */
    public void cancelRequest(int sequence) {
        mCancelFlows.add(sequence);
    }

    public boolean isCancelRequest(int sequence) {
        return mCancelFlows.contains(sequence);
    }

    public void removeCancelRequestFlow(int sequence) {
        mCancelFlows.remove(sequence);
    }

    public void setCookie(String url, String cookies) {
        // Null arguments are ignored, since ConcurrentHashMap rejects null keys and values.
        if (url != null && cookies != null) mCookies.put(url, cookies);
    }

    /**
     * Returns the live map, so a caller's changes affect every later lookup.
     */
    public Map<String, SocketConnectListener> getSocketConnectObservers() {
        return mSocketConnectObservers;
    }

    public void addSocketConnectObserver(String key, SocketConnectListener listener) {
        // The same key replaces the earlier listener. A null key or listener throws.
        mSocketConnectObservers.put(key, listener);
    }

    public AutoLoginResultListener getAutoLoginResultLinstener() {
        return mAutoLoginResultListener;
    }

    public void setAutoLoginResultLinstener(AutoLoginResultListener listener) {
        mAutoLoginResultListener = listener;
    }
}
