/*
 * AroundClosure for FlutterWebManager's error log. Its state holds the message, the options and
 * the join point, in that order, and run passes them to FlutterWebManager.logMessage.
 */
package com.xiaomi.jr.flutter.plugins.webview;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlutterWebLogClosure extends AroundClosure {

  public FlutterWebLogClosure(Object[] data) {
    super(data);
  }

  @Override
  public Object run(Object[] args) {
    Object[] closureState = this.state;
    FlutterWebManager
        .logMessage((String) closureState[0], (String[]) closureState[1], (JoinPoint) closureState[2]);
    return null;
  }
}
