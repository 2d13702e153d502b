package com.android.jalvirex.framework.network.socket;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.OnSetPriorityCallback;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.thinkive.framework.network.socket.ConnectManager;
import com.android.thinkive.framework.network.socket.SocketException;
import com.android.thinkive.framework.network.socket.SocketRequestBean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按服务器地址维护 socket 长连接；请求按地址名（address 配置的 name）找到优先地址上的连接发送
 */
public class SocketService {
    private static final SocketService INSTANCE = new SocketService();
    /**
     * Keyed by address with the "@@" station flag removed, so one host:port shares a single
     * connection whatever its flag.
     */
    private final ConcurrentHashMap<String, ConnectManager> mConnections = new ConcurrentHashMap<>();

    public static SocketService getInstance() {
        return INSTANCE;
    }

    public ConnectManager getConnectManager(String address) {
        // A null address returns null before the lookup, because ConcurrentHashMap rejects null
        // keys.
        return address == null ? null : mConnections.get(FormatUtil.formatUrlToNoStationSelectFlag(address));
    }

    /** 取得或建立地址上的连接；新连接在后台线程连上服务器 */
    public synchronized ConnectManager obtainConnectManager(String urlName, SocketType type, String address, String vityifyMode) {
        // Synchronized so two callers for the same address cannot both create a manager. The
        // manager is stored before connecting, so later callers reuse it.
        final String key = FormatUtil.formatUrlToNoStationSelectFlag(address);
        ConnectManager manager = mConnections.get(key);
        if (manager != null) return manager;
        final ConnectManager created = new ConnectManager(JalvirexInitializer.getInstance().getContext(), type, vityifyMode);
        created.setUrlName(urlName);
        mConnections.put(key, created);
        // The connect runs on the thread pool, so the caller returns without waiting for the
        // network.
        ThreadManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Host and port come from the stripped key. A missing port becomes 80 or 443, and
                // an unparseable one becomes -1.
                created.connect(false, FormatUtil.formatUrlToHost(key), FormatUtil.formatUrlToPort(key));
            }
        });
        return created;
    }

    /** 发送 socket 请求：地址名未配置时回调错误 */
    public void request(SocketRequestBean request) {
        AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean(request.getUrlName());
        String address = request.getUrlAddress();
        // An explicit address on the request wins. Otherwise the priority address is used, and
        // failing that the first configured value.
        if (TextUtils.isEmpty(address) && bean != null) {
            address = !TextUtils.isEmpty(bean.getPriorityValue()) ? bean.getPriorityValue()
                    : (bean.getValue().isEmpty() ? null : bean.getValue().get(0));
        }
        // A missing config and an empty address list both end here: the listener gets code -1 and
        // nothing is sent.
        if (TextUtils.isEmpty(address)) {
            if (request.getListener() != null) {
                request.getListener().onErrorResponse(new SocketException("未配置服务器地址:" + request.getUrlName(), -1));
            }
            return;
        }
        // Stored back so the request carries the address actually used.
        request.setUrlAddress(address);
        obtainConnectManager(request.getUrlName(), request.getSocketType(), address,
                bean == null ? null : bean.getVityifyMode()).addRequest(request);
    }

    /** 优先地址切换前，为新地址准备连接，沿用旧连接的登录请求 */
    public void prepareLoginConnectManager(String oldAddress, String newAddress, String vityifyMode) {
        ConnectManager old = getConnectManager(oldAddress);
        // Does nothing without an existing connection to take the login request from.
        if (old == null || TextUtils.isEmpty(newAddress)) return;
        ConnectManager created = obtainConnectManager(old.getUrlName(), old.getSocketType(), newAddress, vityifyMode);
        // If newAddress already has a connection, that existing one receives the login request.
        created.setLoginRequestBean(old.getLoginRequestBean());
    }

    public void releaseWithUrlAddress(String address) {
        // Removed from the map before release, so lookups stop returning a manager that is being
        // released.
        ConnectManager manager = address == null ? null : mConnections.remove(FormatUtil.formatUrlToNoStationSelectFlag(address));
        if (manager != null) manager.release();
    }

    /** 按地址名的新优先地址重连 */
    public void reconnectSocket(String urlName, OnSetPriorityCallback callback) {
        AddressConfigBean bean = ConfigManager.getInstance().getAddressConfigBean(urlName);
        if (bean != null && !TextUtils.isEmpty(bean.getPriorityValue())) {
            // Defaults to A when no existing connection has this name; otherwise the type of the
            // last match is used.
            SocketType type = SocketType.A;
            for (ConnectManager m : mConnections.values()) {
                if (urlName.equals(m.getUrlName())) type = m.getSocketType();
            }
            // Only opens a connection to the new address. Connections to the old address stay
            // until they are released.
            obtainConnectManager(urlName, type, bean.getPriorityValue(), bean.getVityifyMode());
        }
        // Called even when no priority address is configured.
        if (callback != null) callback.onSuccess(urlName);
    }

    public void releaseAll() {
        // Removing while iterating keySet is allowed by ConcurrentHashMap's weakly consistent
        // iterator.
        for (String key : mConnections.keySet()) releaseWithUrlAddress(key);
    }

    /** 某类连接中已认证的一条的会话密钥 */
    public String getKey(SocketType type) {
        for (ConnectManager m : mConnections.values()) {
            // The first authenticated match wins. Among several, the order is unspecified.
            if (m.getSocketType() == type && m.isAuthed()) return m.getEncryptKey();
        }
        return null;
    }
}
