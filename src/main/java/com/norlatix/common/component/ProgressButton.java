package com.norlatix.common.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.norlatix.common.R;

/**
 * A button that, while its action runs, is disabled and says it is loading.
 */
public class ProgressButton extends AppCompatButton {
    private CharSequence savedText;
    private boolean inProgress;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startProgress() {
        // A second start would save the loading text as the label, so it is ignored.
        if (inProgress) {
            return;
        }
        inProgress = true;
        savedText = getText();
        setText(R.string.norlatix_loading);
        setEnabled(false);
    }

    public void stopProgress() {
        // Stopping without a start leaves the text and enabled state alone.
        if (!inProgress) {
            return;
        }
        inProgress = false;
        setText(savedText);
        // This always re-enables the button, even if it was disabled before startProgress.
        setEnabled(true);
    }
}
