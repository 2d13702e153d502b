/*
 * Provides a Canvas that draws into its own ARGB_8888 bitmap of the given size rather than onto a
 * visible view, and exposes it as a CanvasHost. Painting is delegated to the
 * OffscreenCanvasExporter built around this canvas. requestRedraw clears the canvas, lets the
 * exporter paint, then hands the exporter to DisplayHelper, which can mirror the bitmap in a
 * tagged image view over the activity. Readers get the pixels through getBitmap.
 */
package com.syvonix.lib.applet.canvas.offscreen

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.ext.display.dpToPx
import com.syvonix.lib.applet.ext.display.dpToPxFloat
import com.syvonix.lib.applet.canvas.render.CanvasHost
import com.syvonix.lib.applet.canvas.ctx2d.CanvasUtilsKt.clearCanvas
import java.lang.ref.WeakReference

class OffscreenCanvas(
    private val id: String,
    context: Context,
    width: Int,
    height: Int
) : Canvas(), CanvasHost {
    /**
     * Held weakly so the canvas does not keep the context alive; once it is collected, getContext
     * throws instead of returning null.
     */
    private val contextRef = WeakReference(context)
    private val canvasContext = OffscreenCanvasExporter(this)
    private val drawingBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    override fun getCanvasId(): String = id
    override fun getContext(): Context =
        contextRef.get() ?: throw IllegalStateException("Do not use a destroyed Canvas")
    override fun getCanvasContext(): OffscreenCanvasExporter = canvasContext

    /**
     * Returns a bitmap built by Bitmap.createBitmap from the drawing bitmap, not the drawing
     * bitmap that later redraws keep writing to.
     */
    override fun getBitmap(): Bitmap = Bitmap.createBitmap(drawingBitmap)

    override fun requestRedraw() {
        // Clearing first stops the previous frame from showing through what onDraw paints next.
        clearCanvas(this)
        canvasContext.onDraw(this)
        DisplayHelper.updateDisplayImage(getCanvasContext())
    }

    init {
        // Runs after the property initializers above, so drawingBitmap already exists when it
        // becomes this canvas's target.
        setBitmap(drawingBitmap)
        DisplayHelper.setDebugEnabled(false)
        // The context must be an Activity here, or the cast fails.
        DisplayHelper.showDisplayView(context as Activity)
    }

    /**
     * Shows the drawing bitmap in an image view on top of the activity;
     * the preview is always disabled.
     */
    private object DisplayHelper {
        private const val TAG_DISPLAY_VIEW = "FIN_OFFSCREEN_CANVAS_DISPLAY_TAG"

        fun setDebugEnabled(enabled: Boolean) {
        }

        private fun isDebugEnabled(): Boolean {
            return false
        }

        private fun findDisplayView(activity: Activity): ImageView? {
            return activity.window.decorView
                .findViewWithTag(TAG_DISPLAY_VIEW)
        }

        private fun hasDisplayView(activity: Activity) = findDisplayView(activity) != null

        fun showDisplayView(activity: Activity) {
            // isDebugEnabled returns false, so this method and updateDisplayImage return at this
            // check.
            if (!isDebugEnabled()) {
                return
            }

            // Keeps at most one overlay per activity, found again by its tag.
            if (hasDisplayView(activity)) {
                return
            }

            val displayView = ImageView(activity)
                .apply {
                    tag = TAG_DISPLAY_VIEW
                    background = GradientDrawable().apply {
                        // A 1dp light-gray dashed outline, with 4dp dashes and 2dp gaps, marks the
                        // overlay's bounds.
                        setStroke(1.dpToPx(context), Color.LTGRAY, 4.dpToPxFloat(context), 2.dpToPxFloat(context))
                    }
                }

            (activity.window.decorView as FrameLayout)
                .addView(
                    displayView,
                    FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.CENTER)
                )
        }

        fun updateDisplayImage(context: OffscreenCanvasExporter) {
            if (!isDebugEnabled()) {
                return
            }

            val activity: Activity = context.context as Activity

            if (!hasDisplayView(activity)) {
                return
            }

            val displayView: ImageView? = findDisplayView(activity)
            if (displayView != null) {
                // The overlay shows drawingBitmap itself, not a copy, so it follows each redraw;
                // the cast assumes the exporter's canvas is an OffscreenCanvas.
                val canvas = context.iCanvas as OffscreenCanvas
                displayView.setImageBitmap(canvas.drawingBitmap)
            }
        }
    }

    companion object {
        private const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
