/*
 * Contract for showing progress with a title resource and a flag for whether to display text.
 */
package com.norlatix.common.base;

public interface ProgressHandler {
    public void handleProgress(int titleId, boolean displayText);
}
