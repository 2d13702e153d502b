package com.xiaomi.jr.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.scaffold.ActivityStack;

import org.aspectj.lang.JoinPoint;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows dialog fragments in the activity of a context and remembers them by tag.
 */
public class DialogManager {
    /**
     * Weak references, so a remembered dialog does not keep its fragment alive. Showing a tag
     * again replaces the older entry.
     */
    private static final Map<String, WeakReference<DialogFragment>> sDialogs = new HashMap<>();

    /**
     * Shows the dialog unless neither the context nor the top of the stack is a live activity, or
     * its state is already saved.
     * Returns whether it was shown.
     */
    public static boolean show(DialogFragment dialog, Context context, String tag) {
        FragmentActivity activity = toActivity(context);
        if (dialog == null || activity == null || activity.isFinishing()) {
            return false;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Showing after the state is saved would throw, so the dialog is logged and dropped.
        if (manager.isStateSaved()) {
            MifiLog.w("DialogManager", "state saved, dialog not shown: " + tag);
            return false;
        }
        dialog.show(manager, tag);
        // Only dialogs that were shown are remembered.
        sDialogs.put(tag, new WeakReference<>(dialog));
        return true;
    }

    public static boolean showDialog(DialogFragment dialog, Context context, String tag) {
        return show(dialog, context, tag);
    }

    public static boolean isShowing(String tag) {
        WeakReference<DialogFragment> ref = sDialogs.get(tag);
        DialogFragment dialog = ref != null ? ref.get() : null;
        // Counts as showing when added or still holding its dialog, and not being removed.
        return dialog != null && (dialog.isAdded() || dialog.getDialog() != null) && !dialog.isRemoving();
    }

    public static void dismissDialog(DialogFragment dialog) {
        // A dialog with no fragment manager can't be dismissed. State loss is allowed so this also
        // works after the state is saved.
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismissAllowingStateLoss();
        }
        // Also clears entries whose dialogs were collected.
        sDialogs.values().removeIf(ref -> ref.get() == null || ref.get() == dialog);
    }

    private static FragmentActivity toActivity(Context context) {
        // An activity is itself a ContextWrapper, so it is found before unwrapping. Activities
        // that are not fragment activities are unwrapped past.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context without an activity (the Application) shows over the live top activity.
        Activity top = ActivityStack.getInstance().getTopActivity();
        return top instanceof FragmentActivity ? (FragmentActivity) top : null;
    }

    // Body of the log call that the log aspect wraps.
    static final void logMessage(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
