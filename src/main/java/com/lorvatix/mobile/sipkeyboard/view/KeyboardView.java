/*
 * Renders pages of KeyLayout keys and tracks one active key from touch input. setPages installs
 * the pages and shows the first one; selectPage and selectFirstPage switch pages after resetting
 * the target page's dirty state. Each draw paints only the page's dirty keys, layered as shadow,
 * border, fill and content under a per-key clip, and fills the background only on a complete
 * redraw. Software drawing goes through a cached bitmap and clears the dirty list afterwards. A
 * REPEAT key arms KeyRepeatHandler after the long-press timeout, and with touch exploration on,
 * hover events are rewritten as touches.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lorvatix.mobile.sipedit.EditUtils;
import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;
import com.lorvatix.mobile.sipkeyboard.images.KeyboardImages;
import com.lorvatix.mobile.sipkeyboard.layout.AnimationStyle;
import com.lorvatix.mobile.sipkeyboard.layout.BaseStyle;
import com.lorvatix.mobile.sipkeyboard.layout.InputConfig;
import com.lorvatix.mobile.sipkeyboard.layout.KeyButtonStyle;
import com.lorvatix.mobile.sipkeyboard.layout.KeyLayout;
import com.lorvatix.mobile.sipkeyboard.layout.Theme;
import widget.TextHeightMeasurer;

/**
 * Draws the current keyboard page and turns touches into listener callbacks. When rendering in
 * software, it redraws only dirty keys into a cached bitmap.
 */
public final class KeyboardView extends View {
	/**
	 * This Paint is shared by every draw helper. Each helper sets its own style and colour before
	 * drawing, and drawLabel removes its colour filter when it finishes.
	 */
	private Paint paint;
	/**
	 * The label colour that colorFilter was built for. It is null until the first label is drawn.
	 */
	private Integer lastColor = null;
	private ColorMatrixColorFilter colorFilter;

	private KeyboardTheme theme = KeyboardTheme.LIGHT;
	private KeyLayout currentPage;
	private KeyLayout[] pages;

	KeyboardListener listener;
	private boolean touchEnabled = true;


	/**
	 * The key that was active before the most recent slide. It is cleared on release and on
	 * cancel.
	 */
	private BaseStyle lastKey;
	/**
	 * Package-private because KeyboardHandler reads it. It is null while no key is held, and a new
	 * press is accepted only while it is null.
	 */
	BaseStyle activeKey;

	/**
	 * Offscreen bitmap used only when drawing in software. It matches the view size, is recreated
	 * when that size changes, and is recycled on detach.
	 */
	private Bitmap buffer;
	private Canvas bufferCanvas = new Canvas();
	/**
	 * Scratch rectangle shared by the draw helpers. Each helper sets all four sides before using
	 * it.
	 */
	private RectF rect = new RectF();
	/**
	 * Restarted on each down event and read on release to detect a release that comes within 16
	 * units of the press.
	 */
	private final EditUtils frameTimer = new EditUtils();

	/**
	 * Delay before a REPEAT key sends its first repeat.
	 */
	private static final int longPressTimeout = ViewConfiguration
			.getLongPressTimeout();
	/**
	 * Interval between repeats. KeyRepeatHandler reads it when it reschedules.
	 */
	static final int keyRepeatDelay = ViewConfiguration.getKeyRepeatDelay();

	private KeyRepeatHandler repeatHandler;

	private final AccessibilityManager accessibilityManager;

	/**
	 * The theme argument replaces the LIGHT default, and the accessibility manager is looked up
	 * once here.
	 */
	public KeyboardView(Context context, KeyboardTheme theme) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setForceDarkAllowed(false);
		}

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		repeatHandler = new KeyRepeatHandler(this);
		this.theme = theme;
		accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	private void drawFrame(Canvas canvas) {
		// The page background is painted only when a full redraw is due. A partial redraw repaints
		// just the dirty keys.
		if (currentPage.isComplete()) {
			drawPageBackground(canvas);
		}

		drawKeys(canvas);
	}

	/**
	 * If the key has a default image name, that name is drawn as text through drawLabel and no
	 * drawable is loaded.
	 */
	private void drawIconKey(Canvas canvas, KeyButtonStyle key) {
		final String defaultIcon = key.getDefaultImage();
		if (defaultIcon != null) {
			drawLabel(canvas, key, defaultIcon);
			return;
		}

		// The default theme uses the normal image, and any other theme uses the highlight image.
		String iconName = (key.getTheme() == Theme.THEME_DEFAULT) ? key
				.getNormalImage() : key.getHighlightImage();
		// One scale from a 42-high reference keeps the icon's aspect ratio, so a key 84 high gives
		// a scale of 2 on both axes.
		double scale = (double) key.getHeight() / 42.0;
		Drawable drawable = KeyboardImages.getDrawable(getContext(), iconName, scale, scale, theme);
		int w = drawable.getBounds().width();
		int h = drawable.getBounds().height();
		// This centres the icon in the key: a key at left 10 and width 60 with an icon 40 wide
		// gives dx = 10 + 10 = 20.
		float dx = (float) (key.getLeft() + (key.getWidth() - w) / 2.0);
		float dy = (float) (key.getTop() + (key.getHeight() - h) / 2.0);
		canvas.translate(dx, dy);
		drawable.draw(canvas);
		// Undoing the translation keeps the next key in drawKeys from being offset.
		canvas.translate(-dx, -dy);
	}

	/**
	 * The label text comes from the current page, not from the key.
	 */
	private void drawCompositeKey(Canvas canvas, AnimationStyle key) {
		final String text = currentPage.labelOf(key);
		drawLabel(canvas, key, text);
	}

	private void clipToKey(Canvas canvas, BaseStyle key) {
		if (currentPage == null || key == null) {
			return;
		}

		// The margin is the border width plus the absolute shadow offset. It keeps the border and
		// the offset pressed fill inside the clip.
		int w = (int) key.getBorderWidth()
				+ Math.abs((int) key.getShadowOffset()[0]);
		int h = (int) key.getBorderWidth()
				+ Math.abs((int) key.getShadowOffset()[1]);
		// Worked example: left 10, width 50, border 2 and shadow x 3 give w = 5, so the clip runs
		// from 5 to 70.
		rect.left = (float) key.getLeft() - w;
		rect.top = (float) key.getTop() - h;
		rect.right = (float) (key.getLeft() + key.getWidth() + (w << 1));
		rect.bottom = (float) (key.getTop() + key.getHeight() + (h << 1));
		canvas.clipRect(rect);
	}

	/**
	 * The key's theme selects the text colour: the default theme uses the normal colour, and any
	 * other theme uses the pressed colour.
	 */
	private void drawLabel(Canvas canvas, BaseStyle key, String text) {
		if (text == null) {
			return;
		}

		int color;
		if (key.getTheme() == Theme.THEME_DEFAULT) {
			color = key.getNormalTextColor();
		} else {
			color = key.getPressedTextColor();
		}
		paint.setColor(color);
		Paint p = paint;

		// The color filter is only rebuilt when the label color changes
		if (lastColor == null || lastColor.intValue() != color) {
			lastColor = color;
			// The paint colour has just been set to color, so both arrays match. Each non-zero
			// channel scales by 1 and each zero channel scales by 0; for example, 0x80FFFFFF keeps
			// all four channels at 1.
			int[] componentsPressed = splitArgb(color);
			int[] componentsNormal = splitArgb(p.getColor());
			ColorMatrix matrix = new ColorMatrix();
			float red = componentsNormal[1] == 0 ? 0
					: (float) componentsPressed[1] / componentsNormal[1];
			float green = componentsNormal[2] == 0 ? 0
					: (float) componentsPressed[2] / componentsNormal[2];
			float blue = componentsNormal[3] == 0 ? 0
					: (float) componentsPressed[3] / componentsNormal[3];
			float alpha = componentsNormal[0] == 0 ? 0
					: (float) componentsPressed[0] / componentsNormal[0];
			matrix.setScale(red, green, blue, alpha);
			colorFilter = new ColorMatrixColorFilter(matrix);
		}
		p.setColorFilter(colorFilter);

		p.setTypeface(key.getTypeface());
		p.setTextSize((float) key.getFontSize());
		p.setTextAlign(Paint.Align.CENTER);

		float textHeight = TextHeightMeasurer.getTextHeight(p, text);
		// The baseline is the key's vertical centre plus half the text height. With top 0, height
		// 40 and text height 12, the baseline is at 26.
		final double textY = key.getTop()
				+ key.getHeight() / 2.0 + (double) textHeight / 2.0;
		// With CENTER alignment, x is the key's horizontal midpoint.
		final double textX = key.getLeft()
				+ key.getWidth() / 2.0;

		canvas.drawText(text, (float) textX, (float) textY, p);
		// The filter is cleared because the same paint is then used by the shadow, border and fill
		// helpers.
		p.setColorFilter(null);
	}

	/**
	 * drawColor fills the whole current clip, so drawFrame calls this before any key clip is
	 * applied.
	 */
	private void drawPageBackground(Canvas canvas) {
		if (currentPage != null) {
			canvas.drawColor(currentPage.getBackgroundColor());
		}
	}

	/**
	 * Fills the shadow colour in a rounded rectangle shifted by the shadow offset and grown by the
	 * border width on every side. For left 10, width 50, offset x 2 and border 1, it spans 11 to
	 * 63. It does nothing unless the offset is an (x, y) pair.
	 */
	private void drawPressedKey(Canvas canvas, BaseStyle key) {
		if (key == null) {
			return;
		}

		if (key.getShadowOffset() == null
				|| key.getShadowOffset().length != 2) {
			return;
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(key.getShadowColor());
		rect.left = (float) (key.getLeft()
				+ key.getShadowOffset()[0] - key.getBorderWidth());
		rect.right = (float) (key.getLeft() + key.getWidth()
				+ key.getShadowOffset()[0] + key.getBorderWidth());
		rect.top = (float) (key.getTop()
				+ key.getShadowOffset()[1] - key.getBorderWidth());
		rect.bottom = (float) (key.getTop() + key.getHeight()
				+ key.getShadowOffset()[1] + key.getBorderWidth());
		canvas.drawRoundRect(rect, (float) key.getCornerRadius(),
				(float) key.getCornerRadius(), paint);
	}

	/**
	 * Splits a colour into {alpha, red, green, blue}, so 0xFF102030 gives {255, 16, 32, 48}.
	 */
	private static int[] splitArgb(final int argb) {
		return new int[] { argb >>> 24, argb >> 16 & 0xFF, argb >> 8 & 0xFF,
				argb & 0xFF };
	}

	/**
	 * Iterates the dirty keys without clearing them; the software path in onDraw clears the list
	 * after copying the bitmap.
	 */
	private void drawKeys(Canvas canvas) {
		KeyLayout dirty = currentPage;

		if (dirty != null) {
			for (BaseStyle key : dirty.getDirtyKeys()) {

				// save and restore keep one key's clip from limiting the next key.
				canvas.save();
				clipToKey(canvas, key);

				// Order matters because each layer covers the one before: shadow, then border,
				// then fill, then label or icon.
				drawPressedKey(canvas, key);
				drawKeyBorder(canvas, key);
				drawKeyBackground(canvas, key);
				drawKeyContent(canvas, key);

				canvas.restore();
			}
		}
	}

	/**
	 * A stroke is centred on its path, so growing the rectangle by half the border width puts the
	 * stroke's inner edge on the key outline. A border of 4 grows the rectangle by 2 on each side
	 * and covers 4 pixels outward.
	 */
	private void drawKeyBorder(Canvas canvas, BaseStyle key) {

		if (key == null) {
			return;
		}
		rect.left = (float) (key.getLeft() - key.getBorderWidth() * 0.5);
		rect.right = (float) (key.getLeft() + key.getWidth() + key.getBorderWidth() * 0.5);
		rect.top = (float) (key.getTop()  - key.getBorderWidth() * 0.5);
		rect.bottom = (float) (key.getTop()  + key.getHeight() + key.getBorderWidth() * 0.5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(key.getBorderColor());
		paint.setStrokeWidth((float) key.getBorderWidth());
		canvas.drawRoundRect(rect, (float) key.getCornerRadius(),
				(float) key.getCornerRadius(), paint);
	}

	/**
	 * Fills exactly the key bounds. The default theme uses the normal background colour, and any
	 * other theme uses the pressed colour.
	 */
	private void drawKeyBackground(Canvas canvas, BaseStyle key) {
		if (key == null) {
			return;
		}

		rect.left = (float) key.getLeft();
		rect.right = (float) (key.getLeft() + key.getWidth());
		rect.top = (float) key.getTop() ;
		rect.bottom = (float) (key.getTop()  + key.getHeight());
		paint.setStyle(Paint.Style.FILL);
		if (key.getTheme() == Theme.THEME_DEFAULT) {
			paint.setColor(key.getNormalBackgroundColor());
		} else {
			paint.setColor(key.getPressedBackgroundColor());
		}

		canvas.drawRoundRect(rect, (float) key.getCornerRadius(),
				(float) key.getCornerRadius(), paint);
	}

	/**
	 * Each dirty key must be an AnimationStyle or a KeyButtonStyle; any other BaseStyle throws
	 * ClassCastException at the cast.
	 */
	private void drawKeyContent(Canvas canvas, BaseStyle key) {
		if (key instanceof AnimationStyle) {
			drawCompositeKey(canvas, (AnimationStyle) key);
		} else {
			drawIconKey(canvas, (KeyButtonStyle) key);
		}
	}

	/**
	 * The bitmap is detached from bufferCanvas before it is recycled. Detaching with
	 * setBitmap(null) needs API 14.
	 */
	private void releaseBitmap() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			bufferCanvas.setBitmap(null);
		}
		bufferCanvas.setMatrix(null);
		if (buffer != null) {
			buffer.recycle();
			buffer = null;
		}
	}

	/**
	 * Stops any pending repeat, reports release of the active key, and clears both key fields. A
	 * slow release in onTouchEvent calls this directly, while a quick release reaches it through
	 * DelayedTouchRunnable.
	 */
	void clearPressedKey() {
		repeatHandler.removeMessages(111);
		if (listener != null && activeKey != null) {
			listener.onKeyReleased(activeKey);
		}
		lastKey = null;
		activeKey = null;
	}

	public final void requestRedraw() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * The keyboardId parameter is matched against each page's getKeyboardId. The method does nothing
	 * if that page is already current or no page matches.
	 */
	public final void selectPage(int keyboardId) {
		if (pages == null || currentPage == null) {
			return;
		}

		if (currentPage.getKeyboardId() == keyboardId) {
			return;
		}

		for (int i = 0; i < pages.length; i++) {
			if (pages[i].getKeyboardId() == keyboardId) {
				pages[i].resetDirty();
				currentPage = pages[i];
				requestRedraw();
				break;
			}
		}
	}

	public final void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public final void setTouchEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	public final void setPages(KeyLayout[] pages) {
		this.pages = pages;
		if (this.pages != null && this.pages.length > 0) {
			// Each new set of pages starts on the first page. A null or empty array leaves
			// currentPage as it was.
			currentPage = this.pages[0];
			requestRedraw();
		}
	}

	/**
	 * True only when EditUtils reports accessibility as enabled and touch is enabled. It
	 * suppresses auto-repeat and sets the enabled flag on accessibility events.
	 */
	public final boolean isAccessibilityActive() {
		return EditUtils.isAccessibilityEnabled(accessibilityManager)
				&& touchEnabled;
	}

	public final void selectFirstPage() {
		if (pages == null || pages.length == 0) {
			return;
		}

		// Assumes currentPage is set, which setPages guarantees for a non-empty array.
		if (currentPage.getKeyboardId() == pages[0].getKeyboardId()) {
			return;
		}

		pages[0].resetDirty();
		currentPage = pages[0];
		requestRedraw();
	}

	public final KeyLayout getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns 0 when no page has been set.
	 */
	public final int getCurrentPageCode() {
		if (currentPage != null) {
			return currentPage.getPageCode();
		}
		return 0;
	}

	/**
	 * Freeing the bitmap leaves buffer null, so the next software draw goes through the setup
	 * branch again.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBitmap();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Hardware drawing goes straight to the supplied canvas, and the dirty list is left as it
		// is.
		if (canvas.isHardwareAccelerated()) {
			drawFrame(canvas);
			return;
		}

		// Software rendering draws into an offscreen bitmap first
		if (currentPage.isComplete() || this.buffer == null) {
			// A full redraw, or a missing buffer, first resets the page's dirty state.
			currentPage.resetDirty();
			int h = getHeight();
			int w = getWidth();
			// Worked example: a 1080 by 600 view with a 1080 by 500 buffer gets a new bitmap, and
			// a view with width or height 0 gets none.
			boolean hasSize = h != 0 && w != 0;
			boolean reinitialize = false;
			if (!hasSize) {
				reinitialize = false;
			} else if (this.buffer == null) {
				reinitialize = true;
			} else if (this.buffer.getWidth() != w
					|| this.buffer.getHeight() != h) {
				reinitialize = true;
			}

			if (reinitialize) {
				releaseBitmap();
				this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}

			if (hasSize) {
				bufferCanvas.setBitmap(buffer);
			}
		}

		// Keys that are not dirty keep their pixels from earlier frames in the bitmap, and the
		// whole bitmap is then copied to the screen.
		drawFrame(bufferCanvas);
		canvas.drawBitmap(buffer, 0, 0, null);
		// Clearing the list after the copy means the next frame draws only keys that changed since
		// this one.
		currentPage.getDirtyKeys().clear();
	}

	@Override
	public final boolean onHoverEvent(MotionEvent event) {

		// Without touch exploration, or with more than one pointer, the hover is consumed and
		// ignored.
		if (!accessibilityManager.isTouchExplorationEnabled()) {
			return true;
		}

		if (event.getPointerCount() != 1) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			event.setAction(MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			event.setAction(MotionEvent.ACTION_MOVE);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			// An exit above the top edge becomes a cancel, so the listener gets onKeyCancelled
			// instead of a release.
			event.setAction((event.getY() < 0) ? MotionEvent.ACTION_CANCEL
					: MotionEvent.ACTION_UP);
			break;
		}
		// Other hover actions are passed on unchanged and fall through to the default branch of
		// onTouchEvent.
		return onTouchEvent(event);
	}

	@Override
	public final void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setEnabled(isAccessibilityActive());
		event.setClassName(KeyboardView.class.getName());
		event.setPackageName(getContext().getPackageName());
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before setPages, the view keeps the default measurement of the given specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (currentPage != null) {
			// The page's size replaces the measure specs and is truncated to whole pixels.
			setMeasuredDimension((int) currentPage.getWidth(),
					(int) currentPage.getHeight());
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// Returning false leaves the events unconsumed until both a page and a listener are set.
		if (currentPage == null || listener == null) {
			return false;
		}

		BaseStyle key;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The timer restarts on every down event, even one that is ignored because a key is
			// already active.
			frameTimer.restart();
			if (listener != null) {
				key = currentPage.findKeyAt(event.getX(), event.getY());
				// Only one key is held at a time. A second down while a key is active is ignored,
				// as is a down outside every key.
				if (activeKey == null && key != null) {
					lastKey = key;
					activeKey = key;
					listener.onKeyPressed(activeKey);
					// A REPEAT key first repeats after the long-press timeout, and not at all
					// while accessibility is active.
					if (activeKey.getKeyType() == InputConfig.REPEAT) {
						if (!isAccessibilityActive()) {
							repeatHandler.sendEmptyMessageDelayed(
									111, longPressTimeout);
						}
					}
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			repeatHandler.removeMessages(111);

			if (listener != null && activeKey != null) {
				// A release right after the press is delayed by one frame
				if (frameTimer.elapsed() < 16) {
					// The event is stored but not used; the runnable only calls clearPressedKey.
					postDelayed(new DelayedTouchRunnable(this, event), 16);
				} else {
					clearPressedKey();
				}
			}

			return true;
		case MotionEvent.ACTION_MOVE:
			if (listener != null && activeKey != null) {
				// Sliding onto another key moves the active key and cancels any repeat, which is
				// not re-armed for the new key. Moving over a gap where findKeyAt returns null
				// keeps the current key.
				key = currentPage.findKeyAt(event.getX(), event.getY());
				if (key != null && key != activeKey) {
					repeatHandler.removeMessages(111);

					lastKey = activeKey;
					activeKey = key;
					listener.onKeyMoved(lastKey, activeKey);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancel reports onKeyCancelled instead of a release and clears both key fields
			// without calling clearPressedKey.
			repeatHandler.removeMessages(111);
			if (listener != null && activeKey != null) {
				listener.onKeyCancelled(activeKey);
				lastKey = null;
				activeKey = null;
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

}
