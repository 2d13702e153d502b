/*
 * Runtime method annotation carrying a required array of strings, which can be read by reflection
 * on the method.
 */
package com.xiaomi.jr.hybrid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于对HybridMethod函数的参数进行标注
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HybridParams {
    String[] value();
}
