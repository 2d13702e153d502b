/*
 * Listener with one callback for each dialog button: cancel and confirm.
 */
package com.norlatix.eid.presenter;

public interface DialogCallback {
    void onCancel();

    void onConfirm();
}
