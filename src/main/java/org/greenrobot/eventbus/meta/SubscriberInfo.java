package org.greenrobot.eventbus.s;

import org.greenrobot.eventbus.SubscriberMethod;

/**
 * Implemented by a; c() may return null when no info class is set.
 */
public interface c_2 {
    Class<?> b();

    SubscriberMethod[] a();

    c_2 c();

    boolean d();
}
