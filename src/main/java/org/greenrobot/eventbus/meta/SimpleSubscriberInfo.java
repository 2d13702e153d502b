package org.greenrobot.eventbus.meta;

import org.greenrobot.eventbus.SubscriberMethod;

public class SimpleSubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethodInfo[] d;

    public SimpleSubscriberInfo(Class subscriberClass, boolean checkSuperclass,
                               SubscriberMethodInfo[] methodInfos) {
        // No info class is passed, so c() always returns null for this type.
        super(subscriberClass, null, checkSuperclass);
        this.d = methodInfos;
    }

    @Override
    public synchronized SubscriberMethod[] a() {
        int length = d.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = d[i];
            methods[i] = a(info.a, info.c,
                    info.b, info.d, info.e);
        }
        return methods;
    }
}
