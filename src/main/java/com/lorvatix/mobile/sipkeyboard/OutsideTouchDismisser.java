/*
 * Hides the keyboard when a touch lands outside its window, above the keyboard container and
 * outside the vertical band that the listener's getKeyPositions reports. On each event it reads
 * the keyboard's container, listener, config and shown state, and it never consumes the touch.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchDismisser implements View.OnTouchListener {

	private SipKeyboard keyboard;

	OutsideTouchDismisser(SipKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			float y = event.getRawY();
			int[] location = new int[2];
			this.keyboard.container.getLocationOnScreen(location);
			// Zero-filled fallback when no listener is set: the band's top and height are 0, so
			// any positive y above the container hides.
			int[] keyPosition = new int[4];
			if (this.keyboard.listener != null) {
				keyPosition = this.keyboard.listener.getKeyPositions();
			}
			if (this.keyboard.config.isBottomPadded() && this.keyboard.shown) {
				// Hide when touched above the keyboard and outside the input field
				if (y < location[1]) {
					// Index 1 is the band's top and index 3 its height. With top 400 and height
					// 120, y 300 hides and y 450 keeps the keyboard.
					if (y < keyPosition[1] || y > keyPosition[1] + keyPosition[3]) {
						this.keyboard.hide();
					}
				}
			}
		}
		return false;
	}
}
