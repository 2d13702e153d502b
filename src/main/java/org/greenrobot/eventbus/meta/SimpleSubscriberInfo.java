/*
 * Subscriber metadata backed by a fixed array of SubscriberMethodInfo entries, with no info class
 * for the superclass.
 */
package org.greenrobot.eventbus.meta;

import org.greenrobot.eventbus.SubscriberMethod;

public class SimpleSubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethodInfo[] methodInfos;

    public SimpleSubscriberInfo(Class subscriberClass, boolean checkSuperclass,
                               SubscriberMethodInfo[] methodInfos) {
        // No info class is passed, so getSuperSubscriberInfo() always returns null for this type.
        super(subscriberClass, null, checkSuperclass);
        this.methodInfos = methodInfos;
    }

    @Override
    public synchronized SubscriberMethod[] getSubscriberMethods() {
        // Builds a fresh array on each call, resolving every entry reflectively in array order;
        // the first unresolved name aborts the whole call with an EventBusException.
        int length = methodInfos.length;
        SubscriberMethod[] methods = new SubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = methodInfos[i];
            methods[i] = createSubscriberMethod(info.methodName, info.eventType,
                    info.threadMode, info.priority, info.sticky);
        }
        return methods;
    }
}
