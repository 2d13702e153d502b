/*
 * A numeric keypad view that writes into a bound target view by sending `KeyEvent`s through the
 * `InputConnection` the target creates, rather than through the system soft keyboard. `bindTarget`
 * obtains that connection and sets up the special key from an extra in the target's `EditorInfo`.
 * `showKeyboardFor` either shows the pad at once or, when the monitor reports the soft keyboard as
 * visible, calls `AppUtils.showSoftKeyboard` with `false` and leaves a pending show for the
 * visibility listener to run once the soft keyboard is reported hidden. Each key's code is parsed
 * from its tag, and the delete key repeats while long-pressed. Showing and hiding are reported to
 * `ComponentRegistry`.
 */
package com.norlatix.common.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.R;
import com.norlatix.common.data.KeyboardVisibilityMonitor;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SafeKeyboardView extends LinearLayout {
    /**
     * Ordered so that `KEY_IDS[i]` receives label `i` of the digit text array in `initViews`.
     */
    private static final int[] KEY_IDS = {
        R.id.key0,
        R.id.key1,
        R.id.key2,
        R.id.key3,
        R.id.key4,
        R.id.key5,
        R.id.key6,
        R.id.key7,
        R.id.key8,
        R.id.key9
    };

    /**
     * Both values are read from styled attributes in the three-argument constructor; `hideEnabled`
     * defaults to true when the attribute is absent.
     */
    private Drawable barBackground;
    private boolean hideEnabled;

    private View targetView;
    private KeyboardVisibilityMonitor keyboardMonitor;

    private TextView specialKey;
    private ImageButton deleteKey;
    private ImageView hideIcon;

    /**
     * Null until `bindTarget` runs; it is whatever the target's `onCreateInputConnection` returns.
     */
    private InputConnection inputConnection;

    private Handler repeatHandler;
    /**
     * `keyboardShowing` mirrors the soft keyboard state reported by the monitor. `pendingShow`
     * records a show request made while the soft keyboard was up.
     */
    private boolean keyboardShowing;
    private boolean pendingShow;

    /**
     * Sends one down/up pair with the delete key's code, then reposts itself after the system key
     * repeat delay. The loop ends only when the delete key's touch listener removes it on release
     * or cancel.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            final int keyCode = keyCodeOf(deleteKey);
            KeyEvent event = createKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            inputConnection.sendKeyEvent(event);
            event = createKeyEvent(KeyEvent.ACTION_UP, keyCode);
            inputConnection.sendKeyEvent(event);

            repeatHandler.postDelayed(this, ViewConfiguration.getKeyRepeatDelay());
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KeyEvent keyEvent = null;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyEvent = createKeyEvent(KeyEvent.ACTION_DOWN, keyCodeOf(v));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                keyEvent = createKeyEvent(KeyEvent.ACTION_UP, keyCodeOf(v));
            }
            if (keyEvent != null) {
                if (inputConnection != null) {
                    inputConnection.sendKeyEvent(keyEvent);
                }
            }
            return false;
        }
    };

    /**
     * Shared by every digit key and by the special key: each click sends a full down/up pair for
     * the key code in the view's tag. Events are dropped when no connection is bound.
     */
    private OnClickListener keyClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            KeyEvent down = createKeyEvent(KeyEvent.ACTION_DOWN, keyCodeOf(v));
            KeyEvent up = createKeyEvent(KeyEvent.ACTION_UP, keyCodeOf(v));
            if (inputConnection != null) {
                inputConnection.sendKeyEvent(down);
                inputConnection.sendKeyEvent(up);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Attached to the bar only when hiding is enabled.
     */
    private OnClickListener barClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SafeKeyboardView.this.hideKeyboard();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private OnClickListener findPasswordListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Casts the context to `Activity`, so this view must be inflated with an `Activity`
            // context for the find-password key to work.
            EntryManager.getInstance().enterEntry("norlatix.findPassword", (Activity) getContext(),
                    null, -1);
            TrackingUtils.recordEvent("find_password_from_safe_keyboard");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private KeyboardVisibilityMonitor.KeyboardVisibilityListener keyboardListener;

    public SafeKeyboardView(Context context) {
        super(context);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Norlatix_SafeKeyboardView);
        barBackground = a.getDrawable(
                R.styleable.Norlatix_SafeKeyboardView_keyboardBarBackground);
        hideEnabled = a.getBoolean(
                R.styleable.Norlatix_SafeKeyboardView_keyboardHideEnabled, true);
        a.recycle();

        // Records soft keyboard visibility, and on the visible-to-hidden change performs the show
        // deferred by `showKeyboardFor`.
        keyboardListener = new KeyboardVisibilityMonitor.KeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    keyboardShowing = true;
                } else {
                    keyboardShowing = false;
                    // show the safe keyboard once the soft keyboard has gone
                    if (pendingShow) {
                        showKeyboard();
                        pendingShow = false;
                    }
                }
            }
        };
        // The monitor observes this view and is stopped in `onDetachedFromWindow`.
        keyboardMonitor = new KeyboardVisibilityMonitor(this);
        keyboardMonitor.setListener(keyboardListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        keyboardMonitor.stop();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // When the window becomes visible with a target bound, the target's layout is requested,
        // and the pad's visibility is reported again if it is actually shown.
        if (visibility == View.VISIBLE && targetView != null) {
            targetView.requestLayout();

        if (isShown()) {
            ComponentRegistry.setKeyboardVisible(true);
        }
    }

        super.onWindowVisibilityChanged(visibility);
    }

    private int keyCodeOf(View view) {
        // Each key's tag must be a decimal string of a `KeyEvent` code, such as the value set by
        // `updateSpecialKey`; a missing or non-numeric tag makes `parseInt` throw
        // `NumberFormatException`.
        return Integer.parseInt((String) view.getTag());
    }

    private void showKeyboard() {
        // Does nothing without a bound target, which also applies to a deferred show after
        // `unbindTarget`.
        if (targetView == null) return;

        setVisibility(View.VISIBLE);
        // Resets any vertical translation so the pad appears at its laid-out position.
        setTranslationY(0);
        setEnabled(true);
        targetView.requestFocus();
        ComponentRegistry.setKeyboardVisible(true);
    }

    boolean isHideEnabled() {
        return hideEnabled;
    }

    private void initViews() {
        Resources res = getContext().getResources();
        // Keys past the end of the label array keep the text from their layout.
        String[] numText = res.getStringArray(R.array.norlatix_num_key_text_array);
        for (int i = 0; i < KEY_IDS.length; i ++) {
            int id = KEY_IDS[i];
            View key = findViewById(id);
            if (i < numText.length) {
                ((MiuiDigitFontTextView)key).setText(numText[i]);
            }
            key.setOnClickListener(keyClickListener);
        }

        View bar = findViewById(R.id.keyboard_bar);
        specialKey = this.findViewById(R.id.key_special);
        deleteKey = (ImageButton) findViewById(R.id.key_del);
        hideIcon = (ImageView) findViewById(R.id.hide_icon);
        // The bar background is replaced only when the attribute supplied a drawable.
        if (barBackground != null) {
            bar.setBackground(barBackground);
        }
        // With hiding disabled, the bar gets no click listener and the icon is `INVISIBLE`, so it
        // still takes its space.
        if (isHideEnabled()) {
            bar.setOnClickListener(barClickListener);
            hideIcon.setVisibility(View.VISIBLE);
        } else {
            hideIcon.setVisibility(View.INVISIBLE);
        }
        deleteKey.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Created lazily on the first long press, on the UI thread that delivers the
                // event.
                if (repeatHandler == null) {
                    repeatHandler = new Handler();
                }
                repeatHandler.post(repeatRunnable);
                // Returning true consumes the long press, so releasing the key does not also
                // trigger the single-delete click.
                return true;
            }
        });
        deleteKey.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stopping the repeat on release or cancel is what ends a long-press delete.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (repeatHandler != null) {
                        repeatHandler.removeCallbacks(repeatRunnable);
                    }
                }
                // Returning false leaves the touch to the button itself, so click and long-press
                // detection still run.
                return false;
            }
        });
        deleteKey.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A normal tap on delete sends one down/up pair with an unknown input source; `up`
                // is built first, but `down` is always sent first.
                final int keyCode = keyCodeOf(v);
                KeyEvent up = createKeyEvent(KeyEvent.ACTION_UP, keyCode);
                up.setSource(InputDevice.SOURCE_UNKNOWN);
                KeyEvent down = createKeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                down.setSource(InputDevice.SOURCE_UNKNOWN);
                inputConnection.sendKeyEvent(down);
                inputConnection.sendKeyEvent(up);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    boolean isTargetView(View view) {
        // Compares identity, not equality, and is false while nothing is bound.
        return targetView != null && targetView == view;
    }

    void showKeyboardFor(View targetView) {
        this.bindTarget(targetView);

        // If the soft keyboard is up, the pad is not shown now; the listener shows it once the
        // soft keyboard is reported hidden.
        if (keyboardShowing) {
            pendingShow = true;
            AppUtils.showSoftKeyboard(targetView.getContext(), targetView, false);
        } else {
            showKeyboard();
        }
    }

    void hideKeyboard() {
        // `GONE` frees the pad's layout space, unlike `INVISIBLE`.
        setVisibility(View.GONE);
        setEnabled(false);
        ComponentRegistry.setKeyboardVisible(false);
    }

    void bindTarget(View targetView) {
        this.targetView = targetView;

        // The target fills in a fresh `EditorInfo`. The extended type defaults to 0 when the
        // target provides no extras, which disables the special key.
        EditorInfo editorInfo = new EditorInfo();
        this.inputConnection = targetView.onCreateInputConnection(editorInfo);

        int extendedInputType = 0;
        if (editorInfo.extras != null) {
            extendedInputType = editorInfo.extras.getInt("com.norlatix.input_extra.extended_input_type");
        }
        this.updateSpecialKey(extendedInputType);
    }

    void unbindTarget() {
        this.targetView = null;
    }

    private void updateSpecialKey(int extendedInputType) {
        // The special key is re-enabled and given `keyClickListener` on every bind. For type
        // values other than 0 to 3, the text and tag from the previous binding stay in place.
        this.specialKey.setEnabled(true);
        this.specialKey.setOnClickListener(keyClickListener);

        switch (extendedInputType) {
            case 1:
                this.specialKey.setText(this.getContext().getString(R.string.norlatix_key_text_x));
                // The key code is stored as a string because `keyCodeOf` parses the tag back into
                // an int.
                this.specialKey.setTag(String.valueOf(KeyEvent.KEYCODE_X));
                break;
            case 2:
                this.specialKey.setText(this.getContext().getString(R.string.norlatix_key_text_dot));
                this.specialKey.setTag(String.valueOf(KeyEvent.KEYCODE_NUMPAD_DOT));
                break;
            case 0:
                this.specialKey.setEnabled(false);
                this.specialKey.setText("");
                break;
            case 3:
                this.specialKey.setText(this.getContext().getString(
                        R.string.norlatix_key_text_forget_password));
                this.specialKey.setOnTouchListener(null);
                // For type 3 the click opens the find-password entry instead of sending a key, so
                // the tag is not read.
                this.specialKey.setOnClickListener(findPasswordListener);
                break;
        }
    }

    private KeyEvent createKeyEvent(int action, int code) {
        KeyEvent e = new KeyEvent(action, code);
        // `FLAG_KEEP_TOUCH_MODE` marks the event so delivering it does not take the UI out of
        // touch mode.
        e = KeyEvent.changeFlags(e, KeyEvent.FLAG_KEEP_TOUCH_MODE);
        return e;
    }
}
