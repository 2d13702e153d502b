package com.lorvatix.mobile.sipedit.touch;

/**
 * Process-wide switch of the secure fields; a grid field turns it off (GridEditTextBase).
 */
final class SipEditConfig {

    private static final SipEditConfig INSTANCE = new SipEditConfig();

    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    private volatile boolean enabled = true;

    static SipEditConfig getInstance() {
        return INSTANCE;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
