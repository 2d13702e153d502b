/*
 * Lets AspectJ around advice proceed into the static SettingsFragment.logMessage by keeping the
 * captured call state and replaying it.
 */
package com.xiaomi.jr.app.settings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven body of {@link SettingsFragment#logMessage}.
 */
public class SettingsFragmentStaticInvocation extends AroundClosure {
    public SettingsFragmentStaticInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // There is no target object here, so state holds only the message, the string array and
        // the join point.
        SettingsFragment.logMessage((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
