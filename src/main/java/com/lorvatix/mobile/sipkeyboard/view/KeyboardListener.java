/*
 * Callbacks through which KeyboardView reports a key being pressed, slid onto from another key,
 * released, cancelled and repeated.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import com.lorvatix.mobile.sipkeyboard.layout.BaseStyle;

public interface KeyboardListener {
	void onKeyPressed(BaseStyle key);

	void onKeyMoved(BaseStyle fromKey, BaseStyle toKey);

	void onKeyReleased(BaseStyle key);

	void onKeyCancelled(BaseStyle key);

	void onKeyRepeat(BaseStyle key);
}
