package com.xiaomi.jr.facepp.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Closure that runs the advised MifiLog call on behalf of ResourceUtils
public class MessageCall extends AroundClosure {
    /**
     * State slots are read by position in run, so their order must match.
     */
    public MessageCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is message, options, join point, as built in logMessage.
        ResourceUtils.logMessageBody((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
