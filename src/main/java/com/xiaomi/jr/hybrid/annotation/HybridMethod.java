/*
 * Runtime method annotation giving an execution mode, SYNC unless set, and a parameter class that
 * defaults to Object when not given.
 */
package com.xiaomi.jr.hybrid.annotation;

import com.xiaomi.jr.hybrid.HybridMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HybridMethod注解。标注在方法上，指定执行模式和参数类型。
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HybridMethod {
    HybridMode.Mode mode() default HybridMode.Mode.SYNC;
    Class<?> paramClazz() default Object.class;
}
