/*
 * Around-advice closure that lets AvoidANRAspect proceed into the real checkEidSupport body. run
 * unpacks the Context and JoinPoint held in state and boxes the boolean result.
 */
package com.norlatix.eid.util;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class EidUtils$AjcClosure1 extends AroundClosure {


    public EidUtils$AjcClosure1( Object[] args ) {
        super( args );
    }


    public Object run( Object[] args ) {
        Object[] state = this.state;
        Context context = ( Context ) state[0];
        JoinPoint jp = ( JoinPoint ) state[1];
        return Conversions.booleanObject( EidUtils.checkEidSupport_aroundBody0( context, jp ) );
    }
}
