/*
 * Around-closure for MsaHelper's debug log: run ignores its arguments and passes the stored
 * helper, message, options and join point to logDebug.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsaDebugLogCall extends AroundClosure {

  public MsaDebugLogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] paramArray) {
    Object[] state = this.state;
    MsaHelper.logDebug((MsaHelper) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
    return null;
  }
}
