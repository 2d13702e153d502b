/*
 * Repeats the held key. Each message 111 reports activeKey to the listener and reschedules itself
 * after the system key-repeat delay. The chain stops when there is no listener or when
 * KeyboardView removes the message.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.os.Message;

import androidx.annotation.NonNull;
import widget.WeakHandler;

final class KeyRepeatHandler extends WeakHandler {

	KeyRepeatHandler(KeyboardView keyboard) {
		super(keyboard);
	}

	@Override
	protected final void onMessage(Message msg, @NonNull Object object) {
		KeyboardView keyboard = (KeyboardView) object;
		if (msg.what == 111) {
			if (keyboard.listener != null) {
				keyboard.listener.onKeyRepeat(keyboard.activeKey);
				sendEmptyMessageDelayed( 111,
						KeyboardView.keyRepeatDelay);
			}
		}
	}
}
