/*
 * Receives a decoratable component through its single decorate callback.
 */
package com.norlatix.common.base;

public interface Decorator {
    void decorate(Decoratable decoratable);
}
