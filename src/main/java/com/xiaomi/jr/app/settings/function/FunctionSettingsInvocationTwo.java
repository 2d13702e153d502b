/*
 * Lets AspectJ around advice proceed into FunctionSettingsFragment.applyFunctionCatalog by keeping
 * the captured call state and replaying it.
 */
package com.xiaomi.jr.app.settings.function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven body of
 * {@link FunctionSettingsFragment#applyFunctionCatalog}.
 */
public class FunctionSettingsInvocationTwo extends AroundClosure {
    public FunctionSettingsInvocationTwo(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State is read by position as fragment, catalog and join point; the args passed to run
        // are not used.
        FunctionSettingsFragment.applyFunctionCatalog((FunctionSettingsFragment) state[0], (FunctionCatalog) state[1], (JoinPoint) state[2]);
        return null;
    }
}
