/*
 * Marks a service-method parameter whose argument NetWorkBuilder sends as the header named
 * value(). A null argument adds no header, and encoded() selects UTF-8 URL encoding.
 */
package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求的header参数
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
    String value();
    boolean encoded() default false;
}
