/*
 * Around-closure whose run ignores its argument and passes the captured activity, message, options
 * and join point, cast in order, to TopPushMessageActivity.logMessage.
 */
package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TopPushLogClosure extends AroundClosure {

    public TopPushLogClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state1) {
        TopPushMessageActivity.logMessage((TopPushMessageActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
