/*
 * An around-closure whose run unpacks its state array into a ClickTrackAspect, a String, a String
 * array and a join point, passes them to ClickTrackAspect.invokeOriginalCall, and returns null.
 */
package com.xiaomi.jr.richtext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SpanAspectClosure extends AroundClosure {
    public SpanAspectClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ClickTrackAspect.invokeOriginalCall((ClickTrackAspect) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
