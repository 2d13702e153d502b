/*
 * Reports whether accessibility is on together with touch exploration, the mode a screen reader
 * such as TalkBack uses; a missing AccessibilityManager counts as off.
 */
package com.norlatix.wallet.component.keyboard;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {
    private AccessibilityUtils() {}

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager == null) {
            return false;
        }

        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }
}
