/*
 * Lets callers supply a map of shared request parameters for a Context.
 */
package com.xiaomi.jr.common;

import android.content.Context;

import java.util.Map;

public interface CommonParamsProvider {
    Map<String, String> getCommonParams(Context context);
}
