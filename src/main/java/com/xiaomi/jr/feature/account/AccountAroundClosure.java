/*
 * Lets AspectJ around advice proceed into an advised Account call by unpacking the saved target,
 * arguments and join point into its body.
 */
package com.xiaomi.jr.feature.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountAroundClosure extends AroundClosure {
    public AccountAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        Account.d_aroundBody0((Account) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
