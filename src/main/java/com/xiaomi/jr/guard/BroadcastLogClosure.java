/*
 * AspectJ around-closure that, when run, unpacks its saved state and passes it to
 * UserPresentReceiver.logMessageTwo.
 */
package com.xiaomi.jr.guard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BroadcastLogClosure extends AroundClosure
{
  public BroadcastLogClosure( Object[] state )
  {
    super( state );
  }

  public Object run( Object[] args )
  {
    // The state slots are receiver, message, options and join point; run returns null because the
    // log call has no result.
    Object[] state = this.state;
    UserPresentReceiver.logMessageTwo( ( UserPresentReceiver ) state[ 0 ], ( String ) state[ 1 ], ( String[] ) state[ 2 ], ( JoinPoint ) state[ 3 ] );
    return null;
  }
}
