package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * http请求的多个参数
 */
@Deprecated
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface MapHeader {
    /**
     * Specifies whether the argument value to the annotated method parameter should
     * be encoded (URL-escaped). Disabled by default.
     */
    boolean encoded() default false;
}
