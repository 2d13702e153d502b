package org.greenrobot.eventbus.meta;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethodInfo {
    final String a;
    final ThreadMode b;
    final Class<?> c;
    final int d;
    final boolean e;

    public SubscriberMethodInfo(String methodName, Class<?> eventType,
                                ThreadMode threadMode, int priority, boolean sticky) {
        // Field order differs from parameter order: b holds the thread mode and c the event type.
        this.a = methodName;
        this.b = threadMode;
        this.c = eventType;
        this.d = priority;
        this.e = sticky;
    }

    /**
     * Defaults to POSTING thread mode, priority 0 and not sticky.
     */
    public SubscriberMethodInfo(String methodName, Class<?> eventType) {
        this(methodName, eventType, ThreadMode.POSTING, 0, false);
    }

    public SubscriberMethodInfo(String methodName, Class<?> eventType, ThreadMode threadMode) {
        this(methodName, eventType, threadMode, 0, false);
    }
}
