/*
 * AroundClosure for WeiXin's response log. Its state holds the message, the options and the join
 * point, in that order, and run hands them to WeiXin.logMessage.
 */
package com.xiaomi.jr.feature.weixin;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WeiXinLogClosure extends AroundClosure {

  public WeiXinLogClosure(Object[] data) {
    super(data);
  }

  @Override
  public Object run(Object[] args) {
    Object[] closureState = this.state;
    WeiXin
        .logMessage((String) closureState[0], (String[]) closureState[1], (JoinPoint) closureState[2]);
    return null;
  }
}
