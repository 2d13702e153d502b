package com.syvonix.lib.applet.keyboardaccessory;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

/**
 * The keyboard accessories of a page, one per input id: inserted, updated and removed by the page's
 * JS, shown and hidden with the keyboard.
 */
public interface IKeyboardAccessoryManager {
    void onDestroy();

    /**
     * The option and callback id come from the page's JS and may be null. A malformed option
     * surfaces to the caller as a JSONException.
     */
    void insertKeyboardAccessory(int keyboardHeight, @Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException;

    void updateKeyboardAccessory(@Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException;

    void removeKeyboardAccessory(@Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException;

    /**
     * Null when no accessory is held for that input id.
     */
    @Nullable
    KeyboardAccessory getKeyboardAccessory(long inputId);

    void onKeyboardShow(long inputId, int height);

    void onKeyboardHide(long inputId);

    int getKeyboardAccessoriesHeight();
}
