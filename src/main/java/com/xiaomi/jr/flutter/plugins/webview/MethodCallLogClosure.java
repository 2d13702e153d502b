/*
 * AroundClosure for the pull-to-refresh log. Its state holds the handler, the message, the options
 * and the join point, in that order, and run forwards them to MethodCallHandlerImpl.logMessage.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MethodCallLogClosure extends AroundClosure {

  public MethodCallLogClosure(Object[] data) {
    super(data);
  }

  @Override
  public Object run(Object[] args) {
    Object[] closureState = this.state;
    MethodCallHandlerImpl
        .logMessage((MethodCallHandlerImpl) closureState[0], (String) closureState[1],
            (String[]) closureState[2], (JoinPoint) closureState[3]);
    return null;
  }
}
