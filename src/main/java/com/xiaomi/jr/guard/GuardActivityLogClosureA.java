/*
 * AspectJ around-closure that, when run, unpacks its saved state and passes it to
 * GuardActivity.logMessageFour.
 */
package com.xiaomi.jr.guard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GuardActivityLogClosureA extends AroundClosure
{
  public GuardActivityLogClosureA( Object[] state )
  {
    super( state );
  }

  public Object run( Object[] args )
  {
    // The state slots are activity, message, options and join point; run returns null because the
    // log call has no result.
    Object[] state = this.state;
    GuardActivity.logMessageFour( ( GuardActivity ) state[ 0 ], ( String ) state[ 1 ], ( String[] ) state[ 2 ], ( JoinPoint ) state[ 3 ] );
    return null;
  }
}
