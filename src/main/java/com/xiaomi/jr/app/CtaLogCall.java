/*
 * Around-closure for AppCtaManager's log call: run ignores its arguments and passes the stored
 * message, options and join point to logInfo.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CtaLogCall extends AroundClosure {

  public CtaLogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] paramArray) {
    Object[] state = this.state;
    AppCtaManager.logInfo((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
    return null;
  }
}
