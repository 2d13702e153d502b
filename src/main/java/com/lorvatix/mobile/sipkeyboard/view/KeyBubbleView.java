/*
 * Draws the bubble for a key. bind turns the key's bubble type into a left, right or centre
 * drawable, scales it from a 31.5 by 42 reference size to the key, and stores the text and key.
 * onDraw then paints that drawable and the text at the key's scaled bubble padding. bind has to
 * succeed before text can be drawn, because onDraw reads the stored key's colour, typeface and
 * font size.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.images.KeyboardImages;
import com.lorvatix.mobile.sipkeyboard.layout.BaseStyle;
import widget.TextHeightMeasurer;

public final class KeyBubbleView extends View {
	private int bubbleWidth;
	private int bubbleHeight;
	private String text;
	private Drawable bubbleDrawable;

	private double scaleX;
	private double scaleY;
	private BaseStyle key;

	/**
	 * The attrs argument is ignored and null is passed on. From API 29, force dark is turned off
	 * so the system does not recolour the themed bubble.
	 */
	private KeyBubbleView(Context context, AttributeSet attrs) {
		super(context, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setForceDarkAllowed(false);
		}
	}

	/**
	 * Returns {alpha, red, green, blue}, each 0 to 255. The unsigned shift keeps alpha
	 * non-negative, so 0x80FF0000 gives {128, 255, 0, 0}.
	 */
	private static int[] splitArgb(final int argb) {
		return new int[] { argb >>> 24, argb >> 16 & 0xFF, argb >> 8 & 0xFF,
				argb & 0xFF };
	}

	public KeyBubbleView(Context context) {
		this(context, null);
	}

	public final int getBubbleWidth() {
		return bubbleWidth;
	}

	public final int getBubbleHeight() {
		return bubbleHeight;
	}

	public final void bind(BaseStyle k, String text, KeyboardTheme theme) {
		String drawableName = null;
		// getBubbleType is used as a 1-based index into the side map. A value of 0 or one past the
		// table size throws ArrayIndexOutOfBoundsException. An unmapped slot holds 0, which leaves
		// drawableName null.
		switch (BubbleSideMap.bubbleSideOrdinals[k.getBubbleType() - 1]) {
		case 1:
			drawableName = "bubble_left";
			break;
		case 2:
			drawableName = "bubble_right";
			break;
		case 3:
			drawableName = "bubble_center";
			break;
		default:
			break;
		}
		// Scales are relative to a 31.5 by 42 reference key. A key 63 wide and 84 high gives
		// scaleX 2 and scaleY 2, and both the drawable and the text position use these scales.
		scaleX = (double) k.getWidth() / 31.5;
		scaleY = (double) k.getHeight() / 42;
		Drawable drawable = KeyboardImages.getDrawable(getContext(),
				drawableName, scaleX, scaleY, theme);
		// When no drawable loads, the view keeps its previous drawable, size, text and key, and is
		// not invalidated.
		if (drawable == null) {
			return;
		}
		this.bubbleWidth = drawable.getBounds().width();
		this.bubbleHeight = drawable.getBounds().height();
		this.bubbleDrawable = drawable;
		this.text = text;
		this.key = k;

		// invalidate must be called on the UI thread, so calls from any other thread go through
		// postInvalidate.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}

	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bubbleDrawable != null) {
			bubbleDrawable.draw(canvas);
		}

		if (text != null) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(key.getNormalTextColor());
			// Both arrays come from the key's normal text colour, so integer division gives 1 for
			// each non-zero channel and 0 where a channel is 0. For 0xFF00FF00 that scales red 0,
			// green 1, blue 0 and alpha 1.
			int[] componentsPressed = splitArgb(key.getNormalTextColor());
			int[] componentsNormal = splitArgb(paint.getColor());
			ColorMatrix matrix = new ColorMatrix();
			matrix.setScale(
					componentsNormal[1] == 0 ? 0 : componentsPressed[1]
							/ componentsNormal[1],
					componentsNormal[2] == 0 ? 0 : componentsPressed[2]
							/ componentsNormal[2],
					componentsNormal[3] == 0 ? 0 : componentsPressed[3]
							/ componentsNormal[3],
					componentsNormal[0] == 0 ? 0 : componentsPressed[0]
							/ componentsNormal[0]);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			paint.setTypeface(key.getLabelTypeface());
			// The bubble font size is truncated to a whole number before it is applied.
			paint.setTextSize((int) key.getBubbleFontSize());

			float textHeight = TextHeightMeasurer.getTextHeight(paint, text);
			// getBubblePaddingLeft and getBubblePaddingTop are treated as coordinates in the reference
			// size, then scaled. Adding half the text height centres the text vertically on that
			// point.
			final float textX = (float) (scaleX * key.getBubblePaddingLeft());
			final float textY = (float) (scaleY * key.getBubblePaddingTop())
					+ textHeight / 2.0f;
			canvas.drawText(text, textX, textY, paint);
		}
	}
}
