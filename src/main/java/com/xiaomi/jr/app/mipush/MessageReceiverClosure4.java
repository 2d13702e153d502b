/*
 * Around-closure whose run ignores its argument and hands the four captured state values, cast
 * back in order, to MiPushMessageBroadcastReceiver.logInfo6, returning null.
 */
package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageReceiverClosure4 extends AroundClosure {
    public MessageReceiverClosure4(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] state1) {
        MiPushMessageBroadcastReceiver.logInfo6((MiPushMessageBroadcastReceiver) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
