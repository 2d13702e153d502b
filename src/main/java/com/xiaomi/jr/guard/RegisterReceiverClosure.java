/*
 * AspectJ around-closure that, when run, unpacks its saved state and calls
 * GuardManager.doRegisterUserPresentReceiver with it.
 */
package com.xiaomi.jr.guard;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RegisterReceiverClosure extends AroundClosure
{
  public RegisterReceiverClosure( Object[] state )
  {
    super( state );
  }

  public Object run( Object[] args )
  {
    Object[] state = this.state;
    // Slot 2 holds the register flag boxed as an Object, so Conversions.booleanValue unboxes it;
    // slot 3 is the join point.
    GuardManager.doRegisterUserPresentReceiver( ( GuardManager ) state[ 0 ], ( Context ) state[ 1 ], Conversions.booleanValue( state[ 2 ] ), ( JoinPoint ) state[ 3 ] );
    return null;
  }
}
