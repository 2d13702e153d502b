/*
 * EditText whose accessibility node reports the content description instead of the typed text, so
 * a screen reader speaks the description once the field holds text.
 */
package com.norlatix.wallet.component.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class NorlatixEditText extends EditText {

    public NorlatixEditText(Context context) {
        super(context);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        // All three conditions must hold; an empty field or an empty description leaves the node
        // text that super set.
        if (getText() != null && !TextUtils.isEmpty(getText().toString()) && !TextUtils.isEmpty(getContentDescription())) {
            info.setText(getContentDescription());
        }
    }

    public NorlatixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorlatixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
