package com.xiaomi.jr.common.opt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AvoidANR is designed for executing the annotated method with a timeout to avoid ANR (Application Not Responding).
 * <p>
 * Annotated methods should be thread-safe, because a call may still run in the thread pool after the
 * specified timeout has passed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface AvoidANR {
    /**
     * Specify the time out value in milliseconds.
     */
    int timeout() default AnrTimeouts.DEFAULT_WAIT;
}
