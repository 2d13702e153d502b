/*
 * Closes both the TkKeyboardManager keyboard and the KeyboardManager keyboard by posting the work
 * to the framework handler, and returns code 1 before the close has run.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * 关闭键盘
 */
public class Message50211 implements IMessageHandler {

    public Message50211() {}

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        // Fetched on the calling thread and captured by the posted Runnable; it may be null, which
        // the Runnable checks.
        final KeyboardManager keyboardManager = KeyboardManager.getInstance();
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The TkKeyboardManager keyboard is closed first and without any condition.
                TkKeyboardManager.builder(context).close();
                if (keyboardManager != null) {
                    keyboardManager.dismiss();
                }
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

}
