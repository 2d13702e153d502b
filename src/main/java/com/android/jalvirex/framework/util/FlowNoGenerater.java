package com.android.jalvirex.framework.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 消息流水号生成器，从 1 开始递增
 */
public class FlowNoGenerater {
    private static final FlowNoGenerater INSTANCE = new FlowNoGenerater();
    private final AtomicLong mFlowNo = new AtomicLong();

    public static FlowNoGenerater getInstance() {
        return INSTANCE;
    }

    public long generaterFlowNo() {
        return mFlowNo.incrementAndGet();
    }
}
