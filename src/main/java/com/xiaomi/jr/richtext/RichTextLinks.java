package com.xiaomi.jr.richtext;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.xiaomi.jr.R;

/**
 * Finds the activity that a link in a text view opens from, also when the view is in a dialog.
 */
public class RichTextLinks {

    /**
     * Remembers the dialog of the text view, so its links open from the dialog's activity.
     */
    public static void bindDialog(View textView, DialogFragment dialog) {
        // Holds the dialog as a view tag.
        textView.setTag(R.id.rich_text_dialog, dialog);
    }

    public static Activity getActivity(View widget) {
        Object dialog = widget.getTag(R.id.rich_text_dialog);
        // The dialog is used only while it is attached to an activity.
        if (dialog instanceof DialogFragment && ((DialogFragment) dialog).getActivity() != null) {
            return ((DialogFragment) dialog).getActivity();
        }
        Context context = widget.getContext();
        // Unwraps context wrappers until an activity is found. Gives null when none is, as with
        // the application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
