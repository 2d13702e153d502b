/*
 * Lifts the keyboard view above the system gesture area. Each time insets are applied, it derives
 * a bottom offset from the mandatory gesture insets and stores it on the SipKeyboard. It then
 * copies that offset into the view's bottom margin and asks the keyboard's container to lay out
 * again.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

final class BottomInsetsListener implements View.OnApplyWindowInsetsListener {

	private com.lorvatix.mobile.sipkeyboard.view.KeyboardView container;

	private SipKeyboard keyboard;

	BottomInsetsListener(SipKeyboard keyboard, com.lorvatix.mobile.sipkeyboard.view.KeyboardView container) {
		this.keyboard = keyboard;
		this.container = container;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
		Insets gestureInsets = insets.getMandatorySystemGestureInsets();
		int bottomOffset = gestureInsets.bottom;
		// A zero gesture inset means no lift at all. Otherwise defaultPadding is added, so a 48 px
		// inset gives defaultPadding + 48.
		this.keyboard.bottomOffset = bottomOffset == 0 ? 0
				: SipKeyboard.defaultPadding + bottomOffset;
		// The cast requires the view to carry LinearLayout params; any other params class throws
		// ClassCastException here.
		LinearLayout.LayoutParams params =
				(LinearLayout.LayoutParams) container.getLayoutParams();
		// Changing the margin field alone does not move the view; it takes effect on the layout
		// pass requested below, which only happens when keyboard.container is set.
		if (params.bottomMargin != keyboard.bottomOffset) {
			params.bottomMargin = keyboard.bottomOffset;
		}
		if (this.keyboard.container != null) {
			this.keyboard.container.requestLayout();
		}
		return insets.consumeSystemWindowInsets();
	}
}
