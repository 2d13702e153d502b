package com.xiaomi.jr.norlatix.safekeyboard;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The keyboard that SafeKeyboardManager attaches under an activity's content: a KeyboardBarView
 * and the rows of KeyViews of its KeyboardLayout. A key press is sent as key events to the view
 * it was shown for.
 */
public class SafeKeyboardView extends LinearLayout {
    private KeyboardLayout keyboard;
    private View target;

    public SafeKeyboardView(Context context) {
        this(context, null);
    }

    public SafeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.jr_norlatix_safe_keyboard_bar_bg);
        // Hidden until show is called.
        setVisibility(GONE);
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(KeyboardLayout keyboard) {
        this.keyboard = keyboard;
        // Drops the views of the previous layout; an empty layout leaves no children at all.
        removeAllViews();
        if (keyboard.getRows().isEmpty()) {
            return;
        }
        Context context = getContext();
        KeyboardBarView bar = new KeyboardBarView(context);
        bar.setBackgroundResource(R.drawable.jr_norlatix_safe_keyboard_bar_bg);
        if (keyboard.getKeyboardBarTitle() != null) {
            bar.setTitle(keyboard.getKeyboardBarTitle());
        }
        // Hiding keeps the target, so a later show(null) types into the same view.
        bar.findViewById(R.id.hide_imageview).setOnClickListener(v -> hide());
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboard.getKeyboardBarHeight()));
        for (List<KeyboardLayout.Key> row : keyboard.getRows()) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            LayoutParams rowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboard.getKeyHeight());
            // The gap goes above every row, the first included, matching getHeight's rows *
            // (keyHeight + verticalGap).
            rowParams.topMargin = keyboard.getVerticalGap();
            addView(rowView, rowParams);
            for (int i = 0; i < row.size(); i++) {
                rowView.addView(createKeyView(context, row.get(i)), keyParams(i));
            }
        }
    }

    private LayoutParams keyParams(int index) {
        // Zero width with weight 1 gives every key in a row an equal share of what the margins
        // leave.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        // Gaps only between keys, none before the first.
        if (index > 0) {
            params.leftMargin = keyboard.getHorizontalGap();
        }
        return params;
    }

    private KeyView createKeyView(Context context, final KeyboardLayout.Key key) {
        KeyView keyView = new KeyView(context);
        if (key.icon != null) {
            keyView.setIcon(key.icon, key.iconTint);
        } else if (key.label != null) {
            keyView.setLabel(key.label, keyboard.getKeyLabelSize(), keyboard.getKeyLabelColor());
        }
        keyView.setEnabled(key.enabled);
        // A disabled key gets no background and no click listener, so it never reaches onKey.
        if (key.enabled) {
            keyView.setBackgroundResource(R.drawable.jr_norlatix_safe_keyboard_key);
            keyView.setOnClickListener(v -> onKey(key.code, key.label));
        }
        return keyView;
    }

    /**
     * Types the key into the field it was shown for: an EditText gets the label (or loses the
     * character before the cursor for delete) directly, other views get the key events.
     */
    void onKey(int code, String label) {
        if (code == KeyboardLayout.CODE_HIDE) {
            hide();
            return;
        }
        if (target == null) {
            return;
        }
        if (target instanceof EditText) {
            Editable text = ((EditText) target).getText();
            // Selection is -1 when the text has no cursor, hence the clamp to 0; min/max order a
            // selection made backwards.
            int start = Math.max(0, Math.min(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)));
            int end = Math.max(0, Math.max(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)));
            if (code == KeyEvent.KEYCODE_DEL) {
                // Delete removes the selection if any, else the character before the cursor; at
                // position 0 nothing happens.
                if (end > start) {
                    text.delete(start, end);
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
            } else if (label != null) {
                text.replace(start, end, label);
            }
            return;
        }
        // A non-EditText target gets a down and an up event with the same time and no repeat.
        long now = SystemClock.uptimeMillis();
        target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    }

    /** Shows the keyboard; a null view keeps the view it was last shown for. */
    public void show(View view) {
        if (view != null) {
            target = view;
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
