package com.android.thinkive.framework.keyboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.jalvirex.framework.keyboard2.Key;
import com.android.jalvirex.framework.keyboard2.KeyContentView;
import com.android.jalvirex.framework.keyboard2.KeyboardService;
import com.android.thinkive.framework.JalvirexInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The framework's own keyboard: a bound field shows the digit keyboard and its keys type and delete. */
@RunWith(RobolectricTestRunner.class)
public class TkKeyboardManagerTest {

    /**
     * Scans direct children only and returns null when no key has that code. Keys nested deeper
     * would not be found.
     */
    private static Key key(KeyContentView content, int code) {
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof Key && ((Key) child).codes == code) return (Key) child;
        }
        return null;
    }

    /**
     * Taps the key's centre by sending DOWN then UP straight to the content view. Coordinates are
     * relative to that view.
     */
    private static void tap(KeyContentView content, Key key) {
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = key.getTop() + key.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        content.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        content.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void digitKeyboardTypesIntoTheBoundFieldAndDeletes() {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditText field = new EditText(activity);
        root.addView(field);
        activity.setContentView(root);

        TkKeyboardManager.builder(activity).bindingKeyboard(field, TkKeyboardManager.KEYBOARD_TYPE_DIGITAL);
        // The keyboard-shown flag is checked only after the field has taken focus.
        field.requestFocus();

        KeyContentView content = KeyboardService.getKeyboardService(activity).getContentView();
        // The view is measured and laid out by hand at 1080x800 so keys get real bounds; otherwise
        // every centre would be 0,0.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 800);
        Key one = key(content, '1');
        // -5 is the delete code, as in Android's Keyboard.KEYCODE_DELETE.
        Key delete = key(content, -5);
        assertNotNull(one);
        assertNotNull(delete);
        assertTrue(KeyboardService.hasShowUserKeyBoard);

        tap(content, one);
        tap(content, one);
        assertEquals("11", field.getText().toString());
        // Delete removes one character, so "11" becomes "1".
        tap(content, delete);
        assertEquals("1", field.getText().toString());
    }
}
