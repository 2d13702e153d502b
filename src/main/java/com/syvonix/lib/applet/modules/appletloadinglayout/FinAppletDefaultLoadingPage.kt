package com.syvonix.lib.applet.modules.appletloadinglayout

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The loading page of an applet screen when its config names none: a white page with a spinner, or
 * the failure's title and message; with both hidden the pages show through.
 */
class FinAppletDefaultLoadingPage(context: Context) : IFinAppletLoadingPage(context) {

    /**
     * White and full size, so it hides the pages while it is shown.
     */
    override val loadingLayout: View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        addView(ProgressBar(context))
    }

    private val failureTitle = TextView(context).apply {
        textSize = 17f
        setTextColor(Color.BLACK)
    }

    private val failureMessage = TextView(context).apply { setTextColor(Color.DKGRAY) }

    override val failureLayout: View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        // Starts hidden. onLoadingFailure only fills its text and does not change its visibility.
        visibility = View.GONE
        addView(failureTitle)
        addView(failureMessage)
    }

    init {
        // Added after the loading layout, the failure layout sits above it when both are visible.
        addView(loadingLayout, FrameLayout.LayoutParams(MATCH, MATCH))
        addView(failureLayout, FrameLayout.LayoutParams(MATCH, MATCH))
    }

    override fun onLoadingFailure(title: String?, message: String?) {
        failureTitle.text = title
        failureMessage.text = message
        // With no message only the title shows, with no empty line under it.
        failureMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private companion object {
        const val MATCH = FrameLayout.LayoutParams.MATCH_PARENT
    }
}
