/*
 * Draws one keyboard key as a custom View. The background is a rectangle filled with the normal or
 * pressed color; on API 21 and later it can have rounded corners. On top of it goes either the
 * label text, placed by the alignment flags, or the icon, scaled down when it is large. onLayout
 * caches the view size that text and icon placement rely on, while the background size comes from
 * the KeyLayoutParams width and height. Pressed-state changes reach drawableStateChanged, which
 * picks the text color from an optional ColorStateList.
 */
package com.android.jalvirex.framework.keyboard2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.jalvirex.framework.util.ScreenUtil;

public class Key extends View {
	/**
	 * Alignment values combine one horizontal bit (LEFT, CENTER_HORIZONTAL, RIGHT) with one
	 * vertical bit (TOP, CENTER_VERTICAL, BOTTOM). setTextLocation matches only those nine pairs,
	 * and any other value leaves the previous text position in place.
	 */
	public static final int TEXT_ALIGN_LEFT = 1;
	public static final int TEXT_ALIGN_CENTER_HORIZONTAL = 1 << 12;
	public static final int TEXT_ALIGN_RIGHT = 1 << 4;
	public static final int TEXT_ALIGN_TOP = 1 << 16;
	public static final int TEXT_ALIGN_CENTER_VERTICAL = 1 << 8;
	public static final int TEXT_ALIGN_BOTTOM = 1 << 20;

	private Context context;
	public Drawable keyIcon;
	private Paint paint;
	private int textAlign;
	private Paint.FontMetrics fm;
	private int viewWidth;
	private int viewHeight;
	private float textCenterX;
	private float textBaselineY;
	/**
	 * Key code read by KeyContentView for shuffling and passed to the click listener. The default
	 * of -10000 falls outside the digit and letter ranges, so such a key is never shuffled.
	 */
	public int codes = -10000;
	public int switchToXmlId;
	public int keyCurrentXmlId;
	public String keyLabel = "";
	public int keyBackgroundColor;
	public int keyPressedBackgroundColor;
	public boolean roundEnable;
	private int textSize;
	private ColorStateList mTextColorList;
	/**
	 * Opaque text color used by default; updateState also uses it as the fallback when the
	 * ColorStateList has no match.
	 */
	private int mCurrTextColor = 0xff030303;
	private boolean oldClickEnable = true;

	public Key(Context context) {
		this(context, null);
	}

	public Key(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Default label size is 20dp, converted to pixels because Paint.setTextSize takes pixels.
		textSize = (int) ScreenUtil.dpToPx(context, 20);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mCurrTextColor);
		// Text is centered both ways unless setTextAlign changes it.
		textAlign = TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL;
	}

	/**
	 * Because the paint's align is CENTER, the x passed to drawText is the text's horizontal
	 * middle, so left alignment puts it at textWidth/2. For vertical centering, with height 100,
	 * ascent -40 and descent 10, the baseline is 50-10+25=65, and the glyph box spans 25..75
	 * around 50. TOP puts the ascent at y=0, and BOTTOM puts the font's bottom at the view's
	 * bottom edge.
	 */
	private void setTextLocation() {
		paint.setTextSize(textSize);
		fm = paint.getFontMetrics();
		float textWidth = paint.measureText(keyLabel);
		float halfViewHeight = viewHeight / 2;
		float baseLine = halfViewHeight - fm.descent + (fm.descent - fm.ascent) / 2;
		switch (textAlign) {
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = textWidth / 2;
			textBaselineY = baseLine;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = baseLine;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = viewWidth / 2.0f;
			textBaselineY = baseLine;
			break;
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_TOP:
			textCenterX = textWidth / 2;
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_TOP:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_TOP:
			textCenterX = viewWidth / 2;
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_BOTTOM:
			textCenterX = textWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_BOTTOM:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_BOTTOM:
			textCenterX = viewWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		}

	}

	/**
	 *
	 * 根据当前按钮状态查找相应 的 textColor 色值
	 */
	private void updateState() {
		// Does nothing if setTextColor(ColorStateList) was never called, because mTextColorList is
		// still null.
		if (mTextColorList == null) {
			return;
		}
		boolean redraw = false;
		int[] states = getDrawableState();
		// When no state in the list matches, the current color is returned, so the color stays
		// unchanged. The view redraws only when the color actually changes.
		int newColor = mTextColorList.getColorForState(states, mCurrTextColor);
		if (newColor != mCurrTextColor) {
			mCurrTextColor = newColor;
			redraw = true;
		}
		if (redraw) {
			invalidate();
		}
	}

	/**
	 *
	 * 按钮状态变化时更新文字颜色
	 */
	@Override
	protected void drawableStateChanged() {

		// Super runs first so that getDrawableState already reflects the new pressed or enabled
		// state.
		super.drawableStateChanged();
		updateState();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setClickEnable(oldClickEnable);
		// The background size comes from the layout params and not from the view's measured size.
		// The cast needs the params to be KeyLayoutParams.
		KeyLayoutParams kl = (KeyLayoutParams) this.getLayoutParams();
		// The pressed color is used only when the key is enabled and pressed; otherwise the normal
		// color fills the background.
		if (this.isEnabled() && this.isPressed()) {
			paint.setColor(keyPressedBackgroundColor);
		} else {
			paint.setColor(keyBackgroundColor);
		}
		if (roundEnable) {
			// The float-coordinate drawRoundRect needs API 21, so older devices get square
			// corners. The corner radius is 10 pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				canvas.drawRoundRect(0, 0, kl.width, kl.height, 10, 10, paint);
			} else {
				canvas.drawRect(0, 0, kl.width, kl.height, paint);
			}

		} else {
			canvas.drawRect(0, 0, kl.width, kl.height, paint);
		}

		// A non-empty label takes priority, and the icon is drawn only when there is no label. The
		// paint is switched back to the text color here because it still holds the background
		// color.
		if (!TextUtils.isEmpty(keyLabel)) {
			setTextLocation();
			paint.setColor(mCurrTextColor);
			canvas.drawText(keyLabel, textCenterX, textBaselineY, paint);
		} else if (keyIcon != null) {
			int iconWidth = keyIcon.getIntrinsicWidth();
			int iconHeight = keyIcon.getIntrinsicHeight();
			// An icon larger than 3/4 of the view in either dimension is resized so that its
			// limiting side takes 55% of the view, keeping its aspect ratio. For a 200x100 view
			// (ratio 2) and a 180x60 icon (ratio 3), the width is limiting, giving 110x36 placed
			// at left 45, top 32.
			if (iconWidth > viewWidth * 3 / 4 || iconHeight > viewHeight * 3 / 4) {
				float k = (float) keyIcon.getIntrinsicWidth() / keyIcon.getIntrinsicHeight();
				float k2 = (float) viewWidth / viewHeight;
				if (k > k2) {
					iconWidth = (int) (viewWidth * 0.55f);
					iconHeight = (int) (iconWidth / k);
				} else {
					iconHeight = (int) (viewHeight * 0.55f);
					iconWidth = (int) (iconHeight * k);
				}
			}
			int iconLeft = (viewWidth - iconWidth) / 2;
			int iconTop = (viewHeight - iconHeight) / 2;
			// The icon is drawn at 0,0 inside a translated canvas, and the translation is then
			// undone so the canvas origin is restored.
			canvas.translate(iconLeft, iconTop);
			keyIcon.setBounds(0, 0, iconWidth, iconHeight);
			keyIcon.draw(canvas);
			canvas.translate(-iconLeft, -iconTop);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Caches the size used for text and icon placement. Until the first layout these values
		// are 0.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setKeyIcon(int resourceId) {
		// Loads the drawable from resources. It only shows while keyLabel is empty.
		this.keyIcon = context.getResources().getDrawable(resourceId);
		invalidate();
	}

	public void setClickEnable(boolean boo) {
		oldClickEnable = boo;
		this.setClickable(!boo);
	}

	/**
	 * Does the same as setText.
	 */
	public void setLabel(String keyLabel) {
		this.keyLabel = keyLabel;
		invalidate();
	}

	public void setText(String keyLabel) {
		this.keyLabel = keyLabel;
		invalidate();
	}

	/**
	 *
	 * 设置文本的对齐方式，如居中、居上，居下
	 */
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
		invalidate();
	}

	/**
	 *
	 * 设置文本是否加粗
	 */
	public void setTextBold(boolean isBold) {
		paint.setFakeBoldText(isBold);
		invalidate();
	}

	/**
	 *
	 * 设置文字颜色
	 *
	 * @param colorStateList 各状态的文字颜色，为null时使用当前颜色
	 */
	public void setTextColor(ColorStateList colorStateList) {
		if (colorStateList == null) {
			mTextColorList = new ColorStateList(new int[][] {}, new int[] { mCurrTextColor });
		} else {
			mTextColorList = colorStateList;
		}
		// The new list is not applied right away. The text color changes only at the next drawable
		// state change, through updateState.
		invalidate();
	}

	public void setTextColor(int color) {
		// Sets the color directly. A ColorStateList that is already set can override it at the
		// next state change.
		mCurrTextColor = color;
		invalidate();
	}

	/**
	 *
	 * 设置文字大小
	 *
	 * @param textSize 文字大小，小于等于0时忽略
	 */
	public void setTextSize(int textSize) {
		// Sizes of 0 or less keep the previous size, but the view still redraws.
		if (textSize > 0) {
			this.textSize = textSize;
		}
		invalidate();
	}

	@Override
	public String toString() {
		return "Key{" + "keyCurrentXmlId=" + keyCurrentXmlId + ", codes=" + codes + ", keyLabel='" + keyLabel + '\''
				+ ", viewWidth=" + viewWidth + ", viewHeight=" + viewHeight + '}';
	}
}
