package com.xiaomi.jr.app.settings.function;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Around-advice closure that runs the woven body of
 * {@link FunctionSettingsFragment#applyFunctionCatalog}.
 */
public class FunctionSettingsInvocationTwo extends a {
    public FunctionSettingsInvocationTwo(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots hold the fragment, the fetched catalog and the join point.
        FunctionSettingsFragment.applyFunctionCatalog((FunctionSettingsFragment) state[0], (FunctionCatalog) state[1], (c_2) state[2]);
        return null;
    }
}
