package com.xiaomi.jr.guard;

import android.content.Context;

import k.b.b.JoinPoint;
import k.b.c.b.AroundClosure;
import k.b.c.b.Conversions;

/**
 * Carries state for the around advice on doRegisterUserPresentReceiver. The state holds the
 * manager, the context, the boxed register flag and the join point.
 */
public class RegisterReceiverClosure extends AroundClosure
{
  public RegisterReceiverClosure( Object[] state )
  {
    super( state );
  }

  public Object run( Object[] args )
  {
    Object[] state = this.state;
    GuardManager.doRegisterUserPresentReceiver( ( GuardManager ) state[ 0 ], ( Context ) state[ 1 ], Conversions.booleanValue( state[ 2 ] ), ( JoinPoint ) state[ 3 ] );
    return null;
  }
}
