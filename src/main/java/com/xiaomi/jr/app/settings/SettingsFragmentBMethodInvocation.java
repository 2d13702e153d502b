/*
 * Lets AspectJ around advice proceed into SettingsFragment.logFragmentWarning by keeping the
 * captured call state and replaying it.
 */
package com.xiaomi.jr.app.settings;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the woven body of {@link SettingsFragment#logFragmentWarning}.
 */
public class SettingsFragmentBMethodInvocation extends AroundClosure {
    public SettingsFragmentBMethodInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State is read by position as fragment, message, string array and join point; the args
        // passed to run are not used.
        SettingsFragment.logFragmentWarning((SettingsFragment) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
