/*
 * Contract for showing, hiding and measuring the confirm bar placed above the soft keyboard.
 */
package com.syvonix.lib.applet.input;

import org.jetbrains.annotations.NotNull;

public interface ConfirmBarManager {
    void hide();

    void show(int keyboardHeight);

    int getConfirmBarHeight();

    @NotNull
    TextAreaConfirmBar getConfirmBar();
}
