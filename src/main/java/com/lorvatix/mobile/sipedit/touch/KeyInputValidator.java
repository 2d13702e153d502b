package com.lorvatix.mobile.sipedit.touch;

/**
 * KeyInputValidator用于在文本输入时进行检查, 决定是否接受本次输入.
 */
public interface KeyInputValidator {

    /**
     * 检查即将输入的文本.
     *
     * @param input 输入的文字
     * @return 是否接受输入. true: 接受; false: 拒绝
     */
    boolean validate(SipEditText editText, String input);
}
