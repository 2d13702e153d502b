/*
 * Static helpers that show or hide the soft keyboard for a view, and that set whether an EditText
 * raises the keyboard when it gains focus, calling the platform method directly on newer releases
 * and through reflection on older ones.
 */
package com.xiaomi.jr.norlatix.safekeyboard.inputmethod;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class InputMethodUtils {
    public static void toggleSoftInput(Context context, View view, boolean show) {
        if (view == null) {
            return;
        }
        // A null view returns early above, so the manager is only looked up when there is
        // something to act on.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            inputMethodManager.showSoftInput(view, 1);
        } else {
            // Hiding works through the view's window token, so the view must be attached to a
            // window for this to have an effect.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setSoftInputShownOnFocus(EditText editText, boolean showOnFocus) {
        // The check is strictly greater than, so on API 21 itself the reflection branch below
        // runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(showOnFocus);
            return;
        }
        // Older platforms: call the method through reflection, ignoring failures.
        try {
            // getMethod also finds public methods inherited from TextView, and any failure leaves
            // the setting unchanged.
            Method declaredMethod = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(editText, Boolean.valueOf(showOnFocus));
        } catch (Exception ignored) {
        }
    }
}
