/*
 * AspectJ around-advice closure whose run forwards its constructor state to
 * TitleHelper.aroundBody2 and returns that call's boolean result.
 */
package com.xiaomi.jr.ui;

import android.content.Context;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AjcClosure3 extends AroundClosure {
    public AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] params = this.state;
        // run must return Object, so the boolean is boxed by Conversions.booleanObject, while slot
        // 1 holds a boxed int unwrapped by Conversions.intValue.
        return Conversions.booleanObject(TitleHelper.aroundBody2((Context) params[0],
                Conversions.intValue(params[1]), (JoinPoint) params[2]));
    }
}
