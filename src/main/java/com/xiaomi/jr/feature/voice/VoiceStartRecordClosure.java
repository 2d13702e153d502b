/*
 * Holds the arguments captured for AspectJ around advice on Voice.startRecord, and calls the
 * original method body with them when the advice proceeds.
 */
package com.xiaomi.jr.feature.voice;

import com.xiaomi.jr.hybrid.HybridRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VoiceStartRecordClosure extends AroundClosure {
    public VoiceStartRecordClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Reads the state stored at construction, ignoring run's argument; index 0 must be the
        // Voice, 1 the request and 2 the join point, or the casts fail.
        Object[] closureState = this.state;
        return Voice.startRecord_aroundBody0((Voice) closureState[0], (HybridRequest) closureState[1],
                (JoinPoint) closureState[2]);
    }
}
