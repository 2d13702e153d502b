/*
 * Turns the secure input field into an amount entry field: each constructor switches the base to
 * the decimal number keyboard and installs a DecimalKeyFilter as keyInputValidator. The precision
 * and integer-length accessors cast keyInputValidator to that filter, so they depend on it still
 * being in place. The keyboard-type setter is overridden to do nothing, so the keyboard type set
 * at construction stays fixed.
 */
package com.lorvatix.mobile.sipedit;

import com.lorvatix.mobile.sipedit.touch.SipEditText;
import android.content.Context;
import android.util.AttributeSet;
import com.lorvatix.mobile.sipkeyboard.KeyboardType;

/**
 * 带有金额输入功能的安全输入框
 */
public class AmountSipEditText extends SipEditText {
    public AmountSipEditText(Context context) {
        super(context);
        setupNumberInput();
    }

    public AmountSipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupNumberInput();
    }

    public AmountSipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupNumberInput();
    }

    /**
     * 获取小数精度
     *
     * @return 小数精度
     */
    public int getDecimalPrecision() {
        // Reads from whichever DecimalKeyFilter setupNumberInput installed last.
        return ((DecimalKeyFilter) keyInputValidator).getDecimalPrecision();
    }

    /**
     * 获取允许的最大位数
     *
     * @return 最大位数
     */
    public int getIntPartMaxLen() {
        return ((DecimalKeyFilter) keyInputValidator).getIntPartMaxLen();
    }

    public void setupNumberInput() {
        // Calls the superclass setter directly because this class's own override ignores every
        // call, so going through it would leave the keyboard type unchanged.
        super.setSipKeyboardType(KeyboardType.NUMBER_DECIMAL_KEYBOARD);
        // A new filter is created on every call, so calling this again discards any precision or
        // length set earlier.
        keyInputValidator = new DecimalKeyFilter(0, 2);
    }

    /**
     * 设置小数精度
     *
     * @param val 精度
     */
    public void setDecimalPrecision(int val) {
        ((DecimalKeyFilter) keyInputValidator).setDecimalPrecision(val);
    }

    /**
     * 设置最大允许位数
     *
     * @param val 最大位数
     */
    public void setIntPartMaxLen(int val) {
        ((DecimalKeyFilter) keyInputValidator).setIntPartMaxLen(val);
    }

    /**
     * 键盘类型固定为{@link KeyboardType#NUMBER_DECIMAL_KEYBOARD},该方法调用无效。
     *
     * @param keyboardType 键盘类型
     */
    @Override
    public void setSipKeyboardType(KeyboardType keyboardType) {
        // noop
    }
}
