package com.jalvirex.analytics.utils;

import com.jalvirex.analytics.entity.NetWorkErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集网络异常事件，最多保留最近 MAX_EVENTS 条，供统计上报取走
 */
public class NetworkExceptionEventCollector {
    static final int MAX_EVENTS = 100;
    private static final ArrayList<NetWorkErrorInfo> EVENTS = new ArrayList<>();

    public static synchronized void collectNetworkExceptionEvent(NetWorkErrorInfo info) {
        if (info == null) return;
        // At 100 entries the oldest, at index 0, is dropped first, so the list never exceeds 100.
        if (EVENTS.size() >= MAX_EVENTS) EVENTS.remove(0);
        EVENTS.add(info);
    }

    /** 取走已收集的事件 */
    public static synchronized List<NetWorkErrorInfo> takeEvents() {
        // Copy and clear under one lock, so no event is lost or taken twice.
        List<NetWorkErrorInfo> taken = new ArrayList<>(EVENTS);
        EVENTS.clear();
        return taken;
    }
}
