/*
 * AspectJ around-closure whose run ignores its arguments and sends the stored activity, message,
 * options and join point to BaseEntryActivity.logDebug.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BaseEntryLogCall extends AroundClosure {

  public BaseEntryLogCall(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] paramArray) {
    Object[] state = this.state;
    BaseEntryActivity.logDebug((BaseEntryActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
    return null;
  }
}
