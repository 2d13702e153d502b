package com.xiaomi.jr.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.xiaomi.passport.ui.page.AccountLoginActivity;

import java.util.ArrayList;
import java.util.List;

/** Fills the login page's form (account, password) and presses its button. */
final class LoginForm {
    private LoginForm() {
    }

    /**
     * Relies on the page's layout. The first EditText in tree order gets the account and the
     * second the password, and the last Button found is clicked. Fewer than two fields throws
     * IndexOutOfBoundsException; no button throws NullPointerException.
     */
    static void enter(AccountLoginActivity page, String account, String password) {
        List<View> views = new ArrayList<>();
        collect(page.getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<>();
        Button button = null;
        for (View view : views) {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            } else if (view instanceof Button) {
                button = (Button) view;
            }
        }
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        button.performClick();
    }

    /**
     * Pre-order depth-first, parent before children, so the list follows the layout's order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
