/*
 * Bottom sheet dialog that always opens fully expanded: onStart sets the behavior to
 * STATE_EXPANDED each time the dialog starts, so content is never first shown collapsed at peek
 * height.
 */
package com.xiaomi.jr.app.accounts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MifiBottomSheetDialog extends BottomSheetDialog {

    public MifiBottomSheetDialog(@NonNull Context context) {
        this(context, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public MifiBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }
}
