/*
 * Adds an arc from ArcParams to the shared AnchorPath through arcTo, without drawing on the canvas
 * or touching the paint.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.graphics.Canvas
import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DContext.Arc as ArcParams
import com.syvonix.lib.applet.canvas.vector.AnchorPath

internal object ArcDrawFunction : ((Canvas, DrawPaint, AnchorPath, ArcParams) -> Unit) {
    override fun invoke(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: ArcParams) {
        drawArc(canvas, paint, path, params)
    }

    private fun drawArc(canvas: Canvas, paint: DrawPaint, path: AnchorPath, params: ArcParams) {
        // 整圆时分两段绘制
        if (Math.abs(params.sweepAngle) % 360 == 0f) {
            // A sweep that is an exact multiple of 360 becomes two equal arcTo calls. For example,
            // start 0 with sweep 360 gives 0 to 180, then 180 to 360. A zero sweep also passes
            // this test and yields two zero-length arcs.
            val halfSweep = params.sweepAngle / 2
            path.arcTo(params.oval, params.startAngle, halfSweep, false)
            path.arcTo(params.oval, params.startAngle + halfSweep, halfSweep, false)
        } else {
            path.arcTo(params.oval, params.startAngle, params.sweepAngle, false)
        }
    }
}
