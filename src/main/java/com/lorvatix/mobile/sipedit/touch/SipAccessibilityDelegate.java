package com.lorvatix.mobile.sipedit.touch;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.lorvatix.mobile.sipkeyboard.SipKeyboard;

/**
 * Lets text-selection-changed and text-changed accessibility events through only when the owning
 * field's keyboard exists and reports accessibility enabled. Every other event type is passed to
 * the default delegate unchanged. The check happens on each event, so changing the keyboard's
 * setting takes effect on the next event.
 */
final class SipAccessibilityDelegate extends View.AccessibilityDelegate {
    private SipEditText owner;

    SipAccessibilityDelegate(SipEditText that) {
        owner = that;
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        if (eventType == AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
            SipKeyboard keyboard = owner.keyboard;
            if (keyboard != null && keyboard.isAccessibilityEnabled()) {
                super.sendAccessibilityEvent(host, eventType);
            }
        } else {
            super.sendAccessibilityEvent(host, eventType);
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        // This override covers the unchecked path, which the framework uses to deliver
        // text-changed events. The selection check above only covers the sendAccessibilityEvent
        // path.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            SipKeyboard keyboard = owner.keyboard;
            if (keyboard != null && keyboard.isAccessibilityEnabled()) {
                super.sendAccessibilityEventUnchecked(host, event);
            }
        } else {
            super.sendAccessibilityEventUnchecked(host, event);
        }
    }
}
