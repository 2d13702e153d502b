/*
 * Consumes every Message sent to the camera handler by returning true, so none reach
 * Handler.handleMessage; posted Runnables bypass it.
 */
package com.syvonix.lib.applet.media;

import android.os.Handler;
import android.os.Message;

final class IgnoreMessageCallback implements Handler.Callback {
    public static final IgnoreMessageCallback INSTANCE = new IgnoreMessageCallback();

    IgnoreMessageCallback() {
    }

    @Override
    public final boolean handleMessage(Message message) {
        int i = message.what;
        return true;
    }
}
