package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Soft keyboard helpers. */
object KeyboardUtils {

    /** Hides the soft keyboard of the activity's focused view, or of its window if none has focus. */
    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        // Hiding needs only a window token, so when no view has focus, the window's decor view
        // does.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows the soft keyboard for view, giving it the focus first. */
    @JvmStatic
    fun showSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // The focus comes first because the keyboard is shown for the focused view. SHOW_IMPLICIT
        // asks for the keyboard without forcing it.
        view.requestFocus()
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the soft keyboard: of view's window, else of the activity that context is. */
    @JvmStatic
    @JvmOverloads
    fun hideKeyboard(context: Context, view: View? = null) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // With no view given and a context that is not an activity, nothing is hidden.
        val target = view ?: (context as? Activity)?.let { it.currentFocus ?: it.window?.decorView } ?: return
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }
}
