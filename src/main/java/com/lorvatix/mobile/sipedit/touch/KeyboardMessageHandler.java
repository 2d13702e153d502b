/*
 * Processes delayed messages for a SipEditText on the looper it is given. WeakHandler passes in
 * the owner object, which is cast back to the field. Message 2 redraws the display as one bullet
 * per input character and moves the cursor to the end. Message 1 makes the cursor visible again.
 */
package com.lorvatix.mobile.sipedit.touch;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import widget.WeakHandler;

final class KeyboardMessageHandler extends WeakHandler {

    KeyboardMessageHandler(SipEditText sipEditText, Looper looper) {
        super(sipEditText, looper);
    }

    @Override
    protected final void onMessage(Message message, @NonNull Object owner) {
        SipEditText sipEditText = (SipEditText) owner;
        // Messages with any other code are ignored.
        switch (message.what) {
            case 2:
                // 将显示的最后输入字符替换为掩码
                sipEditText.setText(SipEditText.repeatString(sipEditText.getInputCount(), "•"));
                sipEditText.setCursorPosition(sipEditText.getInputCount());
                break;
            case 1:
                // 重新显示光标
                sipEditText.setCursorVisible(true);
                break;
            default:
                break;
        }
    }
}
