/*
 * Lays out a native view, the cover, over a web page from CoverParams. attach stores the params on
 * the ICover and adds the cover either to a parent cover or straight into the parent layout. It
 * then has the subclass add its content and runs applyCoverParams. applyCoverParams merges new
 * params into the stored ones and turns position, style and zIndex into size, margins, background,
 * padding and transforms. It then calls the subclass hook and requests layout.
 */
package com.syvonix.lib.applet.cover

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.syvonix.lib.applet.ext.display.dipFromFloat
import com.syvonix.lib.applet.ext.display.dpToPx
import com.syvonix.lib.applet.ext.display.orDefault
import com.syvonix.lib.applet.ext.display.orZero
import com.syvonix.lib.applet.page.components.coverview.model.CoverParams
import com.syvonix.lib.applet.page.view.webview.FinWebView
import com.syvonix.lib.applet.utils.parseColor

abstract class CoverAdapter(
    val context: Context,
    internal val iCover: ICover<out CoverAdapter>,
    private val cover: FrameLayout
) {

    fun attach(parent: FrameLayout, coverParams: CoverParams) = with(iCover) {
        // The same object is stored here and later passed to applyCoverParams, so the first update
        // merges these params with themselves.
        this.coverParams = coverParams
        cover.tag = coverParams.viewId
        if (parent is ICover<*>) {
            parent.addChild(this)
        } else {
            // The resulting FrameLayout.LayoutParams are what applyCoverParams casts.
            parent.addView(cover, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        addContent(contentView)
        applyCoverParams(coverParams)
    }

    fun applyCoverParams(coverParams: CoverParams) {
        with(iCover) {
            // The stored params are updated first, so position, style and zIndex below come from
            // the merged values, not only from the ones passed in.
            this.coverParams.update(coverParams)

            this.coverParams.position?.let { position ->
                val layoutParams: FrameLayout.LayoutParams =
                    cover.layoutParams as FrameLayout.LayoutParams

                // A missing width or height becomes 0.
                layoutParams.width =
                    context.dipFromFloat(position.width.orZero().toFloat())
                layoutParams.height =
                    context.dipFromFloat(position.height.orZero().toFloat())

                val parentCover = parentCover
                when {
                    parentCover is ICover<*> -> {
                        // Nested covers are placed relative to the parent cover,
                        // except inside the keyboard accessory.
                        val parentTopMargin: Int
                        val parentLeftMargin: Int
                        // Inside the keyboard accessory nothing is subtracted, so the cover keeps
                        // its own top and left.
                        if (this.coverParams.inKeyboardAccessory == true) {
                            parentTopMargin = 0
                            parentLeftMargin = 0
                        } else {
                            val parentCoverParams: CoverParams =
                                parentCover.coverParams
                            parentTopMargin =
                                context.dipFromFloat(parentCoverParams.position?.top.orZero()
                                    .toFloat())
                            parentLeftMargin =
                                context.dipFromFloat(parentCoverParams.position?.left.orZero()
                                    .toFloat())
                        }

                        // Margins are relative to the parent cover. If dipFromFloat gives 200 for
                        // this top and 80 for the parent's, topMargin becomes 120.
                        layoutParams.topMargin = context.dipFromFloat(position.top.orZero()
                            .toFloat()) - parentTopMargin
                        layoutParams.leftMargin =
                            context.dipFromFloat(position.left.orZero()
                                .toFloat()) - parentLeftMargin
                    }
                    else -> {
                        // Subtract the margins of the enclosing views up to the web view.
                        var parentView = contentView.parent
                        var parentTopMargin = 0
                        var parentLeftMargin = 0
                        // Walks up from the content's parent, adding each ancestor's top and left
                        // margins, until it reaches the FinWebView or a parent that is not a View.
                        // For example, ancestors with top margins 10 and 20 take 30 off the
                        // cover's top.
                        while (parentView is View && parentView !is FinWebView) {
                            val params = parentView.layoutParams
                            if (params is ViewGroup.MarginLayoutParams) {
                                parentTopMargin += params.topMargin
                                parentLeftMargin += params.leftMargin
                            }
                            parentView = parentView.parent
                        }

                        layoutParams.leftMargin = context.dipFromFloat(
                            position.left.orZero()
                                .toFloat()
                        ) - parentLeftMargin
                        layoutParams.topMargin = context.dipFromFloat(
                            position.top.orZero()
                                .toFloat()
                        ) - parentTopMargin
                    }
                }
            }

            this.coverParams.style?.let { style ->
                cover.background = createBackground(
                    style.bgColor,
                    style.borderColor.orDefault("#00000000").parseColor(),
                    style.borderWidth.orZero().toFloat(),
                    style.borderRadius.orZero().toFloat()
                )

                style.padding?.let {
                    // Padding is read as top, right, bottom, left, while setPadding takes left,
                    // top, right, bottom. With fewer than four entries, padding is left unchanged.
                    if (it.size > 3) {
                        cover.setPadding(
                            it[3].dpToPx(context),
                            it[0].dpToPx(context),
                            it[1].dpToPx(context),
                            it[2].dpToPx(context)
                        )
                    }
                }
                style.scaleX?.let { cover.scaleX = it.toFloat() }
                style.scaleY?.let { cover.scaleY = it.toFloat() }
                style.rotate?.let { cover.rotation = it.toFloat() }
                style.opacity?.let { cover.alpha = it.toFloat() }
            }

            this.coverParams.zIndex?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // View.z exists only from Lollipop on. The value is cut to a whole number
                    // first, so 2.7 becomes 2.0.
                    cover.z = it.toInt().toFloat()
                }
            }
            // Receives the coverParams argument, not the merged stored params.
            onCoverParamsChanged(coverParams)
        }
        // The layout params were changed in place, so the new size and margins take effect only
        // after this layout pass.
        cover.requestLayout()
    }

    private fun createBackground(
        bgColor: String?,
        borderColor: Int,
        borderWidth: Float,
        borderRadius: Float
    ): Drawable {
        val color = bgColor.parseColor()
        // Every corner gets the same radius.
        val topLeftRadius = context.dipFromFloat(borderRadius).toFloat()
        val topRightRadius = context.dipFromFloat(borderRadius).toFloat()
        val bottomRightRadius = context.dipFromFloat(borderRadius).toFloat()
        val bottomLeftRadius = context.dipFromFloat(borderRadius).toFloat()
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // GradientDrawable takes an x and a y radius for each corner, in the order top-left,
            // top-right, bottom-right, bottom-left.
            cornerRadii = floatArrayOf(
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
            )
            setStroke(borderWidth.dpToPx(context), borderColor)
            setColor(color)
        }
    }

    /** The display density, for sizes given in dp. */
    protected val density: Float
        get() = context.resources.displayMetrics.density

    /**
     * Called at the end of each applyCoverParams, before the layout request.
     */
    abstract fun onCoverParamsChanged(coverParams: CoverParams)

    /**
     * Called once per attach, after the cover is placed in its parent and before the params are
     * applied.
     */
    abstract fun addContent(contentView: FrameLayout)

    companion object {
    }
}
