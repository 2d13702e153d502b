package com.syvonix.lib.applet.page.view.moremenu

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.FinAppHomeActivity

/**
 * The page's "more" menu: a dimmed layer over the page with a panel at its bottom. The panel
 * offers "Forward" (while the applet has called showShareMenu), "Feedback" and "Cancel"; a tap
 * outside it closes the menu.
 */
class MoreMenuView(context: Context) : FrameLayout(context) {

    /** What the menu needs of its page. */
    interface MoreMenuListener {
        fun getWebViewId(): Int
        fun getPagePath(): String?
        fun getCurrentUrl(): String?
    }

    var moreMenuListener: MoreMenuListener? = null

    /** Set by the showShareMenu/hideShareMenu APIs: whether "Forward" is offered. */
    var showForwardMenuByAppletApi = false
        set(value) {
            field = value
            // GONE rather than INVISIBLE, so the panel shrinks instead of keeping an empty row.
            forwardItem.visibility = if (value) View.VISIBLE else View.GONE
        }

    private val panel = LinearLayout(context)
    private val forwardItem = item(R.string.fin_applet_more_menu_forward) { forward() }

    init {
        // Starts hidden; show and dismiss only toggle visibility, so the menu stays attached
        // between uses.
        visibility = View.GONE
        // Black at alpha 0x66 (102 of 255), a dim of about 40%.
        setBackgroundColor(Color.argb(0x66, 0, 0, 0))
        setOnClickListener { dismiss() }
        panel.orientation = LinearLayout.VERTICAL
        panel.setBackgroundColor(Color.WHITE)
        // The panel consumes its own taps, so a tap on it does not reach the dim layer and close
        // the menu.
        panel.isClickable = true
        // Forward stays hidden until showForwardMenuByAppletApi is set true.
        forwardItem.visibility = View.GONE
        panel.addView(forwardItem)
        panel.addView(item(R.string.fin_applet_more_menu_feedback) { feedback() })
        // Cancel needs no action of its own, because every row dismisses the menu when tapped.
        panel.addView(item(R.string.fin_applet_cancel) { })
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    private fun item(text: Int, action: () -> Unit): TextView = TextView(context).apply {
        setText(text)
        setTextColor(Color.BLACK)
        textSize = 16f
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        setOnClickListener {
            // The menu closes before the action runs, so an action that returns early still leaves
            // it closed.
            dismiss()
            action()
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun dismiss() {
        visibility = View.GONE
    }

    /** In landscape the panel keeps to the middle half of the width. */
    fun updateLayout(orientation: Int) {
        val lp = panel.layoutParams as LayoutParams
        // A 2400 px wide screen gives a 1200 px panel, centred at the bottom.
        lp.width = if (orientation == Configuration.ORIENTATION_LANDSCAPE) resources.displayMetrics.widthPixels / 2
        else LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        panel.layoutParams = lp
    }

    private fun forward() {
        // Nothing happens unless the view's context is a FinAppHomeActivity.
        val activity = context as? FinAppHomeActivity ?: return
        val listener = moreMenuListener
        // With no listener all three values are null and the helper falls back to the current
        // page.
        MoreMenuHelper.invokeForwardMenuAction(activity, listener?.getWebViewId(), listener?.getPagePath(),
            listener?.getCurrentUrl(), "menu")
    }

    private fun feedback() {
        val activity = context as? FinAppHomeActivity ?: return
        MoreMenuHelper.goToFeedbackPage(activity) { fields ->
            activity.invokeAidlServerApi("feedback") { feedback(fields) }
        }
    }

    companion object {
        fun create(context: Context): MoreMenuView = MoreMenuView(context)
    }
}
