/*
 * A row of single-digit input boxes for an SMS code, configured from styled attributes. All boxes
 * share one text watcher, key listener and focus listener. Typing a digit moves focus to the first
 * empty box and reports the change, backspace clears the last filled box, and focusing any box
 * sends focus to the first empty one. getResult joins the boxes in order, and onInputComplete
 * fires once the last box holds a digit.
 */
package com.norlatix.wallet.component.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.component.FontUtils;
import com.norlatix.wallet.platform.R;

import java.lang.reflect.Field;

public class CaptchaSpaceEditText extends LinearLayout {

    /**
     * 验证码位数
     */
    private int codeLength;
    private int textColor;
    private float textSize;
    private int cursorRes;
    private boolean cursorVisible;
    private int normalBgRes;
    private int fillBgRes;
    private OnCodeInputListener codeFinishListener;

    /**
     * Any box gaining focus triggers refreshFocus, so a tap on another box moves focus to the
     * first empty one. With boxes 1 and 2 filled out of 4, tapping box 4 ends with box 3 focused.
     */
    private final View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            refreshFocus();
        }
    };

    private final OnKeyListener keyListener = (v, keyCode, event) -> {
        int action = event.getAction();
        // 回退键 and  检测按下事件，因为每次事件都会走两遍（一次 ACTION_DOWN,一次 ACTION_UP）：
        if (keyCode == KeyEvent.KEYCODE_DEL && action == KeyEvent.ACTION_DOWN) {
            handleBackspace();
        }
        // Returning false leaves the event to the box's own key handling after the backspace step.
        return false;
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing a box, by backspace or clearAll, produces an empty editable and stops here,
            // so a clear never moves focus or notifies the listener.
            if (editable.length() == 0) return;
            // 切换到下一个输入框
            refreshFocus();
            if (codeFinishListener != null) {
                // Only the text of the box that changed is passed here, which is a single
                // character rather than the whole code.
                codeFinishListener.onInputChanged(editable.toString());
                // Completion is judged by the last box alone.
                EditText editText = (EditText) getChildAt(codeLength - 1);
                if (editText.getText().length() > 0) {
                    codeFinishListener.onInputComplete(getResult());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    public CaptchaSpaceEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptchaUnderLineView);
            // Defaults are 4 digits, 16 pixel text and a visible cursor. These are read only when
            // attrs is non-null.
            codeLength = typedArray.getInteger(R.styleable.CaptchaUnderLineView_captcha_et_number, 4);
            textColor = typedArray.getColor(R.styleable.CaptchaUnderLineView_captcha_et_text_color, getResources().getColor(R.color.airstar_text_color));
            textSize = typedArray.getDimensionPixelSize(R.styleable.CaptchaUnderLineView_captcha_et_text_size, 16);
            cursorRes = typedArray.getResourceId(R.styleable.CaptchaUnderLineView_captcha_et_cursor, R.drawable.airstar_edittext_cursor_bg);
            cursorVisible = typedArray.getBoolean(R.styleable.CaptchaUnderLineView_captcha_et_cursor_visible, true);
            normalBgRes = typedArray.getResourceId(R.styleable.CaptchaUnderLineView_captcha_et_normal_bg, R.drawable.sms_captcha_space_underline_normal_bg);
            fillBgRes = typedArray.getResourceId(R.styleable.CaptchaUnderLineView_captcha_et_fill_bg, R.drawable.sms_captcha_space_underline_fill_bg);
            typedArray.recycle();
        }
        addEditTexts();
    }

    private void handleBackspace() {
        // Scans from the last box back: empty boxes get the normal background, and the first
        // filled box found is emptied and focused. Example: with digits in boxes 1 and 2 of 4,
        // boxes 4 and 3 get the normal background, and box 2 is cleared and focused.
        for (int i = codeLength - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            if (editText.getText().length() >= 1) {
                editText.setText("");
                editText.setCursorVisible(cursorVisible);
                editText.requestFocus();
                break;
            } else {
                editText.setBackground(getResources().getDrawable(normalBgRes));
            }
        }
    }

    private void addEditTexts() {
        for (int i = 0; i < codeLength; i++) {
            SafeEditText editText = new SafeEditText(getContext());
            setupEditText(editText);
            addView(editText);
        }
    }

    private void setEditTextCursorDrawable(EditText editText) {
        if (!cursorVisible) {
            return;
        }
        try {
            // 通过反射设置光标样式
            @SuppressLint("SoonBlockedPrivateApi")
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, cursorRes);
        } catch (Exception ex) {
        }
    }

    public String getResult() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            EditText childAt = (EditText) getChildAt(i);
            res.append(childAt.getText());
        }
        return res.toString();
    }

    public void setOnCodeFinishListener(OnCodeInputListener onCodeInputListener) {
        this.codeFinishListener = onCodeInputListener;
    }

    /**
     * setup edit text 初始化单个验证码数字输入框
     */
    private void setupEditText(SafeEditText editText) {
        // Width comes from the text-size dimension and height from the cell-size dimension. A
        // weight of 1 shares any extra row width equally among the boxes.
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.norlatix_pwd_input_view_text_size), getResources().getDimensionPixelSize(R.dimen.norlatix_pwd_input_view_ceil_size));
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        editText.setLayoutParams(params);
        editText.setGravity(Gravity.CENTER);
        editText.setTextColor(textColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setCursorVisible(cursorVisible);
        editText.setBackground(getResources().getDrawable(normalBgRes));
        // The one-character length filter keeps each box to a single digit, which the focus and
        // backspace steps rely on.
        final InputFilter[] filters = {new InputFilter.LengthFilter(1)};
        editText.setFilters(filters);
        editText.setTypeface(FontUtils.getTypeface(getContext(), FontUtils.FontType.MITYPE.toInt()));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        setEditTextCursorDrawable(editText);
        //add listener
        editText.addTextChangedListener(textWatcher);//监听
        editText.setOnKeyListener(keyListener);//监听回退键
        editText.setOnFocusChangeListener(focusChangeListener);//监听焦点
    }

    /**
     * 刷新焦点和删除按钮切换输入框
     */
    private void refreshFocus() {
        int childCount = getChildCount();
        // Every box up to and including the first empty one gets the filled background, and that
        // empty box gets focus and the cursor. When all boxes are filled, the last box takes focus
        // with its cursor hidden.
        for (int i = 0; i < childCount; i++) {
            EditText editText = (EditText) getChildAt(i);
            editText.setBackground(getResources().getDrawable(fillBgRes));
            if (editText.getText().length() < 1) {
                editText.setCursorVisible(cursorVisible);
                editText.requestFocus();
                break;
            } else {
                editText.setCursorVisible(false);
                if (i == childCount - 1) {
                    editText.requestFocus();
                }
            }
        }
    }

    /**
     * 获取焦点，显示键盘
     */
    public void requestFocusWithIme() {
        EditText editText = (EditText) getChildAt(0);
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        ComponentRegistry.showSoftInput(editText);
    }

    /**
     * 清空当前内容
     */
    public void clearAll() {
        // Boxes are emptied from last to first, and focus and the cursor return to box 1.
        // Backgrounds are left as they were.
        for (int i = codeLength - 1; i >= 0; i--) {
            EditText editText = (EditText) getChildAt(i);
            editText.setText("");
            if (i == 0) {
                editText.setCursorVisible(cursorVisible);
                editText.requestFocus();
            }
        }
    }

    public interface OnCodeInputListener {

        void onInputChanged(String code);

        void onInputComplete(String code);
    }

}
