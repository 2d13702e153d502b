/*
 * Extends BaseStyle with a fixed-position flag, a current and an original label index, and a label
 * hash, each read and written only through its own getter and setter pair.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * A typed key's label settings layered on BaseStyle. The fields are plain storage and no values
 * are checked.
 */
public final class AnimationStyle extends BaseStyle {

    private boolean positionFixed;

    private int labelIndex;

    /**
     * Kept apart from labelIndex: setLabelIndex never touches it, so it keeps its last set value
     * even after the current label index changes.
     */
    private int originalLabelIndex;

    private long labelHash;

    public final boolean isPositionFixed() {
        return positionFixed;
    }

    public final long getLabelHash() {
        return labelHash;
    }

    public final void setLabelHash(long labelHash) {
        this.labelHash = labelHash;
    }

    public final void setPositionFixed(boolean positionFixed) {
        this.positionFixed = positionFixed;
    }

    public final void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public final void setOriginalLabelIndex(int originalLabelIndex) {
        this.originalLabelIndex = originalLabelIndex;
    }

    public final int getLabelIndex() {
        return labelIndex;
    }

    public final int getOriginalLabelIndex() {
        return originalLabelIndex;
    }

}
