package org.greenrobot.eventbus.meta;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the subscriber class, an optional info class to instantiate, and the superclass-check
 * flag.
 */
public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    private final Class a;
    private final Class<? extends SubscriberInfo> b;
    private final boolean c;

    protected AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> infoClass, boolean checkSuperclass) {
        this.a = subscriberClass;
        this.b = infoClass;
        this.c = checkSuperclass;
    }

    /**
     * Defaults to POSTING thread mode, priority 0 and not sticky.
     */
    protected SubscriberMethod a(String methodName, Class<?> eventType) {
        return a(methodName, eventType, ThreadMode.POSTING, 0, false);
    }

    protected SubscriberMethod a(String methodName, Class<?> eventType, ThreadMode threadMode) {
        return a(methodName, eventType, threadMode, 0, false);
    }

    protected SubscriberMethod a(String methodName, Class<?> eventType, ThreadMode threadMode,
                                                  int priority, boolean sticky) {
        try {
            // Finds only methods declared on the subscriber class itself, taking exactly one
            // parameter of eventType.
            Method method = a.getDeclaredMethod(methodName, eventType);
            return new SubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            // A missing method surfaces as EventBusException with the original cause attached.
            throw new EventBusException("Could not find subscriber method in " + a +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }

    @Override
    public Class b() {
        return a;
    }

    @Override
    public SubscriberInfo c() {
        // A null info class means there is none; otherwise a fresh instance is made on every call.
        if(b == null) {
            return null;
        } else {
            try {
                return b.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public boolean d() {
        return c;
    }

}
