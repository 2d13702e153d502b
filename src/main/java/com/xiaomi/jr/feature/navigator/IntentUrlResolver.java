/*
 * Contract for turning an Intent into a URL; NavigatorHelper.resolveUrl delegates to it.
 */
package com.xiaomi.jr.feature.navigator;

import android.content.Intent;

public interface IntentUrlResolver {

    String resolve(Intent intent);
}
