/*
 * Lets AspectJ around advice run the static ArchiveOperations.aroundBody0 later, through run, with
 * captured arguments.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileTaskA extends AroundClosure {

    public FileTaskA(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Expects state ordered as String, String[], JoinPoint; the args passed to run are
        // ignored.
        ArchiveOperations.aroundBody0((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
