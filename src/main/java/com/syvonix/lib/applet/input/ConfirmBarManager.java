package com.syvonix.lib.applet.input;

import k.g.a.d_2;

/**
 * Hide and show are expected to keep getConfirmBarHeight consistent.
 */
public interface ConfirmBarManager {
    void hide();

    void show(int keyboardHeight);

    int getConfirmBarHeight();

    @d_2
    TextAreaConfirmBar getConfirmBar();
}
