package com.xiaomi.jr.common.utils;

import android.content.ContentResolver;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs the original call of an around advice with the captured state.
 */
public class ContentResolverCall extends AroundClosure {

    public ContentResolverCall(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        // Three slots: index 0 the ContentResolver, index 1 the setting name, index 2 the join
        // point.
        return DeviceInfoUtils.getSettingsValue((ContentResolver) state[0], (String) state[1], (JoinPoint) state[2]);
    }
}
