/*
 * Marks a service-method parameter whose argument NetWorkBuilder sends as the request parameter
 * named value(). Null becomes an empty string, and encoded() selects UTF-8 URL encoding.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * http请求的参数
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    String value();

    boolean encoded() default false;
}
