/*
 * Marker annotation for methods, with no members, retained at runtime so it can be read
 * reflectively.
 */
package com.xiaomi.jr.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SkipAutoLog {
}
