package com.norlatix.common.component;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of the secure keyboard for the screens: the listeners that follow whether it is
 * shown, the fields that use it and the listeners of their focus; and shows or hides the system
 * soft keyboard.
 */
public final class ComponentRegistry {

    public interface KeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public interface SafeFocusChangeListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    public interface OnSafeKeyboardFocusListener {
        void onFocusChange(View view, boolean hasFocus);
    }

    private static final List<KeyboardVisibilityListener> sVisibilityListeners = new ArrayList<>();
    private static final List<SafeFocusChangeListener> sFocusListeners = new ArrayList<>();
    private static final List<OnSafeKeyboardFocusListener> sSafeFocusListeners = new ArrayList<>();
    private static KeyboardVisibilityListener sCallback;
    private static boolean sKeyboardVisible;

    private ComponentRegistry() {
    }

    public static synchronized void register(KeyboardVisibilityListener listener) {
        if (listener != null && !sVisibilityListeners.contains(listener)) {
            sVisibilityListeners.add(listener);
        }
    }

    public static synchronized void unregister(KeyboardVisibilityListener listener) {
        sVisibilityListeners.remove(listener);
    }

    public static synchronized void register(SafeFocusChangeListener listener) {
        if (listener != null && !sFocusListeners.contains(listener)) {
            sFocusListeners.add(listener);
        }
    }

    public static synchronized void register(OnSafeKeyboardFocusListener listener) {
        if (listener != null && !sSafeFocusListeners.contains(listener)) {
            sSafeFocusListeners.add(listener);
        }
    }

    public static synchronized void unregister(SafeFocusChangeListener listener) {
        sFocusListeners.remove(listener);
    }

    public static synchronized void unregister(OnSafeKeyboardFocusListener listener) {
        sSafeFocusListeners.remove(listener);
    }

    /** A field that types with the secure keyboard; its focus changes go to the focus listeners. */
    public static void register(final EditText safeField) {
        safeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                notifyFocus(v, hasFocus);
            }
        });
    }

    public static synchronized void setCallback(KeyboardVisibilityListener callback) {
        sCallback = callback;
    }

    public static boolean isKeyboardVisible() {
        return sKeyboardVisible;
    }

    public static void setKeyboardVisible(boolean visible) {
        List<KeyboardVisibilityListener> listeners;
        KeyboardVisibilityListener callback;
        synchronized (ComponentRegistry.class) {
            if (sKeyboardVisible == visible) {
                return;
            }
            sKeyboardVisible = visible;
            listeners = new ArrayList<>(sVisibilityListeners);
            callback = sCallback;
        }
        for (KeyboardVisibilityListener listener : listeners) {
            listener.onVisibilityChanged(visible);
        }
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }

    private static void notifyFocus(View view, boolean hasFocus) {
        List<SafeFocusChangeListener> focusListeners;
        List<OnSafeKeyboardFocusListener> safeListeners;
        synchronized (ComponentRegistry.class) {
            focusListeners = new ArrayList<>(sFocusListeners);
            safeListeners = new ArrayList<>(sSafeFocusListeners);
        }
        for (SafeFocusChangeListener listener : focusListeners) {
            listener.onFocusChange(view, hasFocus);
        }
        for (OnSafeKeyboardFocusListener listener : safeListeners) {
            listener.onFocusChange(view, hasFocus);
        }
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void focusAndShowSoftInput(View view) {
        if (view != null) {
            view.requestFocus();
            showSoftInput(view);
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides both the system soft keyboard and the secure keyboard. */
    public static void hideKeyboard(View view) {
        hideSoftInput(view);
        setKeyboardVisible(false);
    }
}
