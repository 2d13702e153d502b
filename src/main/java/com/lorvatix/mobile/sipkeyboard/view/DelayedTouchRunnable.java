/*
 * Posted by KeyboardView to finish a very quick release one frame later, by clearing the pressed
 * key and reporting its release.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.view.MotionEvent;

final class DelayedTouchRunnable implements Runnable {
	private KeyboardView keyboard;
	private MotionEvent event;

	DelayedTouchRunnable(KeyboardView keyboard, MotionEvent event) {
		this.keyboard = keyboard;
		this.event = event;
	}

	@Override
	public final void run() {
		keyboard.clearPressedKey();
	}
}
