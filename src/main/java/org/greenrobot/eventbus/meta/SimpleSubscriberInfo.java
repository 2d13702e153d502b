package org.greenrobot.eventbus.s;

import org.greenrobot.eventbus.SubscriberMethod;

public class b_2 extends a {
    private final e_2[] d;

    public b_2(Class subscriberClass, boolean checkSuperclass,
                               e_2[] methodInfos) {
        // No info class is passed, so c() always returns null for this type.
        super(subscriberClass, null, checkSuperclass);
        this.d = methodInfos;
    }

    @Override
    public synchronized SubscriberMethod[] a() {
        int length = d.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            e_2 info = d[i];
            methods[i] = a(info.a, info.c,
                    info.b, info.d, info.e);
        }
        return methods;
    }
}
