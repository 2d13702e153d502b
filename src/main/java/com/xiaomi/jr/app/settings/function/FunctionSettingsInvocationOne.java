package com.xiaomi.jr.app.settings.function;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Around-advice closure that runs the woven body of
 * {@link FunctionSettingsFragment#requestFunctionCatalog}.
 */
public class FunctionSettingsInvocationOne extends a {
    public FunctionSettingsInvocationOne(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots hold the fragment and the join point, in that order.
        FunctionSettingsFragment.requestFunctionCatalog((FunctionSettingsFragment) state[0], (c_2) state[1]);
        return null;
    }
}
