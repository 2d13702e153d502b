/*
 * Manages 2D canvas views inside a frame container in response to JSON requests. Insert, update
 * and remove each parse CanvasParams with Gson, then create a Canvas2DView or find one by the view
 * tag set to its canvasId, and report success through the page core's callback handler. initWith
 * must be called first, because every success path reads pageCore. Null or unparsable JSON returns
 * quietly and no callback is sent.
 */
package com.syvonix.lib.applet.page.components.canvas

import android.content.Context
import android.widget.FrameLayout
import com.syvonix.lib.applet.api.apiOkString
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DView
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.model.CanvasParams
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.coverview.model.Position
import com.syvonix.lib.applet.widget.FrameContainer
import com.google.gson.Gson

internal class CanvasLayout(context: Context) : FrameContainer(context) {

    /**
     * Reading this before initWith throws UninitializedPropertyAccessException.
     */
    private lateinit var pageCore: PageCore
    private val gson = Gson()

    companion object

    fun initWith(pageCore: PageCore) {
        this.pageCore = pageCore
    }

    fun removeCanvas(jsonParams: String?, callbackId: String?) {
        jsonParams ?: return
        val params = try {
            gson.fromJson(jsonParams, CanvasParams::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
            return
        }
        // If no canvas carries this id, nothing is removed and no callback is sent.
        val view = findViewWithTag<Canvas2DView>(params.canvasId)
        if (view != null) {
            view.canvasContext.release()
            removeView(view)
            pageCore.invokeCallbackHandler(callbackId, apiOkString("removeCanvas"))
        }
    }

    fun updateCanvas(jsonParams: String?, callbackId: String?) {
        jsonParams ?: return
        val params = try {
            gson.fromJson(jsonParams, CanvasParams::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
            return
        }

        val view = findViewWithTag<Canvas2DView>(params.canvasId) ?: return
        val position: Position = params.position
        // The cast relies on the view having been added with FrameLayout.LayoutParams, as
        // insertCanvas does.
        val lp = view.layoutParams as FrameLayout.LayoutParams
        // A missing field passes null into nonNull instead of keeping the old value, so each
        // update rewrites all four size and margin values.
        lp.width = NumberUtils.nonNull(position.width?.let { NumberUtils.toPx(it, context) })
        lp.height = NumberUtils.nonNull(position.height?.let { NumberUtils.toPx(it, context) })
        lp.leftMargin = NumberUtils.nonNull(position.left?.let { NumberUtils.toPx(it, context) })
        lp.topMargin = NumberUtils.nonNull(position.top?.let { NumberUtils.toPx(it, context) })
        // Changing the layout params alone does not re-measure the view, so a new layout pass is
        // requested here.
        view.requestLayout()
        pageCore.invokeCallbackHandler(callbackId, apiOkString("updateCanvas"))
    }

    fun insertCanvas(jsonParams: String?, callbackId: String?) {
        jsonParams ?: return
        val params = try {
            gson.fromJson(jsonParams, CanvasParams::class.java)
        } catch (t: Throwable) {
            t.printStackTrace()
            return
        }

        val position: Position = params.position
        val view = Canvas2DView(context)
        // The tag is how update and remove find this view later. Inserting the same canvasId twice
        // adds a second view, and a tag lookup then reaches only one of them.
        view.tag = params.canvasId
        val lp = FrameLayout.LayoutParams(
                NumberUtils.nonNull(position.width?.let { NumberUtils.toPx(it, context) }),
                NumberUtils.nonNull(position.height?.let { NumberUtils.toPx(it, context) })
        )

        lp.leftMargin = NumberUtils.nonNull(position.left?.let { NumberUtils.toPx(it, context) })
        lp.topMargin = NumberUtils.nonNull(position.top?.let { NumberUtils.toPx(it, context) })
        addView(view, lp)
        pageCore.invokeCallbackHandler(callbackId, apiOkString("insertCanvas"))
    }
}
