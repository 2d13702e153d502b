package com.xiaomi.jr.app.settings;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Around-advice closure that runs the woven body of {@link SettingsFragment#logMessage}.
 */
public class SettingsFragmentStaticInvocation extends a {
    public SettingsFragmentStaticInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Static target, so there is no receiver slot: tag, messages, join point.
        Object[] state = this.state;
        SettingsFragment.logMessage((String) state[0], (String[]) state[1], (c_2) state[2]);
        return null;
    }
}
