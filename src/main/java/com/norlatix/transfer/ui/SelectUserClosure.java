package com.norlatix.transfer.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-closure whose state is {fragment, joinPoint}; running it performs the actual contact
 * pick.
 */
public class SelectUserClosure extends AroundClosure {

    /**
     * Instantiates a new closure for advice methods.
     * 
     * @param state The advice state
     */
    public SelectUserClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Index order must match the array built in requestSelectUserFromContacts.
        Object[] state = this.state;
        TransferUserVerifyFragment.invokeSelectUserFromContacts((TransferUserVerifyFragment) state[0], (JoinPoint) state[1]);
        return null;
    }

}
