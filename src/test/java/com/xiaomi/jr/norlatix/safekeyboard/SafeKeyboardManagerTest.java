package com.xiaomi.jr.norlatix.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardManagerTest {

    /**
     * Depth-first search for the first KeyView whose label text equals label; returns null if none
     * matches. contentEquals compares the label with any CharSequence, spans included.
     */
    private static View findKey(View view, String label) {
        if (view instanceof KeyView) {
            TextView text = view.findViewById(R.id.label_textview);
            if (text != null && label.contentEquals(text.getText())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findKey(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void numberKeyboardTypesIntoTheBoundField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        // The field becomes the content before the keyboard is created around it.
        activity.setContentView(field);

        SafeKeyboardView keyboard = SafeKeyboardManager.getOrCreateKeyboardView(activity, "number");
        // the keyboard is found again instead of wrapping the content twice
        assertSame(keyboard, SafeKeyboardManager.getOrCreateKeyboardView(activity, "number"));
        SafeKeyboardManager.bindKeyboard(field, keyboard);
        SafeKeyboardManager.showKeyboardFor(keyboard, field, "number");
        // focusing the field shows the keyboard for it
        field.requestFocus();

        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // A shown keyboard has a measured height; the "none" keyboard stays at 0.
        assertTrue(keyboard.getKeyboard().getHeight() > 0);
        // A missing label returns null, so the click throws instead of passing quietly.
        findKey(keyboard, "5").performClick();
        findKey(keyboard, "0").performClick();
        // Key presses append in order.
        assertEquals("50", field.getText().toString());

        SafeKeyboardManager.hideKeyboard(keyboard);
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void noneKeyboardStaysHiddenAndUnknownTypesAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new EditText(activity));
        SafeKeyboardView keyboard = SafeKeyboardManager.getOrCreateKeyboardView(activity, "none");
        SafeKeyboardManager.showKeyboardIfNeeded(keyboard);
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(0, keyboard.getKeyboard().getHeight());

        try {
            // An unknown type throws TypeNotPresentException. The AssertionError below is not of
            // that type, so it escapes the catch and fails the test.
            SafeKeyboardManager.setupKeyboard(keyboard, null, "qwerty");
            throw new AssertionError("unknown keyboard type accepted");
        } catch (TypeNotPresentException expected) {
            // refused
        }
    }
}
