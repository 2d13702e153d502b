/*
 * Self-drawn six-cell PIN entry: a horizontal row of TextViews fed one digit at a time by
 * inputDigit and deleteDigit. The typed digits are kept only in inputBuffer, while each filled
 * cell shows a fixed masked character. inputCount and inputBuffer move together and always index
 * the next empty cell. Each change is reported to InputListener with the new length, and when the
 * sixth digit arrives the double-hashed password is delivered. It also sets FLAG_SECURE on the
 * Activity window while attached and clears it on detach if the flags changed.
 */
package com.norlatix.wallet.component.edit;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.data.CryptoUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.platform.R;

public class PasswordInputView extends LinearLayout {
    private static final String TAG = "PasswordInputView";

    public static final int PASSWORD_LENGTH = 6;

    private int originalWindowFlags;
    private InputListener listener;

    // ceil text size in px
    private int textSize;

    private int inputCount = 0;
    private StringBuilder inputBuffer = new StringBuilder();

    public PasswordInputView(Context context) {
        this(context, null);
    }

    public PasswordInputView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NorlatixPasswordInputView, defStyleAttr, 0);
        // Falls back to 20dp converted to pixels when pwd_input_text_size is not set.
        textSize = typedArray.getDimensionPixelSize(R.styleable.NorlatixPasswordInputView_pwd_input_text_size,
                AppUtils.dpToPx(context, 20.0F));
        typedArray.recycle();

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        // A weight sum of six, with weight 1 on each cell, splits the width evenly across the
        // cells.
        setWeightSum(PASSWORD_LENGTH);

        initViews();
    }

    private void initViews() {
        // Exactly PASSWORD_LENGTH children are added. clear, inputDigit and deleteDigit index
        // children by position and assume these are the only children.
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView textView = new TextView(getContext());

            LayoutParams layoutParams = new LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.norlatix_pwd_input_view_ceil_size),
                    getResources().getDimensionPixelSize(R.dimen.norlatix_pwd_input_view_ceil_size));
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER;

            textView.setBackground(getResources().getDrawable(R.drawable.norlatix_keyboard_input_ceil_bg));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            // The password variation makes the TextView draw its text as dots rather than as the
            // glyph.
            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            textView.setTextColor(getResources().getColor(R.color.norlatix_text_color_black));

            addView(textView);
        }
    }

    public void clear() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setText("");
        }
        // Counters are reset after the cells are emptied, so the listener sees length 0 only once
        // all state is empty.
        inputCount = 0;
        inputBuffer.setLength(0);

        if (listener != null) {
            listener.onLengthChanged(0);
        }
    }

    public void inputDigit(char digit) {
        // A seventh digit is ignored, as is any non-digit character; neither one reaches the
        // listener.
        if (inputCount == PASSWORD_LENGTH) {
            return;
        }

        if (!Character.isDigit(digit)) {
            return;
        }

        TextView textView = (TextView) getChildAt(inputCount);
        // Cells always get the text "0", never the digit itself; with the password input type, a
        // cell only shows that something was typed.
        textView.setText(String.valueOf(0));

        // Example: with two digits entered, this one goes to child 2, inputCount becomes 3, and
        // the listener gets onLengthChanged(3).
        inputCount++;
        inputBuffer.append(digit);

        if (listener != null) {
            listener.onLengthChanged(inputCount);

            // Completion is checked only inside the listener branch. The sixth digit therefore
            // yields onLengthChanged(6) followed by onPasswordComplete.
            if (inputBuffer.length() == PASSWORD_LENGTH) {
                listener.onPasswordComplete(getPassword());
            }
        }
    }

    public void deleteDigit() {
        if (inputCount == 0) {
            return;
        }

        // Decrementing first makes inputCount index the last filled cell; with three digits
        // entered, index 2 is removed from the buffer and its cell is cleared.
        inputCount--;
        inputBuffer.deleteCharAt(inputCount);

        TextView textView = (TextView) getChildAt(inputCount);
        textView.setText("");

        if (listener != null) {
            listener.onLengthChanged(inputCount);
        }
    }

    public boolean isComplete() {
        String text = inputBuffer.toString();
        return !TextUtils.isEmpty(text) && (text.length() == PASSWORD_LENGTH);
    }

    public String getPassword() {
        String text = inputBuffer.toString();
        // Any length other than six returns null, so a partial entry never yields a hash.
        if (TextUtils.isEmpty(text) || text.length() != PASSWORD_LENGTH) {
            return null;
        }
        // ensure all is digit
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return null;
            }
        }
        return CryptoUtils.hash(CryptoUtils.hash(text));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            // Flags are saved before FLAG_SECURE is added, so that detach can tell whether this
            // attach changed the window.
            originalWindowFlags = window.getAttributes().flags;
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            WalletLogger.debug(TAG, "attach context not instance of activity");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            // Equal flags mean FLAG_SECURE was already set before attach, so it is left alone; any
            // difference clears FLAG_SECURE.
            if (originalWindowFlags == window.getAttributes().flags) {
                WalletLogger.debug(TAG, "detach do not clear flags");
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            WalletLogger.debug(TAG, "detach context not instance of activity");
        }
    }

    /**
     * Only one listener is kept, and a new call replaces the previous one.
     */
    public void setPassInputListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {
        void onLengthChanged(int length);

        void onPasswordComplete(String password);
    }
}
