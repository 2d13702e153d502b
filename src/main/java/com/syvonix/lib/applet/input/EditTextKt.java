/*
 * Stores and reads a per-EditText hold-keyboard flag as a view tag under one fixed resource id.
 */
package com.syvonix.lib.applet.input;

import android.widget.EditText;

import com.syvonix.lib.applet.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * @description EditText的拓展内容
 */

public final class EditTextKt {
    public static final void setHoldKeyboard(@NotNull EditText editText, boolean hold) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$setHoldKeyboard");
        editText.setTag(R.id.fin_applet_hold_keyboard, Boolean.valueOf(hold));
    }

    public static final boolean isHoldKeyboard(@NotNull EditText editText) {
        Intrinsics.checkParameterIsNotNull(editText, "$this$isHoldKeyboard");
        Object tag = editText.getTag(R.id.fin_applet_hold_keyboard);
        // Only a stored Boolean true yields true; a missing tag, a false value or a tag of any
        // other type all give false.
        return Intrinsics.areEqual((Boolean)(tag instanceof Boolean ? tag : null), (Object)true);
    }
}
