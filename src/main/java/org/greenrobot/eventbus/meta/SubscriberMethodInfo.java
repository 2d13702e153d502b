package org.greenrobot.eventbus.s;

import org.greenrobot.eventbus.ThreadMode;

public class e_2 {
    final String a;
    final ThreadMode b;
    final Class<?> c;
    final int d;
    final boolean e;

    public e_2(String methodName, Class<?> eventType,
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
    public e_2(String methodName, Class<?> eventType) {
        this(methodName, eventType, ThreadMode.POSTING, 0, false);
    }

    public e_2(String methodName, Class<?> eventType, ThreadMode threadMode) {
        this(methodName, eventType, threadMode, 0, false);
    }
}
