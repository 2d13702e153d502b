/*
 * Provides a full-width panel that shows above the soft keyboard and takes its height from a
 * style. It must be built with the params constructor before it is attached, because
 * onAttachedToWindow reads the lateinit params to size itself. The keyboard callbacks toggle
 * visibility and set the bottom margin, and update resizes the panel only when a non-null style
 * differs from the current one.
 */
package com.syvonix.lib.applet.keyboardaccessory

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.ext.display.dipFromFloat
import com.syvonix.lib.applet.ext.display.orZero
import com.syvonix.lib.applet.model.KeyboardAccessoryParams
import com.syvonix.lib.applet.model.KeyboardAccessoryStyle
import com.syvonix.lib.applet.page.components.keyboard.IKeyboardExtension

/**
 * @desc 键盘辅助窗
 *
 */
internal class KeyboardAccessory : FrameLayout, IKeyboardExtension {

    lateinit var params: KeyboardAccessoryParams

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, params: KeyboardAccessoryParams) : this(context) {
        this.params = params
        // Tagging the view with the params id lets the parent find it with findViewWithTag.
        tag = params.id
    }

    override fun onKeyboardShow(bottomMargin: Int) {
        visibility = View.VISIBLE
        val layoutParams = layoutParams as LayoutParams
        layoutParams.bottomMargin = bottomMargin
        requestLayout()
    }

    override fun onKeyboardHide() {
        visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateLayout(params.style)
    }

    /**
     * 更新参数
     */
    fun update(keyboardAccessoryParams: KeyboardAccessoryParams) {
        FinAppTrace.d(TAG,
                "update\r\n" +
                        "keyboardAccessoryParams : $keyboardAccessoryParams\r\n" +
                        "params: $keyboardAccessoryParams")
        // Equal params, or a null or unchanged style, leave the stored params as they are.
        if (keyboardAccessoryParams == this.params) {
            return
        }
        val oldStyle: KeyboardAccessoryStyle? = this.params.style
        keyboardAccessoryParams.style?.let { newStyle ->
            if (newStyle != oldStyle) {
                this.params = keyboardAccessoryParams
                updateLayout(newStyle)
            }
        }
    }

    /**
     * 更新布局
     */
    private fun updateLayout(style: KeyboardAccessoryStyle?) {
        val layoutParams = layoutParams as LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The height in dip is at least 200, so a style height of 150 or none gives 200, and 300
        // stays 300. The layoutParams cast requires a FrameLayout parent.
        layoutParams.height = context.dipFromFloat(style?.height.orZero().toFloat().coerceAtLeast(200f))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    companion object {
        private const val TAG = "KeyboardAccessory"
    }
}
