package com.syvonix.lib.applet.input

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syvonix.lib.applet.R

/**
 * The bar that sits on the soft keyboard while a textarea is edited: its button ends the editing
 * (ConfirmBarCallback.onConfirm).
 */
class TextAreaConfirmBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface ConfirmBarCallback {
        fun onConfirm()
    }

    var callback: ConfirmBarCallback? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        // Hidden until show is called.
        visibility = View.GONE
        addView(Button(context).apply {
            setText(R.string.fin_applet_text_area_confirm)
            setOnClickListener { callback?.onConfirm() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the bar right above a keyboard keyboardHeight px high. */
    fun show(keyboardHeight: Int) {
        (layoutParams as? FrameLayout.LayoutParams)?.let {
            // Only a FrameLayout parent gets the margin. Under any other parent the bar only
            // becomes visible.
            it.bottomMargin = keyboardHeight
            // Reassigned so that the new margin is laid out.
            layoutParams = it
        }
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
