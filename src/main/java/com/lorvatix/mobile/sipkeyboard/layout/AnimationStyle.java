package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * Animation settings layered on BaseStyle. The fields are plain storage and no values are checked.
 */
public final class AnimationStyle extends BaseStyle {

    private boolean enabled;

    private int fadeDuration;

    private int pauseDuration;

    /**
     * Stored exactly as given. Nothing here reads or updates it.
     */
    private long timestamp;

    public final boolean isEnabled() {
        return enabled;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public final void setFadeDuration(int duration) {
        this.fadeDuration = duration;
    }

    public final void setPauseDuration(int duration) {
        this.pauseDuration = duration;
    }

    public final int getFadeDuration() {
        return fadeDuration;
    }

    public final int getPauseDuration() {
        return pauseDuration;
    }

}
