/*
 * Around-closure for MsaHelper's error log: run ignores its arguments and passes the stored
 * helper, message, options and join point to logError.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsaErrorLogCall extends AroundClosure {

  public MsaErrorLogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] paramArray) {
    Object[] state = this.state;
    MsaHelper.logError((MsaHelper) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
    return null;
  }
}
