/*
 * Lays out Key children at absolute positions taken from their KeyLayoutParams and handles touch
 * for all of them itself. Each touch event is hit-tested against the keys. The key under the
 * finger is marked pressed, and the listener fires when the finger lifts or the gesture is
 * cancelled over a key. addKeys can shuffle the digit and letter keys among their positions, while
 * every other key keeps its own slot. The height is not derived from the children; it is the value
 * given to setSpaceHeight.
 */
package com.android.jalvirex.framework.keyboard2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeyContentView extends ViewGroup {

    /**
     * The key hit by the latest event and the one hit before it. The previous key is kept so its
     * pressed state can be cleared when the finger slides to another key.
     */
    private Key mCurrTouchKey;
    private Key mOldTouchKey;
    private OnClickKeyListener mOnClickKeyListener;
    private Context mContext;
    private int keyboardHeight;
    private TextView mLabel;
    public KeyContentView(Context context) {
        this(context, null);
    }

    public KeyContentView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public KeyContentView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
        setBackgroundColor(Color.TRANSPARENT);
    }
    /**
     * Each child is un-pressed before it is tested, and the first child whose padded box contains
     * the point is pressed and returned. Bounds are exclusive, and the box spans x to
     * x+paddingLeft+width+paddingRight. Because the loop stops at the hit, children after it are
     * not cleared here; onTouchEvent clears the previous key instead.
     */
    private Key getPositionKeyAndShowState(float clickX, float clickY) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            Key childAt = (Key) getChildAt(i);
            KeyLayoutParams layoutParams = (KeyLayoutParams) childAt.getLayoutParams();
            if (childAt.isPressed()) {
                childAt.setPressed(false);
                childAt.invalidate();
            }
            if (clickX > layoutParams.x
                    && clickX < layoutParams.x + layoutParams.paddingLeft + layoutParams.width + layoutParams
                    .paddingRight) {
                if (clickY > layoutParams.y
                        && clickY < layoutParams.y + layoutParams.paddingTop + layoutParams.height + layoutParams
                        .paddingBottom) {
                    if (!childAt.isPressed()) {
                        childAt.setPressed(true);
                        childAt.invalidate();
                    }
                    return childAt;
                }
            }
        }
        return null;
    }

    public void addKeys(List<Key> keys, boolean isRandomKey) {
        // Existing children are removed first, so each call replaces the whole key set.
        removeAllViews();
        if (!isRandomKey) {
            for (Key key : keys) {
                addView(key);
            }
        } else {
            // Records the indices of the keys that take part in shuffling.
            List<Integer> randomKeyIndexList = new ArrayList<>();
            int count = keys.size();
            for (int i = 0; i < count; i++) {
                Key key = keys.get(i);
                int code = key.codes;
                if (isRandomKey(code)) {
                    randomKeyIndexList.add(i);
                }
            }
            List<KeyLayoutParams> keyLayoutParamsList = new ArrayList<>();
            Random random = new Random();
            for (int i = 0; i < count; i++) {
                Key key = keys.get(i);
                keyLayoutParamsList.add((KeyLayoutParams) key.getLayoutParams());
                int code = key.codes;
                if (isRandomKey(code)) {
                    // Each shuffleable slot draws, without replacement, a random key from the
                    // remaining shuffleable ones. Both passes use the same test, so the pool never
                    // runs out. For keys [a, del, b], slot 0 may receive b, and slot 2 then
                    // receives a.
                    int randomIndex = random.nextInt(randomKeyIndexList.size());
                    Key randomKey = keys.get(randomKeyIndexList.get(randomIndex));
                    addView(randomKey);
                    randomKeyIndexList.remove(randomIndex);
                } else {
                    addView(key);
                }
            }
            // 打乱后的按键沿用原位置的布局参数
            count = keyLayoutParamsList.size();
            // Each key now at child index i takes the layout params of the key that was originally
            // at i. In the example, b takes a's x and y, while del keeps its own.
            for (int i = 0; i < count; i++) {
                KeyLayoutParams layoutParams = keyLayoutParamsList.get(i);
                Key key = (Key) getChildAt(i);
                key.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Checks for ASCII letter codes, A-Z and a-z.
     */
    private boolean isLetter(int code) {
        if (code >= 65 && code <= 90) {
            return true;
        }
        return code >= 97 && code <= 122;
    }

    /**
     * Checks for printable ASCII punctuation codes, meaning the ranges between the digits and the
     * letters plus the ranges around them.
     */
    private boolean isSymbols(int code) {
        if (code >= 33 && code <= 47) {
            return true;
        } else if (code >= 58 && code <= 64) {
            return true;
        } else if (code >= 91 && code <= 96) {
            return true;
        } else {
            return code >= 123 && code <= 126;
        }
    }

    /**
     * Compares codes as ASCII character codes.
     */
    private boolean isRandomKey(int code) {
        // 0-9
        if (code >= 48 && code <= 57) {
            return true;
        }
        // a-z
        if (code >= 97 && code <= 122) {
            return true;
        }
        // A-Z
        return code >= 65 && code <= 90;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = this.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = this.getChildAt(j);
            KeyLayoutParams lp = (KeyLayoutParams) child.getLayoutParams();
            // Each child is placed at x+paddingLeft and y+paddingTop with its params' width and
            // height. Right and bottom padding only widen the hit box used for touches.
            child.layout(lp.x + lp.paddingLeft, lp.y + lp.paddingTop, lp.x + lp.paddingLeft + lp.width,
                    lp.y + lp.paddingTop + lp.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width and height must both have bounded modes. The width comes from the spec, and the
        // height is always keyboardHeight, which is 0 until setSpaceHeight is called.
        if (wMode == MeasureSpec.UNSPECIFIED || hMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Dockbar cannot have UNSPECIFIED dimensions");
        }
        this.setMeasuredDimension(wSize, keyboardHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is hit-tested again, so sliding the finger moves the pressed highlight from
        // key to key.
        Key currKey = getPositionKeyAndShowState(event.getX(), event.getY());
        mCurrTouchKey = currKey;
        if (currKey != null) {
            if (mOldTouchKey != null) {
                if (currKey != mOldTouchKey) {
                    mOldTouchKey.setPressed(false);
                    mOldTouchKey.invalidate();
                }
            }
            int codes = mCurrTouchKey.codes;
            int dialogXmlId = mCurrTouchKey.keyCurrentXmlId;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                // The click goes to whichever key is under the finger when the finger lifts or the
                // gesture is cancelled. ACTION_DOWN only shows the pressed state.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mCurrTouchKey.setPressed(false);
                    mCurrTouchKey.invalidate();
                    if (mOnClickKeyListener != null) {
                        mOnClickKeyListener.onKeyEvent(mCurrTouchKey, dialogXmlId, codes);
                    }
                    break;
            }
            mOldTouchKey = currKey;
            return true;
        }
        // Touches that hit no key fall through to the default ViewGroup handling.
        return super.onTouchEvent(event);
    }

    public void setSpaceHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    public void setOnKeyClickListener(OnClickKeyListener listener) {
        this.mOnClickKeyListener = listener;
    }
}
