/*
 * AspectJ around closure whose state holds an UpdateTask, a string, a string array and a join
 * point. Run ignores its argument, passes these values to UpdateTask.invokeBody and returns null.
 */
package com.xiaomi.jr.scaffold.configuration;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/* Closure that runs the original body of the advised method */
public class RouteUpdateTask extends AroundClosure {
    public RouteUpdateTask(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        ConfigLoader.UpdateTask.invokeBody((ConfigLoader.UpdateTask) this.state[0], (String) this.state[1], (String[]) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
