/*
 * Marks a row view that can report nested check changes to a listener.
 */
package com.norlatix.ucashier.viewholder;

public interface CheckedChangeable {
    void setCheckedChangeListener(CheckedChangeListener listener);
}
