package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvatix.mobile.sipedit.touch.SipEditText;

/**
 * The default bar above the secure keyboard: a logo on the left and a done button on the right,
 * which closes the keyboard and reports done to the field's SipDelegator.
 */
public class TopBarController {

    static final int HEIGHT_DP = 40;

    private final LinearLayout view;
    private final ImageView logo;
    private final TextView doneButton;

    public TopBarController(Context context, final SipEditText editText) {
        float density = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        // Side padding is 12 dp in pixels; at density 2.0 that is 24 px, with the fraction cut
        // off.
        int padding = (int) (12 * density);
        view.setPadding(padding, 0, padding, 0);

        logo = new ImageView(context);
        // Width 0 with weight 1 lets the logo take all the space left, which pushes the done
        // button to the right edge.
        view.addView(logo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        doneButton = new TextView(context);
        // The title follows the device language when the bar is built: a Chinese locale ("zh")
        // gets the Chinese title, any other gets "Done".
        doneButton.setText(context.getResources().getConfiguration().locale.getLanguage().equals("zh") ? "完成" : "Done");
        doneButton.setTextColor(Color.rgb(0x33, 0x66, 0xCC));
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. The delegator is told only when the field has one,
                // and never when it is null.
                editText.hideKeyboard();
                SipDelegator delegator = editText.getSipDelegator();
                if (delegator != null) {
                    delegator.onKeyboardDone(editText);
                }
            }
        });
        view.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return view;
    }

    public int getHeight() {
        // Rounds to the nearest pixel. At density 2.625, 40 dp is 105.0, plus 0.5, which truncates
        // to 105 px.
        return (int) (HEIGHT_DP * view.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The view that takes accessibility focus first. */
    public View getFocusView() {
        return doneButton;
    }

    public void setAccessibilityEnabled(boolean enabled) {
        // NO_HIDE_DESCENDANTS hides the logo and the done button from accessibility services too,
        // not just the bar.
        view.setImportantForAccessibility(enabled ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public void setDoneButtonTitle(String title) {
        // A null title keeps the current text.
        if (title != null) {
            doneButton.setText(title);
        }
    }

    public void setDoneButtonStyle(String title, Integer textColorRes, int style, Typeface typeface) {
        setDoneButtonTitle(title);
        if (textColorRes != null) {
            doneButton.setTextColor(ContextCompat.getColor(view.getContext(), textColorRes));
        }
        // The typeface and style are applied even when neither a title nor a colour is given.
        doneButton.setTypeface(typeface, style);
    }

    public void setLogoImage(BitmapDrawable logoImage) {
        logo.setImageDrawable(logoImage);
    }
}
