/*
 * Lets AspectJ around advice run the static ArchiveOperations.aroundBody10 later, through run,
 * with captured arguments.
 */
package com.xiaomi.jr.web.archive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FileTaskF extends AroundClosure {

    public FileTaskF(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Expects state ordered as String, String[], JoinPoint; the args passed to run are
        // ignored.
        ArchiveOperations.aroundBody10((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
