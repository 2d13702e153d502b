package com.xiaomi.jr.scaffold.configuration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/* Closure that runs the original body of the advised method */
public class RouteLoadTask extends AroundClosure {
    /**
     * State holds the loader, two argument values and the join point, in that order.
     */
    public RouteLoadTask(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        // Runs the advised onFinish body; the closure always returns null.
        ConfigLoader.onFinish((ConfigLoader) this.state[0], (String) this.state[1], (String[]) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
