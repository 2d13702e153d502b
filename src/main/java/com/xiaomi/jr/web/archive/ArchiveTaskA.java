/*
 * Lets AspectJ around advice run ArchiveTask.aroundBody0 later, through run, using arguments
 * captured in state.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ArchiveTaskA extends AroundClosure {

    public ArchiveTaskA(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Expects state ordered as ArchiveTask, String, String[], JoinPoint; the args passed to
        // run are ignored.
        ArchiveTask.aroundBody0((ArchiveTask) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
