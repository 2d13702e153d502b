/*
 * Callback that reports a two-level choice as an outer and an inner index.
 */
package com.norlatix.ucashier.viewholder;

public interface CheckedChangeListener {
    void onCheckedChanged(int outerPosition, int innerPosition);
}
