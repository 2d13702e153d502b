/*
 * Closure whose run reads its state array as context, event type, ex string, monitor URL list and
 * join point, in that order, and passes them to MiuiAdSdk.doTrackInternal.
 */
package com.xiaomi.jr.stats;

import android.content.Context;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AdTrackInvoker extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        MiuiAdSdk.doTrackInternal((Context) this.state[0], (String) this.state[1], (String) this.state[2], (ArrayList) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }

    public AdTrackInvoker(Object[] state) {
        super(state);
    }
}
