package org.greenrobot.eventbus.meta;

import org.greenrobot.eventbus.SubscriberMethod;

/**
 * Implemented by AbstractSubscriberInfo; c() may return null when no info class is set.
 */
public interface SubscriberInfo {
    Class<?> b();

    SubscriberMethod[] a();

    SubscriberInfo c();

    boolean d();
}
