/*
 * Holds four color settings for a keyboard skin as "#AARRGGBB" strings, exposed through plain
 * getters and setters. The setters store any string as given, without parsing or checking it.
 */
package com.android.jalvirex.framework.keyboard2;

public class KeyboardBlackSkin {

    /**
     * Every default color is fully opaque (alpha ff).
     */
    private String keyNormalBgColor = "#fff8f8f8";
    private String keyPressedBgColor = "#ffb4b4b4";
    private String keyboardBgColor = "#ff393b39";
    private String notPressedStateBgColor = "#ffdddddd";

    public String getKeyNormalBgColor() {
        return keyNormalBgColor;
    }

    public String getKeyPressedBgColor() {
        return keyPressedBgColor;
    }

    public String getKeyboardBgColor() {
        return keyboardBgColor;
    }

    public String getNotPressedStateBgColor() {
        return notPressedStateBgColor;
    }

    public void setKeyNormalBgColor(String keyNormalBgColor) {
        this.keyNormalBgColor = keyNormalBgColor;
    }

    public void setKeyPressedBgColor(String keyPressedBgColor) {
        this.keyPressedBgColor = keyPressedBgColor;
    }

    public void setKeyboardBgColor(String keyboardBgColor) {
        this.keyboardBgColor = keyboardBgColor;
    }

    public void setNotPressedStateBgColor(String notPressedStateBgColor) {
        this.notPressedStateBgColor = notPressedStateBgColor;
    }
}
