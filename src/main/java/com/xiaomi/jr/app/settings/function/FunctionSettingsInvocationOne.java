/*
 * Lets AspectJ around advice proceed into FunctionSettingsFragment.requestFunctionCatalog by
 * keeping the captured call state and replaying it.
 */
package com.xiaomi.jr.app.settings.function;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven body of
 * {@link FunctionSettingsFragment#requestFunctionCatalog}.
 */
public class FunctionSettingsInvocationOne extends AroundClosure {
    public FunctionSettingsInvocationOne(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State is read by position as the fragment and then the join point; the args passed to
        // run are not used.
        FunctionSettingsFragment.requestFunctionCatalog((FunctionSettingsFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
