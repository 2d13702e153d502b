/*
 * Single-method callback that hands a value, such as a Fragment, to deferred payment code.
 */
package com.norlatix.channel;

public interface Function<Parameter> {
    void call(Parameter parameter);
}
