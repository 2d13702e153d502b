/*
 * Callback pair for a dialog's confirm and cancel actions.
 */
package com.norlatix.facelive.ui2;

public interface DialogListener {
    void onConfirm();
    void onCancel();
}
