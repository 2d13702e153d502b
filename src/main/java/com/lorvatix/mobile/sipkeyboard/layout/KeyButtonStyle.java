/*
 * Adds three image names to BaseStyle, and applyKeyboardType fills the normal and highlight names
 * from the key type and the keyboard layout. QWERT_KEYBOARD maps caps lock, delete, done and logo
 * keys to their own names, while every other KeyboardType maps only delete and done. defaultImage
 * is never touched by that mapping and changes only through its setter.
 */
package com.lorvatix.mobile.sipkeyboard.layout;

import com.lorvatix.mobile.sipkeyboard.KeyboardType;

public final class KeyButtonStyle extends BaseStyle {

    private String defaultImage;

    private String normalImage;

    private String highlightImage;

    public final String getHighlightImage() {
        return highlightImage;
    }

    // Sets the image names for special keys; other keys keep their current images.
    public final void applyKeyboardType(KeyboardType type) {
        // Both start null, but every path that reaches the setters assigns them, because unmatched
        // keys return early.
        String normal = null;
        String highlight = null;
        // The key id is read from the inherited keyType field, so that field must hold an
        // InputConfig key constant before this runs.
        int btnId = this.getKeyType();
        // A null type throws NullPointerException at the switch, before any image is changed.
        switch (type) {
            case QWERT_KEYBOARD:
                if (btnId == InputConfig.CAPS_LOCK) {
                    normal = "complete_capslock_normal";
                    highlight = "complete_capslock_highlight";
                } else if (btnId == InputConfig.DELETE) {
                    normal = "complete_delete_normal";
                    highlight = "complete_delete_highlight";
                } else if (btnId == InputConfig.DONE) {
                    normal = "complete_done_normal";
                    highlight = "complete_done_highlight";
                } else if (btnId == InputConfig.LOGO) {
                    // The logo uses one image name for both states, so its highlight name equals
                    // its normal name.
                    normal = "logo_image";
                    highlight = "logo_image";
                } else {
                    return;
                }
                break;
            // Any layout other than QWERT_KEYBOARD lands here; caps lock and logo keys return
            // early and keep their current images.
            default:
                if (btnId == InputConfig.DELETE) {
                    normal = "digit_delete_normal";
                    highlight = "digit_delete_highlight";
                } else if (btnId == InputConfig.DONE) {
                    normal = "digit_done_normal";
                    highlight = "digit_done_highlight";
                } else {
                    return;
                }
                break;
        }
        setNormalImage(normal);
        setHighlightImage(highlight);
    }

    public final void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public final void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public final void setHighlightImage(String highlightImage) {
        this.highlightImage = highlightImage;
    }

    public final String getDefaultImage() {
        return defaultImage;
    }

    public final String getNormalImage() {
        return normalImage;
    }
}
