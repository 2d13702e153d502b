package com.norlatix.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message, shown while a payment step waits.
 */
public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 24dp in pixels, e.g. 72 px at density 3.0; the cast truncates any fraction.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Half the padding, 12dp, only between the spinner and the text.
        messageView.setPadding(padding / 2, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * Works before or after show, since the text view exists from construction.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }
}
