package com.jalvirex.android.rxandmvplib.rxnetwork.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * http请求的MapParam参数,不建议使用
 */
@Deprecated
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface MapParam {
    /**
     * Specifies whether the argument value to the annotated method parameter should
     * be encoded (URL-escaped). Disabled by default.
     */
    boolean encoded() default false;
}
