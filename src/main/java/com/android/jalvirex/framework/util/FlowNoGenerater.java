package com.android.jalvirex.framework.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 消息流水号生成器，从 1 开始递增
 */
public class FlowNoGenerater {
    private static final FlowNoGenerater INSTANCE = new FlowNoGenerater();
    private final AtomicInteger mFlowNo = new AtomicInteger();

    public static FlowNoGenerater getInstance() {
        return INSTANCE;
    }

    public int generaterFlowNo() {
        // Atomic, so concurrent callers get distinct numbers. After Integer.MAX_VALUE the count
        // wraps to negative.
        return mFlowNo.incrementAndGet();
    }
}
