/*
 * Marks a class at runtime with one required string value that can be read through reflection.
 */
package com.xiaomi.jr.hybrid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HybridFeature注解。标注在类上。
 */

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HybridFeature2 {
    String value();
}
