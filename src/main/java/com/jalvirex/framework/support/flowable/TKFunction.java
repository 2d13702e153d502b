/*
 * Mapping step for TKFlowable.flatMap; if it returns a TKFlowable, that flowable's subscribe
 * operators run inline.
 */
package com.jalvirex.framework.support.flowable;

public interface TKFunction<T, R> {
    R apply(T t);
}
