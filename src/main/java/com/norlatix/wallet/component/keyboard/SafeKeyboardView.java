/*
 * Draws a three-column, four-row keypad directly on a Canvas and turns touches into
 * KeyboardClickListener events. Key contents come from a string-array resource whose entries are
 * plain labels or the markers "delete" and "extended"; they can be reshuffled, and setExtendedType
 * sets the extended key's type and text. onMeasure fixes key width and total height, and onDraw
 * paints dividers and keys and caches key bounds. Down and move events track pressedIndex, and up
 * or cancel dispatches it. With touch exploration on, a SafeKeyAccessibilityDelegate is attached
 * on the first visible draw, gets hover events first, and rapid repeated presses are dropped.
 */
package com.norlatix.wallet.component.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.norlatix.common.R;
import com.norlatix.common.component.FontUtils;
import com.norlatix.common.util.WalletLogger;
import com.xiaomi.jr.common.utils.NavigationBarUtils;

import java.security.SecureRandom;
import java.util.Random;

public class SafeKeyboardView extends View {
    private static final int COLUMN_COUNT = 3;
    private static final int ROW_COUNT = 4;

    private static final String DELETE_LABEL = "delete";
    private static final String EXTENDED_LABEL = "extended";

    private static final String TAG = "SafeKeyboardView";
    private static final int FAST_CLICK_INTERVAL_MS = 200;

    private Paint paint;
    /**
     * Raw entries of the index array in key order (row * 3 + col): a label, or the markers
     * "delete" or "extended", matched case-insensitively; reordered when shuffling is on.
     */
    private String[] keyIndexes;
    /**
     * Text per key index, parallel to keyIndexes: the entry itself, the delete button's
     * content-description string, or the extended text as it was when fillKeyLabels last ran;
     * fixed at 12 slots, so the resource array must not be longer.
     */
    private String[] keyLabels;
    /**
     * Key bounds by index, filled while drawing; only the first rectangle seen for an index is
     * stored, so later size changes do not replace it.
     */
    private SparseArray<Rect> keyRects;
    private int keyWidth, keyHeight; // 按钮的宽高
    private int fullKeyHeight; // keyHeight while the whole view shows
    private float textSize, largeTextSize;
    private int dividerColor; // 分隔线的颜色
    private int dividerWidth; // 分隔线宽
    private int textColor; // 按钮字的颜色
    private int keyBgColor; // 按钮背景色
    private int pressedColor; // 按住的颜色
    /**
     * Index of the key under the finger, or -1 when none is pressed.
     */
    private int pressedIndex = -1;
    private KeyType extendedType = KeyType.EXTENDED_NONE;
    private String extendedText = "";
    private int extendedTextColor;
    private int currentBgColor;
    private Bitmap deleteIcon;
    /**
     * Navigation-bar inset reserved below the keys; also used as the view's bottom padding and to
     * stop vertical dividers short of it.
     */
    private int bottomPadding;

    private KeyboardClickListener keyboardClickListener;
    private ExtendKeyClickListener extendKeyClickListener;
    private SafeKeyAccessibilityDelegate accessibilityDelegate;
    /**
     * Time of the last accepted press, read and written only while accessibility is on and a
     * delegate exists.
     */
    private long lastClickTime;

    private boolean shuffleEnabled;

    public SafeKeyboardView(Context context) {
        this(context, null);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyRects = new SparseArray<>();
        paint = new Paint();
        keyLabels = new String[12];
        initView(context, attrs);
    }

    public void setExtendKeyClickListener(ExtendKeyClickListener listener) {
        this.extendKeyClickListener = listener;
    }

    public void setKeyboardClickListener(KeyboardClickListener keyboardClickListener) {
        this.keyboardClickListener = keyboardClickListener;
    }

    private void initView(Context context, AttributeSet attrs) {
        largeTextSize = context
                .getResources()
                .getDimension(R.dimen.norlatix_safe_keyboard_text_size_large);
        // Runs before shuffleEnabled can be set, so the initial order is always the resource
        // order.
        keyIndexes = getKeyIndexes();
        fillKeyLabels(keyIndexes);
        int defaultHeight = context
                .getResources()
                .getDimensionPixelSize(R.dimen.norlatix_new_safe_keyboard_key_height);
        int defaultTextSize =
                context.getResources().getDimensionPixelSize(R.dimen.norlatix_safe_keyboard_text_size);
        // XML attributes override the default key height and text size; without attrs the resource
        // defaults apply.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NorlatixSafeKeyboardView);
            keyHeight =
                    a.getDimensionPixelSize(
                            R.styleable.NorlatixSafeKeyboardView_safeKeyboardButtonHeight,
                            defaultHeight);
            textSize =
                    a.getDimension(
                            R.styleable.NorlatixSafeKeyboardView_safeKeyboardTextSize,
                            defaultTextSize);
            a.recycle();
        } else {
            keyHeight = defaultHeight;
            textSize = defaultTextSize;
        }
        // Kept so onLayout can restore the key height after shrinking it for a clipped view.
        fullKeyHeight = keyHeight;

        setClickable(true);
        dividerWidth = context
                .getResources()
                .getDimensionPixelSize(R.dimen.norlatix_safe_keyboard_divider_line_height);
        dividerColor = context
                .getResources()
                .getColor(R.color.airstar_divider_line_color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        textColor = context
                .getResources()
                .getColor(R.color.airstar_text_color);
        extendedTextColor = textColor;
        keyBgColor = context
                .getResources()
                .getColor(R.color.airstar_safe_keyboard_bg_color);
        pressedColor = context
                .getResources()
                .getColor(R.color.airstar_press_steep_color);
        currentBgColor = keyBgColor;
        paint.setColor(currentBgColor);
        paint.setTextSize(textSize);
        paint.setTypeface(FontUtils.getTypeface(getContext(), FontUtils.FontType.MITYPE.toInt()));

        deleteIcon =
                BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.norlatix_safe_keyboard_key_del);
        // Layout params are not yet attached during construction, so this call only records
        // bottomPadding; the height is applied when onConfigurationChanged calls it again.
        updateLayoutHeight();
    }

    public interface ExtendKeyClickListener {
        void onExtendKeyClick();
    }

    public interface KeyboardClickListener {
        void onKeyClick(KeyType keyType, String keyLabel);
    }

    /**
     * Fixed at 12, matching ROW_COUNT * COLUMN_COUNT and the size of keyLabels.
     */
    public int getButtonCount() {
        return 12;
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (AccessibilityUtils.isAccessibilityEnabled(getContext())
                && accessibilityDelegate != null) {
            if (accessibilityDelegate.dispatchHoverEvent(event)) {
                return true;
            }
        }

        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The navigation mode can change with configuration, so the bottom inset and height are
        // recomputed.
        updateLayoutHeight();
    }

    /**
     * Records the bottom inset; if the view has layout params, it also writes the computed height
     * into them and pads the bottom by the inset.
     */
    private void updateLayoutHeight() {
        bottomPadding = getBottomPadding();

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }

        params.height = computeViewHeight();

        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
    }

    private int computeViewHeight() {
        // Four key rows plus five horizontal dividers (top, three between rows, bottom) plus the
        // inset, e.g. keyHeight 100, divider 2 and inset 0 give 400 + 10 = 410.
        return keyHeight * 4 + dividerWidth * 5 + getBottomPadding();
    }

    private int getBottomPadding() {
        // Non-zero only when isForceFsgNavBarOff is false, isGestureVersionThree is true and the
        // gesture line is not hidden; the navigation bar height is then used.
        int bottomPadding = 0;
        if (!NavigationBarUtils.isForceFsgNavBarOff(getContext())) {
            boolean gestureLineHidden = NavigationBarUtils.isGestureLineHidden(getContext());
            if (NavigationBarUtils.isGestureVersionThree(getContext()) && !gestureLineHidden) {
                bottomPadding = NavigationBarUtils.getNavigationBarHeight(getContext());
            }
        }

        return bottomPadding;
    }

    private String[] getKeyIndexes() {
        String[] indexes = getContext().getResources().getStringArray(R.array.norlatix_safe_keyboard_index);

        // shuffleKeys reorders this same array and returns it.
        if (shuffleEnabled) {
            return shuffleKeys(indexes);
        }

        return indexes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw()...");
        int row, col;
        // Horizontal dividers: i runs 0..4, each a band dividerWidth tall starting at (keyHeight +
        // dividerWidth) * i, e.g. 0, 102, 204, 306, 408 for keyHeight 100 and divider 2.
        paint.setColor(dividerColor);
        for (int i = 0; i <= ROW_COUNT; i++) {
            float y = (keyHeight + dividerWidth) * i;
            canvas.drawRect(0, y, getWidth(), (keyHeight + dividerWidth) * i + dividerWidth, paint);
        }
        // draw the vertical divider lines between columns
        for (int i = 1; i < COLUMN_COUNT; i++) {
            // Only the two inner vertical dividers are drawn, each dividerWidth wide, e.g.
            // keyWidth 358 and divider 2 give x 358..360 and 718..720; they stop above the bottom
            // inset.
            float x = keyWidth * i + (i - 1) * dividerWidth;
            canvas.drawRect(x, 0, (keyWidth + dividerWidth) * i, getHeight() - bottomPadding, paint);
        }
        paint.setColor(textColor);

        // With pressedIndex -1, Java division gives row 0 and col -1, so no key matches and none
        // is drawn pressed.
        row = pressedIndex / COLUMN_COUNT;
        col = pressedIndex % COLUMN_COUNT;

        // draw keys' background and text
        for (int i = 0; i < ROW_COUNT; i++) {
            for (int j = 0; j < COLUMN_COUNT; j++) {
                drawKey(canvas, i, j, i == row && j == col);
            }
        }

        // The delegate is created only once, on the first draw while visible with accessibility
        // on, and then stays attached.
        if (getVisibility() == VISIBLE) {
            if (AccessibilityUtils.isAccessibilityEnabled(getContext())) {
                if (accessibilityDelegate == null) {
                    accessibilityDelegate = new SafeKeyAccessibilityDelegate(this);
                    ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Rect rect = new Rect();
        boolean isVisible = getLocalVisibleRect(rect);
        int visibleHeight = rect.height();
        WalletLogger.debug(TAG, "height : " + getHeight() + " ; visibleHeight : " + visibleHeight);
        // When the view is partly clipped, keys shrink to fit the visible height; once it is fully
        // visible again they take their full height back.
        if (isVisible && visibleHeight > 0 && visibleHeight < getHeight()) {
            keyHeight = visibleHeight / 4;
            invalidate();
        } else if (isVisible && keyHeight != fullKeyHeight) {
            keyHeight = fullKeyHeight;
            requestLayout();
        }
    }

    /**
     * Paints one key's background, caches its bounds, then draws its content; the key at row 3,
     * column 0 never shows the pressed color while the type is EXTENDED_NONE.
     */
    private void drawKey(Canvas canvas, int row, int col, boolean isPressed) {
        if (row == 3 && col == 0 && extendedType == KeyType.EXTENDED_NONE) {
            paint.setColor(keyBgColor);
        } else {
            paint.setColor(isPressed ? pressedColor : keyBgColor);
        }
        // Columns start every keyWidth + dividerWidth with no left divider, and rows start after
        // (row + 1) dividers, e.g. row 1 with keyHeight 100 and divider 2 spans 104..204.
        float left = (keyWidth + dividerWidth) * col;
        float top = keyHeight * row + (row + 1) * dividerWidth;
        float right = (keyWidth + dividerWidth) * col + keyWidth;
        float bottom = keyHeight * row + (row + 1) * dividerWidth + keyHeight;
        int btnIndex = row * COLUMN_COUNT + col;
        canvas.drawRect(left, top, right, bottom, paint);
        cacheKeyRect(btnIndex, left, top, right, bottom);

        paint.setColor(textColor);
        // The extended text is placed at column 0, row 3, in the large size, whatever btnIndex is;
        // nothing is drawn while the type is EXTENDED_NONE or the text is empty.
        if (EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[btnIndex])) {
            if (extendedType != KeyType.EXTENDED_NONE && !TextUtils.isEmpty(extendedText)) {
                Rect rect = new Rect();
                paint.setColor(extendedTextColor);
                paint.setTextSize(largeTextSize);
                paint.getTextBounds(extendedText, 0, extendedText.length(), rect);
                int height = rect.bottom - rect.top;
                canvas.drawText(extendedText,
                        keyWidth / 2,
                        (keyHeight + height) / 2 + 3 * (keyHeight + dividerWidth), paint);
            }
        } else if (DELETE_LABEL.equalsIgnoreCase(keyIndexes[btnIndex])) {
            // The icon is centred in the key by its own width and height.
            canvas.drawBitmap(deleteIcon,
                    left + (keyWidth - deleteIcon.getWidth()) / 2,
                    row * (dividerWidth + keyHeight) + (keyHeight - deleteIcon.getHeight()) / 2,
                    paint);
        } else {
            Rect rect = new Rect();
            // Resets the size because an earlier extended key may have left the large size on the
            // shared paint.
            paint.setTextSize(textSize);
            paint.getTextBounds(keyLabels[btnIndex], 0, keyLabels[btnIndex].length(), rect);
            int height = rect.bottom - rect.top;
            // The baseline centres the glyph bounds' height in the key, e.g. keyHeight 100 and a
            // 40 px tall digit give baseline 70 in row 0.
            canvas.drawText(keyLabels[btnIndex],
                    keyWidth / 2 + col * (keyWidth + dividerWidth),
                    (keyHeight + height) / 2 + row * (keyHeight + dividerWidth), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height always comes from computeViewHeight, overriding the parent's height spec; the
        // measured width is kept.
        setMeasuredDimension(getMeasuredWidth(), computeViewHeight());

        // Three keys share the width left after two inner dividers, truncated, e.g. (1080 - 4) / 3
        // = 358.
        keyWidth = (getMeasuredWidth() - 2 * dividerWidth) / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Local tracking runs first; super.onTouchEvent still gives the clickable view its default
        // click handling.
        handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Cancel is treated like up, so the pressed key is dispatched even when the gesture is
            // cancelled.
            case MotionEvent.ACTION_CANCEL:
                handleActionUp();
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move only change the highlighted key; nothing is dispatched until up or
                // cancel.
                updatePressedIndex(event.getX(), event.getY());
                break;
        }
    }

    private void handleActionUp() {
        WalletLogger.debug(TAG, "handle action up");
        // Redraws unless the result is EXTENDED_NONE; a dropped fast click or a missing listener
        // returns null, which still redraws.
        if (pressedIndex != -1 && dispatchKeyPress() != KeyType.EXTENDED_NONE) {
            invalidate();
        }
    }

    private void updatePressedIndex(float x, float y) {
        int row, col;
        // Truncation maps points to cells: values just below zero also give 0, a point on a
        // vertical divider counts as the key to its left, and one on a horizontal divider as the
        // key below it.
        row = (int) (y / (keyHeight + dividerWidth));
        col = (int) (x / (keyWidth + dividerWidth));
        if (row >= 0 && row <= (ROW_COUNT - 1) && col >= 0 && col <= (COLUMN_COUNT - 1)) {
            int keyIndex = row * COLUMN_COUNT + col;
            if (pressedIndex != keyIndex) {
                // A press cannot start on the extended key while it has no type, but sliding onto
                // it from another key selects it.
                if (extendedType == KeyType.EXTENDED_NONE
                        && EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[keyIndex])
                        && pressedIndex == -1) {
                    return;
                }
                pressedIndex = keyIndex;
                invalidate();
            }
        } else if (pressedIndex != -1) {
            // Leaving the grid clears the press, except when the untyped extended key is pressed,
            // which then stays selected.
            if (extendedType == KeyType.EXTENDED_NONE
                    && EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[pressedIndex])) {
                return;
            }
            pressedIndex = -1;
            invalidate();
        }
    }

    private KeyType dispatchKeyPress() {
        KeyType keyType = null;
        String keyLabel;
        boolean isAccessibilityEnabled = AccessibilityUtils.isAccessibilityEnabled(getContext());

        // A press within 200 ms of the last accepted one returns null and, unlike the normal path,
        // leaves pressedIndex set. Example: accepted at 1000, 1150 dropped, 1250 accepted because
        // lastClickTime stayed 1000.
        if (isAccessibilityEnabled && accessibilityDelegate != null) {
            if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_INTERVAL_MS) {
                WalletLogger.debug(TAG, "talkback mode, fast click");
                return keyType;
            }
            lastClickTime = System.currentTimeMillis();
        }

        // Without a listener keyType stays null; pressedIndex is still cleared at the end.
        if (keyboardClickListener != null) {
            keyLabel = keyLabels[pressedIndex];
            // The extended key reports the current extendedText instead of its keyLabels entry,
            // which holds the text from the last fillKeyLabels call.
            if (EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[pressedIndex])) {
                keyType = extendedType;
                keyLabel = extendedText;
            } else if (DELETE_LABEL.equalsIgnoreCase(keyIndexes[pressedIndex])) {
                keyType = KeyType.DEL;
            } else {
                keyType = KeyType.NUMBER;
            }
            // An extended key with no type reaches neither listener.
            if (keyType != KeyType.EXTENDED_NONE) {
                keyboardClickListener.onKeyClick(keyType, keyLabel);
                // This listener fires only after the extended key is dispatched.
                if (extendKeyClickListener != null
                        && EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[pressedIndex])) {
                    extendKeyClickListener.onExtendKeyClick();
                }
            }
        }

        pressedIndex = -1;
        return keyType;
    }

    public String getKeyLabel(int keyIndex) {
        // Returns the current extended text for the extended slot; keyIndex must be 0..11 or the
        // array access throws.
        if (EXTENDED_LABEL.equalsIgnoreCase(keyIndexes[keyIndex])) {
            return extendedText;
        }

        return keyLabels[keyIndex];
    }

    /**
     * Sends keyIndex through the same dispatch as a touch, including the fast-click filter, but
     * does not redraw; keyIndex must be a valid slot.
     */
    public void pressKey(int keyIndex) {
        pressedIndex = keyIndex;
        dispatchKeyPress();
    }

    private void cacheKeyRect(int keyIndex, float left, float top, float right, float bottom) {
        if (keyRects.get(keyIndex) == null) {
            keyRects.put(keyIndex, new Rect((int) left, (int) top, (int) right, (int) bottom));
        }
    }

    private void fillKeyLabels(String[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            if (EXTENDED_LABEL.equalsIgnoreCase(indexes[i])) {
                keyLabels[i] = extendedText;
            } else if (DELETE_LABEL.equalsIgnoreCase(indexes[i])) {
                // Listeners therefore receive this content-description string as the label for
                // KeyType.DEL.
                keyLabels[i] = getContext()
                        .getResources()
                        .getString(R.string.norlatix_safe_keyboard_delete_button_content_description);
            } else {
                keyLabels[i] = indexes[i];
            }
        }
    }

    /**
     * Reloads the order from the resource, shuffled or not, and rebuilds the labels; turning
     * shuffling off restores the resource order.
     */
    public void setShuffleEnabled(boolean enabled) {
        shuffleEnabled = enabled;
        keyIndexes = getKeyIndexes();
        fillKeyLabels(keyIndexes);
        invalidate();
    }

    /**
     * Walks i from length - 2 down to 2, skipping length - 3, and swaps entry i with slot
     * nextInt(i) unless that slot is length - 3. The last entry and the entry at length - 3 never
     * move: with 12 entries, slots 11 and 9 stay fixed while 0..8 and 10 are mixed.
     */
    private String[] shuffleKeys(String[] indexes) {
        Random random = new SecureRandom();
        int offset = indexes.length - 1;
        int extendIndex = indexes.length - 3;

        for (int i = offset - 1; i > 1; i--) {
            if (i == extendIndex) {
                continue;
            }

            int index = random.nextInt(i);
            if (index != extendIndex) {
                String keyLabel = indexes[i];
                indexes[i] = indexes[index];
                indexes[index] = keyLabel;
            }
        }

        return indexes;
    }

    public Rect getKeyRect(int keyIndex) {
        return keyRects.get(keyIndex);
    }

    /**
     * Uses the same cell mapping as updatePressedIndex and returns -1 for points outside the grid.
     */
    public int getKeyIndexAt(float x, float y) {
        int row, col;

        row = (int) (y / (keyHeight + dividerWidth));
        col = (int) (x / (keyWidth + dividerWidth));
        if (row >= 0 && row <= (ROW_COUNT - 1) && col >= 0 && col <= (COLUMN_COUNT - 1)) {
            return row * COLUMN_COUNT + col;
        }

        return -1;
    }

    public void setExtendedType(KeyType type) {
        // Does nothing when the type is unchanged; EXTENDED_NONE, NUMBER and DEL set no text or
        // color, so the previous extended text and color are kept.
        if (type != extendedType) {
            extendedType = type;
            if (type == KeyType.EXTENDED_IDENTITY) {
                extendedTextColor = textColor;
                extendedText =
                        getContext().getResources().getString(R.string.norlatix_key_text_x);
            } else if (type == KeyType.EXTENDED_DENOMINATION) {
                extendedTextColor = textColor;
                extendedText =
                        getContext().getResources().getString(R.string.norlatix_key_text_dot);
            } else if (type == KeyType.EXTENDED_PASSWORD) {
                // The password hint appends "?" and uses the secondary text color instead of the
                // key text color.
                extendedText =
                        getContext().getResources().getString(R.string.norlatix_key_text_forget_password)
                        + "?";
                extendedTextColor = getResources().getColor(R.color.airstar_text_second_color);
            }
            invalidate();
        }
    }

    /**
     * NUMBER and DEL describe ordinary keys; the EXTENDED_ values choose what the extended slot
     * shows and reports, and under EXTENDED_NONE it is inert.
     */
    public enum KeyType {
        NUMBER,
        EXTENDED_NONE,
        EXTENDED_IDENTITY,
        EXTENDED_DENOMINATION,
        EXTENDED_PASSWORD,
        DEL
    }
}
