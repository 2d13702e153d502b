/*
 * Callback for a share outcome, given the provider name from ShareType.toString and a result code.
 */
package com.miui.share;

public interface OnShareResultListener {
    public void onShareResult(String className, int result);
}
