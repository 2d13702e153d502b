/*
 * Empty interface that declares no methods.
 */
package com.xiaomi.jr.common.lifecycle;

public interface ForegroundListener {
}
