/*
 * Turns batches of 2D canvas commands, each a JSON object with a method name and a data array,
 * into DrawSteps and replays them onto an Android Canvas. Every step goes through the same stages:
 * it is created while parsing, prepared (execute) when updateSteps accepts the batch, drawn on
 * each onDraw pass, and recycled on release. All steps share one paint, two paths, the xScale and
 * yScale factors and a DrawStateHolder, so their effects depend on the order they run in within a
 * pass. performDraw or putImageData feed updateSteps, which asks the host to redraw. onDraw then
 * draws the pending steps once and keeps them as a cache for later redraws. The same replay path
 * also serves pixel reads, pixel writes and export to a file.
 */
package com.syvonix.lib.applet.canvas.ctx2d

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.canvas.render.CanvasHost
import com.syvonix.lib.applet.canvas.render.CanvasContext
import com.syvonix.lib.applet.canvas.draw.step.DrawAction
import com.syvonix.lib.applet.canvas.draw.step.DrawStep
import com.syvonix.lib.applet.canvas.draw.step.DrawStepFactory
import com.syvonix.lib.applet.canvas.draw.step.DrawStepGroup
import com.syvonix.lib.applet.canvas.draw.step.EmptyDrawAction
import com.syvonix.lib.applet.canvas.draw.step.ImageDrawAction
import com.syvonix.lib.applet.canvas.style.Style
import com.syvonix.lib.applet.canvas.vector.AnchorPath
import com.syvonix.lib.applet.utils.BackgroundTask
import org.json.JSONArray
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Stack
import kotlin.math.max
import kotlin.math.min

/**
 * CanvasPaint is the name the steps and actions here use for DrawPaint; the single defaultPaint
 * instance of it is what every step reads and changes.
 */
typealias CanvasPaint = DrawPaint

/**
 * Holds the step lists and the drawing state for one CanvasHost; invalidate asks the host to
 * redraw, and onDraw replays the steps onto whatever canvas it is given, the host's or an export
 * bitmap's.
 */
open class Canvas2DContext(val iCanvas: CanvasHost) : CanvasContext {

    /**
     * Pixels per canvas unit on each axis. Each pass resets it to 1 and the size step that runs
     * first sets it; for example, a 1080-pixel-wide canvas sized to 360 units gives 3.
     * Translations written into a replaced matrix are multiplied by it.
     */
    private var xScale: Float = 1f
    private var yScale: Float = 1f

    /**
     * Matrix state and canvas save counts, readable only while a draw pass is running.
     */
    private val mDrawStateHolder = DrawStateHolder()
    /**
     * Path built by the path steps outside a clip; those steps mutate this one object while
     * drawing, so its contents carry from step to step within a pass.
     */
    private val mThePath = AnchorPath()
    /**
     * Path built by the path steps nested in a clip, kept apart so a clip does not disturb a
     * stroke or fill path under construction.
     */
    private val mClipPath = AnchorPath()

    // Save count taken by the first clip of a draw pass, -1 while no clip was applied
    private var mClipSaveCount = -1
    /**
     * Canvas save count taken at the start of each pass; onDraw restores to it, and putImageData
     * compares it with mClipSaveCount.
     */
    private var mInitSaveCount = 0
    /**
     * True only while a clip's nested actions are being parsed.
     */
    private var mIsClipping = false
    /**
     * The last step named setSize seen in any batch; it is put first in every later replacing
     * batch so the canvas keeps that size.
     */
    private var mWorkingSizeStep: DrawStep? = null

    /**
     * Steps that change the shared paint. Each reads its argument once, when the step is created,
     * and applies it to the paint while drawing; a missing number reads as NaN from optDouble.
     */
    private val paintFactoryMap: Map<String, DrawStepFactory> by lazy {
        // setGlobalAlpha scales the 0 to 1 value to 0 to 255 and truncates, so 0.5 gives 127;
        // setLineDashOffset becomes a step that only logs.
        mapOf(
            "setStrokeStyle" to factory { _, data ->
                CreateExtraAction.builder { Style.FACTORY.create(this, data) }
                    .onDraw { _, paint, style -> style.setStrokeStyle(context, paint) }
                    .onRecycle { it.recycle() }
                    .createStep(this)
            },
            "setFillStyle" to factory { _, data ->
                CreateExtraAction.builder { Style.FACTORY.create(this, data) }
                    .onDraw { _, paint, style -> style.setFillStyle(context, paint) }
                    .onRecycle { it.recycle() }
                    .createStep(this)
            },
            "setLineWidth" to factory { _, data ->
                CreateExtraAction.builder { data.optDouble(0).toFloat() }
                    .onDraw { _, paint, width -> paint.strokeWidth = width }
                    .createStep(this)
            },
            "setFont" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, font -> paint.setFont(font) }
                    .createStep(this)
            },
            "setFontSize" to factory { _, data ->
                CreateExtraAction.builder { data.optDouble(0).toFloat() }
                    .onDraw { _, paint, size -> paint.textSize = size }
                    .createStep(this)
            },
            "setFontStyle" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, style -> paint.setFontStyle(style) }
                    .createStep(this)
            },
            "setFontFamily" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, family -> paint.setFontFamily(family) }
                    .createStep(this)
            },
            "setFontWeight" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, weight -> paint.setFontWeight(weight) }
                    .createStep(this)
            },
            "setLineCap" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, cap ->
                        if (cap in lineCapNames) {
                            // Only the accepted names reach valueOf, so round becomes
                            // Paint.Cap.ROUND; any other name leaves the previous cap in place.
                            paint.strokeCap = Paint.Cap.valueOf(cap.uppercase(Locale.ROOT))
                        }
                    }
                    .createStep(this)
            },
            "setLineDash" to factory { _, data ->
                CreateExtraAction.builder {
                    // An absent or non-array first argument gives zero intervals, and the dash is
                    // then removed from the paint rather than set.
                    val pattern = data.optJSONArray(0)
                    // For [4] the intervals become [4, 4], and [5, 10, 15] becomes [5, 10, 15, 5,
                    // 10, 15]; the second argument is the phase, 0 when absent.
                    val intervals = FloatArray(pattern?.length() ?: 0) { pattern!!.optDouble(it).toFloat() }
                    // An odd list is repeated to an even one, as the canvas does with it
                    Pair(if (intervals.size % 2 == 1) intervals + intervals else intervals, data.optDouble(1, 0.0).toFloat())
                }
                    .onDraw { _, paint, dash ->
                        paint.pathEffect = if (dash.first.isEmpty()) null else DashPathEffect(dash.first, dash.second)
                    }
                    .createStep(this)
            },
            "setLineJoin" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, join ->
                        if (join in lineJoinNames) {
                            // miter, round and bevel map to Paint.Join.MITER, ROUND and BEVEL;
                            // other names keep the current join.
                            paint.strokeJoin = Paint.Join.valueOf(join.uppercase(Locale.ROOT))
                        }
                    }
                    .createStep(this)
            },
            "setMiterLimit" to factory { _, data ->
                CreateExtraAction.builder { data.optDouble(0).toFloat() }
                    .onDraw { _, paint, limit -> paint.strokeMiter = limit }
                    .createStep(this)
            },
            "setShadow" to factory { _, data ->
                CreateExtraAction.builder { ShadowParser(data)() }
                    .onDraw { canvas, paint, shadow -> ShadowApplier.apply(canvas, paint, shadow) }
                    .createStep(this)
            },
            "setTextAlign" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, align ->
                        if (align in textAlignNames) {
                            // start and left both fall to LEFT, end and right to RIGHT; a name
                            // outside textAlignNames keeps the current alignment.
                            paint.textAlign = when (align) {
                                "center" -> Paint.Align.CENTER
                                "end", "right" -> Paint.Align.RIGHT
                                else -> Paint.Align.LEFT
                            }
                        }
                    }
                    .createStep(this)
            },
            "setTextBaseline" to factory { _, data ->
                CreateExtraAction.builder { data.optString(0) }
                    .onDraw { _, paint, baseline -> paint.setTextBaseline(baseline) }
                    .createStep(this)
            },
            "setGlobalAlpha" to factory { _, data ->
                CreateExtraAction.builder { data.optDouble(0).toFloat() }
                    .onDraw { _, paint, alpha -> paint.alpha = (alpha * 255).toInt() }
                    .createStep(this)
            },
            "setGlobalCompositeOperation" to factory { _, data ->
                CreateExtraAction.builder { CompositeModeParser(data)() }
                    .onDraw { canvas, paint, mode -> CompositeModeApplier.apply(canvas, paint, mode) }
                    .createStep(this)
            },
            "setLineDashOffset" to factory { method, data -> newStep(UnsupportedDrawAction(method, data)) }
        )
    }

    /**
     * Path steps plus three compound steps, strokePath, fillPath and clip, whose data is itself an
     * action array parsed recursively into a DrawStepGroup named after the method.
     */
    private val pathFactoryMap: Map<String, DrawStepFactory> by lazy {
        mapOf(
            "strokePath" to factory { method, data ->
                val list = ArrayList<DrawStep>(parse(data))
                // An empty nested list yields an empty group that draws nothing.
                if (list.isNotEmpty()) {
                    // A path reset is placed first so the stroke starts from an empty path rather
                    // than from whatever earlier steps left in it.
                    if (list[0].getName() != "beginPath") {
                        list.add(0, thePath { _, _, path -> path.reset() })
                    }
                    // When the nested steps include a step named state, the canvas matrix is first
                    // set back to just xScale and yScale, dropping rotations or translations from
                    // earlier steps for this path.
                    if (list.hasAction("state")) {
                        // Start from the plain scale so the state transform is not applied twice
                        list.add(0, CreateExtraAction.builder { Matrix() }
                            .onDraw { canvas, _, matrix ->
                                canvas.getMatrix(matrix)
                                matrix.reset()
                                matrix.postScale(xScale, yScale)
                                canvas.setMatrix(matrix)
                            }
                            .createStep(this))
                    }
                    // The last step applies the last state, if any, on top of the pixel scale,
                    // then strokes the accumulated path.
                    list.add(thePath { canvas, paint, path ->
                        val state = mDrawStateHolder.getMatrixState()
                        if (state != null) {
                            val matrix = state.getMatrix()
                            canvas.getMatrix(matrix)
                            matrix.reset()
                            // With xScale 3, state scale 2 and translate 10, the matrix scales by
                            // 6 and moves 30 pixels, so x = 1 lands at 36 pixels, which is 3 × (2
                            // × 1 + 10).
                            matrix.postScale(state.scaleX * xScale, state.scaleY * yScale)
                            matrix.postSkew(state.skewX, state.skewY)
                            matrix.postTranslate(state.translateX * xScale, state.translateY * yScale)
                            canvas.setMatrix(matrix)
                        }
                        canvas.drawPath(path, paint.toStrokePaint())
                        // Clearing the state here keeps it from carrying into the next path or
                        // clip of the same pass.
                        mDrawStateHolder.setMatrixState(null)
                    })
                }
                DrawStepGroup(list).apply { setName(method) }
            },
            "fillPath" to factory { method, data ->
                val list = ArrayList<DrawStep>(parse(data))
                if (list.isNotEmpty()) {
                    // As in strokePath, a reset is placed first so the fill starts from an empty
                    // path.
                    if (list[0].getName() != "beginPath") {
                        list.add(0, thePath { _, _, path -> path.reset() })
                    }
                    if (list.hasAction("state")) {
                        list.add(0, CreateExtraAction.builder { Matrix() }
                            .onDraw { canvas, _, matrix ->
                                canvas.getMatrix(matrix)
                                matrix.reset()
                                matrix.postScale(xScale, yScale)
                                canvas.setMatrix(matrix)
                            }
                            .createStep(this))
                    }
                    // A close step is appended when the last nested step is not named closePath,
                    // so the filled outline ends where it began.
                    if (list.last().getName() != "closePath") {
                        list.add(thePath { _, _, path -> path.close() })
                    }
                    // Same matrix handling as strokePath's last step, but filling with the fill
                    // paint.
                    list.add(thePath { canvas, paint, path ->
                        val state = mDrawStateHolder.getMatrixState()
                        if (state != null) {
                            val matrix = state.getMatrix()
                            canvas.getMatrix(matrix)
                            matrix.reset()
                            matrix.postScale(state.scaleX * xScale, state.scaleY * yScale)
                            matrix.postSkew(state.skewX, state.skewY)
                            matrix.postTranslate(state.translateX * xScale, state.translateY * yScale)
                            canvas.setMatrix(matrix)
                        }
                        canvas.drawPath(path, paint.toFillPaint())
                        mDrawStateHolder.setMatrixState(null)
                    })
                }
                DrawStepGroup(list).apply { setName(method) }
            },
            "clip" to factory { method, data ->
                // Path steps parsed here build on the clip path instead of the shared path
                mIsClipping = true
                // This reset runs while parsing, not while drawing; during drawing the clip path
                // is emptied after each clip instead.
                mClipPath.reset()
                val list = ArrayList<DrawStep>(parse(data))
                if (list.isNotEmpty()) {
                    if (list.hasAction("state")) {
                        list.add(0, CreateExtraAction.builder { Matrix() }
                            .onDraw { canvas, _, matrix ->
                                canvas.getMatrix(matrix)
                                matrix.reset()
                                matrix.postScale(xScale, yScale)
                                canvas.setMatrix(matrix)
                            }
                            .createStep(this))
                    }
                    // A close is added unless some top-level nested step, or the last one, is
                    // named closePath.
                    if (!list.hasAction("closePath") && list.last().getName() != "closePath") {
                        list.add(thePath { _, _, path -> path.close() })
                    }
                    list.add(thePath { canvas, _, path ->
                        val save = canvas.save()
                        if (mClipSaveCount < 0) {
                            mClipSaveCount = save
                        }
                        val state = mDrawStateHolder.getMatrixState()
                        if (state != null) {
                            val matrix = state.getMatrix()
                            canvas.getMatrix(matrix)
                            matrix.reset()
                            matrix.postScale(state.scaleX * xScale, state.scaleY * yScale)
                            matrix.postSkew(state.skewX, state.skewY)
                            matrix.postTranslate(state.translateX * xScale, state.translateY * yScale)
                            canvas.setMatrix(matrix)
                        }
                        // The path is emptied right after clipping, so the next clip's nested
                        // steps start from nothing.
                        canvas.clipPath(path)
                        path.reset()
                        mDrawStateHolder.setMatrixState(null)
                    })
                }
                // Cleared once the nested list is parsed, so path steps created later go back to
                // the shared path.
                mIsClipping = false
                DrawStepGroup(list).apply { setName(method) }
            },
            "state" to factory { method, data ->
                thePath({
                    MatrixState(
                        data.optDouble(0).toFloat(),
                        data.optDouble(3).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(4).toFloat(),
                        data.optDouble(5).toFloat()
                    )
                }) { _, _, path, params ->
                    val state = mDrawStateHolder.getMatrixState()
                    // When a state is already active, the points added under it are mapped through
                    // its matrix now, so they keep that transform after the new state replaces it.
                    if (state != null) {
                        path.transform(state.getMatrix())
                    }
                    mDrawStateHolder.setMatrixState(params)
                }.apply { setName(method) }
            },
            "beginPath" to factory { _, _ -> thePath { _, _, path -> path.reset() } },
            "closePath" to factory { _, _ -> thePath { _, _, path -> path.close() } },
            "moveTo" to factory { _, data ->
                thePath({ To(data.optDouble(0).toFloat(), data.optDouble(1).toFloat()) }) { _, _, path, to ->
                    path.moveTo(to.x, to.y)
                }
            },
            "lineTo" to factory { _, data ->
                thePath({ To(data.optDouble(0).toFloat(), data.optDouble(1).toFloat()) }) { _, _, path, to ->
                    path.lineTo(to.x, to.y)
                }
            },
            "rect" to factory { _, data ->
                thePath({
                    // Takes x, y, width, height; (10, 20, 30, 40) becomes the rectangle from (10,
                    // 20) to (40, 60), added clockwise.
                    Rect(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat()
                    )
                }) { _, _, path, rect ->
                    path.addRect(rect.rect, Path.Direction.CW)
                }
            },
            "arc" to factory { _, data ->
                thePath({
                    // Angles arrive in radians and become degrees; the sweep is end minus start,
                    // so start 0 and end π give 0° and a 180° sweep, and an end below the start
                    // gives a negative sweep.
                    val startAngle = Math.toDegrees(data.optDouble(3)).toFloat()
                    val endAngle = Math.toDegrees(data.optDouble(4)).toFloat()
                    Arc(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        startAngle,
                        endAngle - startAngle
                    )
                }) { _, _, path, arc ->
                    path.arcTo(arc.oval, arc.startAngle, arc.sweepAngle)
                }
            },
            "arcTo" to factory { _, data ->
                thePath({
                    // Reads two points and a radius, in that order, and passes them to the path's
                    // addCornerArc.
                    ArcTo(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat(),
                        data.optDouble(4).toFloat()
                    )
                }) { _, _, path, arcTo ->
                    path.addCornerArc(arcTo.x1, arcTo.y1, arcTo.x2, arcTo.y2, arcTo.radius)
                }
            },
            "bezierCurveTo" to factory { _, data ->
                thePath({
                    // The data holds the two control points and then the end point, passed in the
                    // same order to cubicTo.
                    BezierCurveTo(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat(),
                        data.optDouble(4).toFloat(),
                        data.optDouble(5).toFloat()
                    )
                }) { _, _, path, curve ->
                    path.cubicTo(curve.cp1x, curve.cp1y, curve.cp2x, curve.cp2y, curve.x, curve.y)
                }
            },
            "quadraticCurveTo" to factory { _, data ->
                thePath({
                    // The data holds one control point and then the end point, passed to quadTo.
                    QuadraticCurveTo(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat()
                    )
                }) { _, _, path, curve ->
                    path.quadTo(curve.cpx, curve.cpy, curve.x, curve.y)
                }
            }
        )
    }

    /**
     * Steps that act on the canvas itself: sizing, clearing, text, save and restore, transforms
     * and images.
     */
    private val canvasFactoryMap: Map<String, DrawStepFactory> by lazy {
        mapOf(
            "setSize" to factory { method, data ->
                newStep(object : SizeChangeAction() {
                    override fun onPrepare(paint: CanvasPaint, size: SizeF) {
                        // This runs in the prepare stage, when updateSteps executes the batch, not
                        // when the step is created.
                        size.set(data.optDouble(0).toFloat(), data.optDouble(1).toFloat())
                    }

                    override fun onDraw(canvas: Canvas, paint: CanvasPaint, size: SizeF) {
                        // A zero width or height would give an infinite scale, so such a size
                        // leaves the canvas as it is.
                        if (size.width != 0f && size.height != 0f) {
                            CanvasUtilsKt.clearCanvas(canvas)
                            // Undo the previous scale before applying the new one
                            canvas.scale(1f / xScale, 1f / yScale)
                            // A 1080 × 1920 pixel canvas sized to 360 × 640 units gives 3 on both
                            // axes.
                            xScale = canvas.width / size.width
                            yScale = canvas.height / size.height
                            canvas.scale(xScale, yScale)
                        }
                    }
                }).apply { setName(method) }
            },
            "clearRect" to factory { _, data ->
                newStep(object : EmptyDrawAction() {
                    // x, y, width, height become left, top, right, bottom: (10, 20, 30, 40) gives
                    // (10, 20, 40, 60).
                    private val rect = RectF(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        (data.optDouble(0) + data.optDouble(2)).toFloat(),
                        (data.optDouble(1) + data.optDouble(3)).toFloat()
                    )

                    override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
                        // A separate paint in CLEAR mode makes the rectangle transparent whatever
                        // the shared paint holds, within the current transform and clip.
                        val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
                        canvas.drawRect(rect, clearPaint)
                    }
                })
            },
            "fillText" to factory { _, data ->
                CreateExtraAction.builder {
                    // Text, x, y and maximum width are read once at creation; drawing is handed to
                    // DrawTextOp with the shared paint.
                    Text(
                        data.optString(0),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat()
                    )
                }
                    .onDraw { canvas, paint, text -> DrawTextOp(canvas, paint, text) }
                    .createStep(this)
            },
            "strokeText" to factory { _, data ->
                CreateExtraAction.builder {
                    // Builds the same Text as fillText but draws it through DrawTextAltOp.
                    Text(
                        data.optString(0),
                        data.optDouble(1).toFloat(),
                        data.optDouble(2).toFloat(),
                        data.optDouble(3).toFloat()
                    )
                }
                    .onDraw { canvas, paint, text -> DrawTextAltOp(canvas, paint, text) }
                    .createStep(this)
            },
            "save" to factory { _, _ ->
                CreateExtraAction.builder { CanvasPaint() }
                    .onDraw { canvas, paint, savedPaint ->
                        savedPaint.set(paint)
                        // Each save step owns one CanvasPaint allocated at creation and copies the
                        // current paint into it on every pass. The paint stack and the save-count
                        // stack are pushed together so restore can pop them as a pair.
                        mSavedPaints.push(savedPaint)
                        mDrawStateHolder.getSaveStack().push(canvas.save())
                    }
                    .createStep(this)
            },
            "restore" to factory { _, _ ->
                onDrawOnly { canvas, paint ->
                    if (mSavedPaints.isEmpty()) {
                        // A restore with no matching save does nothing.
                        return@onDrawOnly
                    }
                    paint.set(mSavedPaints.pop())
                    val saveCount = mDrawStateHolder.getSaveStack().pop()
                    // restoreToCount also unwinds any clip saves made after the matching save.
                    canvas.restoreToCount(saveCount)
                }
            },
            "rotate" to factory { _, data ->
                newStep(object : EmptyDrawAction() {
                    // Radians are converted once at creation, so π/2 becomes 90°, turning about
                    // the current origin.
                    private val degrees = Math.toDegrees(data.optDouble(0)).toFloat()

                    override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
                        canvas.rotate(degrees)
                    }
                })
            },
            "scale" to factory { _, data ->
                CreateExtraAction.builder {
                    // Only the two scale factors are filled; skew and translation are zero, so the
                    // postSkew and postTranslate calls below change nothing.
                    Transform(
                        data.optDouble(0).toFloat(),
                        data.optDouble(1).toFloat(),
                        0f,
                        0f,
                        0f,
                        0f,
                        Matrix()
                    )
                }
                    .onDraw { canvas, _, transform ->
                        canvas.getMatrix(transform.matrix)
                        val matrix = transform.matrix
                        // preScale applies the factors in the current user space, so they multiply
                        // with xScale and earlier transforms instead of replacing them.
                        matrix.preScale(transform.scaleX, transform.scaleY)
                        matrix.postSkew(transform.skewX, transform.skewY)
                        matrix.postTranslate(transform.translateX * xScale, transform.translateY * yScale)
                        canvas.setMatrix(transform.matrix)
                    }
                    .createStep(this)
            },
            "translate" to factory { _, data ->
                newStep(object : EmptyDrawAction() {
                    private val x = data.optDouble(0).toFloat()
                    private val y = data.optDouble(1).toFloat()

                    override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
                        // The offsets are in canvas units, since the canvas already carries the
                        // xScale and yScale scale.
                        canvas.translate(x, y)
                    }
                })
            },
            "setTransform" to factory { _, data ->
                newStep(object : CreateExtraAction<Transform>() {
                    override fun onDraw(canvas: Canvas, paint: CanvasPaint, t: Transform) {
                        val matrix = t.matrix
                        // setValues takes row-major order, so the matrix is [a c e; b d f; 0 0 1],
                        // with scale on the diagonal, skews off it and translation in the last
                        // column.
                        matrix.setValues(floatArrayOf(t.scaleX, t.skewX, t.translateX, t.skewY, t.scaleY, t.translateY, 0f, 0f, 1f))
                        // Replacing the matrix drops the base scale, so it is multiplied back on
                        // afterwards; setTransform(1, 0, 0, 1, 10, 0) with xScale 3 scales by 3
                        // and moves 30 pixels.
                        matrix.postScale(xScale, yScale)
                        canvas.setMatrix(t.matrix)
                    }

                    override fun onCreateExtra(): Transform {
                        // Indexes 0 to 5 are read as a, b, c, d, e, f and stored under the matrix
                        // names they play.
                        val scaleX = data.optDouble(0).toFloat()
                        val skewY = data.optDouble(1).toFloat()
                        val skewX = data.optDouble(2).toFloat()
                        val scaleY = data.optDouble(3).toFloat()
                        val translateX = data.optDouble(4).toFloat()
                        val translateY = data.optDouble(5).toFloat()
                        return Transform(scaleX, scaleY, skewX, skewY, translateX, translateY, Matrix())
                    }
                })
            },
            "transform" to factory { _, data ->
                newStep(object : CreateExtraAction<Transform>() {
                    override fun onDraw(canvas: Canvas, paint: CanvasPaint, t: Transform) {
                        val matrix = t.matrix
                        matrix.setValues(floatArrayOf(t.scaleX, t.skewX, t.translateX, t.skewY, t.scaleY, t.translateY, 0f, 0f, 1f))
                        // concat multiplies onto the current matrix, so unlike setTransform it
                        // keeps the earlier transforms and the base scale.
                        canvas.concat(t.matrix)
                    }

                    override fun onCreateExtra(): Transform {
                        val scaleX = data.optDouble(0).toFloat()
                        val skewY = data.optDouble(1).toFloat()
                        val skewX = data.optDouble(2).toFloat()
                        val scaleY = data.optDouble(3).toFloat()
                        val translateX = data.optDouble(4).toFloat()
                        val translateY = data.optDouble(5).toFloat()
                        return Transform(scaleX, scaleY, skewX, skewY, translateX, translateY, Matrix())
                    }
                })
            },
            "drawImage" to factory { method, data ->
                val action = object : ImageDrawAction(context, data) {
                    override fun onDrawImage(
                        canvas: Canvas,
                        result: Bitmap,
                        srcRect: android.graphics.Rect,
                        dstRectF: RectF,
                        paint: CanvasPaint
                    ) {
                        FinAppTrace.d("Canvas2DContext", "onDrawImage(" + iCanvas.canvasId + " - " + method + ")")
                        canvas.drawBitmap(result, srcRect, dstRectF, paint.toImagePaint())
                    }
                }
                // execute is given a callback that logs and requests a redraw of the host.
                action.execute(context) {
                    FinAppTrace.d("Canvas2DContext", "execute(" + iCanvas.canvasId + " - " + method + ")")
                    invalidate()
                }
                newStep(action)
            },
            "preloadImage" to factory { method, data -> newStep(UnsupportedDrawAction(method, data)) }
        )
    }

    /**
     * All three maps merged into one lookup; their names do not overlap, so the merge order
     * changes no entry.
     */
    private val mActionFactoryMap: HashMap<String, DrawStepFactory> by lazy {
        hashMapOf<String, DrawStepFactory>().also {
            it.putAll(paintFactoryMap)
            it.putAll(pathFactoryMap)
            it.putAll(canvasFactoryMap)
        }
    }

    /**
     * The single paint every step is bound to; it is reset at the start of each pass, so paint
     * state is rebuilt from the steps every time.
     */
    private val defaultPaint = CanvasPaint()
    /**
     * Steps waiting to be drawn: updateSteps fills it, and the next onDraw empties it by moving
     * the steps to cachedSteps.
     */
    private val allSteps = arrayListOf<DrawStep>()
    /**
     * The full current step list, kept so an append can extend it and an empty replacing batch can
     * redraw it.
     */
    private val backupSteps = arrayListOf<DrawStep>()

    /**
     * Steps drawn by the last pass that had pending steps, replayed when onDraw finds allSteps
     * empty.
     */
    private val cachedSteps = arrayListOf<DrawStep>()

    /**
     * Paint copies pushed by save steps and popped by restore steps, paired with the save counts
     * in mDrawStateHolder.
     */
    private val mSavedPaints = Stack<CanvasPaint>()

    val context: Context
        get() = iCanvas.context

    /**
     * Asks the host to redraw; called after each accepted batch and from the image callback.
     */
    fun invalidate() {
        iCanvas.requestRedraw()
    }

    /**
     * Recycles every step in the three lists. A step held in more than one list is recycled more
     * than once; for a CreateExtraAction, each call after the first finds the extra cleared and
     * releases nothing more.
     */
    fun release() {
        val recycle = { steps: ArrayList<DrawStep> ->
            steps.forEach {
                it.recycle()
            }
            steps.clear()
        }
        recycle(cachedSteps)
        recycle(backupSteps)
        recycle(allSteps)
        mSavedPaints.clear()
    }

    /**
     * Measures with the shared paint, so the font is whatever the last draw pass left, or a fresh
     * paint before any pass.
     */
    fun measureText(text: String): Float {
        return getDefaultPaint().measureText(text)
    }

    fun onSizeChanged(w: Int, h: Int) {
    }

    open fun exportToTempFile(
        tempDir: File,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        destWidth: Int,
        destHeight: Int,
        fileType: String,
        quality: Float,
        onSuccess: (path: File) -> Unit,
        onFail: (t: Throwable) -> Unit
    ) {
        // Only jpg, in any letter case, gives JPEG; any other type writes PNG, for which Android
        // ignores the quality.
        val compressFormat = {
            if ("jpg".equals(fileType, ignoreCase = true)) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        }
        // The crop is in pixels and uses the scale left by the previous draw pass: with xScale 3,
        // x = 10 and width 100 crop from pixel 30, 300 pixels wide.
        val scaledX = (x * xScale).toInt()
        val scaledY = (y * yScale).toInt()
        val scaledWidth = (xScale * width).toInt()
        val scaledHeight = (height * yScale).toInt()
        // -1 keeps the cropped size; any other value rescales the crop to it.
        val outWidth = if (destWidth == -1) scaledWidth else destWidth
        val outHeight = if (destHeight == -1) scaledHeight else destHeight
        // Quality 0.92 becomes 92; results are clamped to 0 to 100.
        val compressQuality = max(0, min((100 * quality).toInt(), 100))
        // Everything is drawn again into a fresh bitmap the size of the host. onDraw moves pending
        // steps to cachedSteps, so the view's next pass replays them from there.
        val bitmap = Bitmap.createBitmap(iCanvas.width, iCanvas.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.save()
        onDraw(canvas)
        canvas.restore()
        // Cropping, scaling and writing go through BackgroundTask; the file, named by the current
        // time in milliseconds and the type, goes to onSuccess, and an error goes to onFail.
        BackgroundTask.run {
            val cropped = Bitmap.createBitmap(bitmap, scaledX, scaledY, scaledWidth, scaledHeight)
            val output = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true)
            val file = File(tempDir, "${System.currentTimeMillis()}.$fileType")
            FileOutputStream(file).use { output.compress(compressFormat(), compressQuality, it) }
            file
        }.onSuccess { onSuccess(it) }.onError { onFail(it) }.start()
    }

    /**
     * The arguments are in canvas units, not pixels.
     */
    fun getImageData(
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ): ImageData {
        val cWidth = iCanvas.width
        val cHeight = iCanvas.height
        val returnWidth = min(cWidth - x, width)
        // For x = 300 and width 100 on a 1080-pixel view, this gives 100; with scale 3 the bitmap
        // below is 360 units wide, which cuts the result to 60 columns.
        val returnHeight = min(cHeight - y, height)

        val bitmap = iCanvas.bitmap
        // The host bitmap is shrunk to canvas units: 1080 × 1920 pixels at scale 3 becomes 360 ×
        // 640.
        val scaledBitmap =
            Bitmap.createScaledBitmap(bitmap, (bitmap.width / xScale).toInt(),
                (bitmap.height / yScale).toInt(), true)
        // The view's size is in pixels; the scaled bitmap is in canvas units, so clamp to it as well
        val dataBitmap = Bitmap.createBitmap(scaledBitmap, x, y, min(returnWidth, scaledBitmap.width - x),
            min(returnHeight, scaledBitmap.height - y))
        // Pixels become RGBA bytes, four per pixel, row by row.
        val rgbaBytes = bitmap2RgbaBytes(dataBitmap)
        // The host's bitmap is recycled here along with the two bitmaps made from it.
        bitmap.recycle()
        scaledBitmap.recycle()
        dataBitmap.recycle()
        return ImageData(rgbaBytes, dataBitmap.width, dataBitmap.height)
    }

    /**
     * Adds a single image step after the current steps, the same way an append batch would.
     */
    fun putImageData(
        rgbaBytes: ByteArray,
        imageWidth: Int,
        imageHeight: Int,
        x: Float,
        y: Float,
        dirtyX: Int,
        dirtyY: Int,
        dirtyWidth: Int,
        dirtyHeight: Int
    ) {
        // The dirty area is clamped to the image: with image width 100, dirtyX 80 and dirtyWidth
        // 50, right is 100, so 20 columns are copied and placed at x + 80.
        val right = min(dirtyX + dirtyWidth, imageWidth)
        val bottom = min(dirtyY + dirtyHeight, imageHeight)
        val srcRect = android.graphics.Rect(dirtyX, dirtyY, right, bottom)
        val dstWidth = right - dirtyX
        val dstHeight = bottom - dirtyY
        val left = x + dirtyX
        val top = y + dirtyY
        val dstRectF = RectF(left, top, dstWidth + left, dstHeight + top)
        updateSteps(listOf(CreateExtraAction.builder {
            // rgba2argb moves alpha to the front of each pixel, and reading big-endian ints then
            // yields Android's 0xAARRGGBB colour values.
            val buffer = ByteBuffer.wrap(rgbaBytes.rgba2argb()).order(ByteOrder.BIG_ENDIAN).asIntBuffer()
            // rgbaBytes must hold imageWidth × imageHeight pixels of four bytes each for setPixels
            // below.
            val pixels = IntArray(rgbaBytes.size / 4)
            buffer.get(pixels)
            val bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight)
            bitmap
        }
            .onDraw { canvas, paint, bitmap ->
                // Image data is not affected by clipping
                if (mClipSaveCount > mInitSaveCount) {
                    canvas.restoreToCount(mClipSaveCount)
                }
                canvas.drawBitmap(bitmap, srcRect, dstRectF, paint.toImagePaint())
            }
            .onRecycle { it.recycle() }
            .createStep(this)), true)
    }

    /**
     * getPixels gives ARGB ints, and ByteBuffer.allocate is big-endian by default, so each int
     * lands as A, R, G, B bytes; argb2rgba then reorders them, e.g. 0x80FF0000 ends as FF 00 00
     * 80.
     */
    fun bitmap2RgbaBytes(bitmap: Bitmap): ByteArray {
        val bytes = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(bytes, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val bufferSize = bytes.size * 4
        val byteBuffer = ByteBuffer.allocate(bufferSize)
        val intBuffer = byteBuffer.asIntBuffer()
        intBuffer.put(bytes)
        return byteBuffer.array().argb2rgba()
    }

    /**
     * Resets scale and paint so each pass rebuilds its state from the steps, and opens the
     * DrawStateHolder guard.
     */
    private fun beginDrawing() {
        xScale = 1.0f
        yScale = 1.0f
        defaultPaint.reset()
        mDrawStateHolder.isDrawing = true
    }

    /**
     * Closes the guard; from here on, reading the matrix state or save counts throws.
     */
    private fun endDrawing() {
        mDrawStateHolder.isDrawing = false
    }

    private fun getDefaultPaint(): CanvasPaint {
        return defaultPaint
    }

    /**
     * Each element needs a method string and a data array, and org.json throws if either is
     * absent; an unknown method becomes a step that only logs.
     */
    private fun parse(actions: JSONArray): List<DrawStep> {
        val length = actions.length()
        val steps = ArrayList<DrawStep>(length)
        for (i in 0 until length) {
            val action = actions.getJSONObject(i)
            val method = action.getString("method")
            val data: JSONArray = action.getJSONArray("data")
            val factory = mActionFactoryMap[method]
            steps.add(factory?.create(method, data) ?: newStep(UnsupportedDrawAction(method = method, data = data)))
        }
        return steps
    }

    /**
     * Entry point for a batch: append true adds to the current steps, false replaces them.
     */
    fun performDraw(actions: JSONArray, append: Boolean) {
        updateSteps(parse(actions), append)
    }

    private fun updateSteps(list: List<DrawStep>, append: Boolean) {
        allSteps.clear()
        if (append) {
            allSteps.addAll(backupSteps)
            allSteps.addAll(list)
        } else {
            // An empty replacing batch redraws the previous steps.
            if (list.isEmpty()) {
                allSteps.addAll(backupSteps)
            } else {
                allSteps.addAll(list)
                val sizeStep = mWorkingSizeStep
                // The size step goes first: the saved setSize step if one was seen, otherwise a
                // new step sized from the view.
                if (sizeStep == null) {
                    // Without a setSize step the canvas is sized from the view in density-independent units
                    val step = newStep(object : SizeChangeAction() {
                        override fun onPrepare(paint: CanvasPaint, size: SizeF) {
                            val density = iCanvas.context.resources.displayMetrics.density
                            // With density 3 and a 1080-pixel view, the size is 360 units and
                            // xScale comes out as 3.
                            size.set(iCanvas.width / density, iCanvas.height / density)
                        }

                        override fun onDraw(canvas: Canvas, paint: CanvasPaint, size: SizeF) {
                            xScale = canvas.width / size.width
                            yScale = canvas.height / size.height
                            canvas.scale(xScale, yScale)
                        }
                    })
                    step.setName("SizeInit")
                    allSteps.add(0, step)
                    // It is executed here because the loop below prepares only the batch's own
                    // steps; unprepared, its size would stay 0 and the scale would be infinite.
                    step.execute()
                } else {
                    allSteps.add(0, sizeStep)
                }
            }
        }
        // Steps carried over from backupSteps were prepared when they first arrived, so only the
        // new list is executed.
        if (allSteps.isNotEmpty()) {
            backupSteps.clear()
            backupSteps.addAll(allSteps)
            for (step in list) {
                step.execute()
                // The step is recorded after the size step was chosen, so it becomes the prepended
                // size step from the next replacing batch on. Within this batch it runs after the
                // prepended step and replaces that step's scale.
                if ("setSize" == step.getName()) {
                    mWorkingSizeStep = step
                }
            }
            invalidate()
        }
    }

    fun onDraw(canvas: Canvas) {
        beginDrawing()
        // Saved before any step runs, so restoring to it at the end removes every transform, clip
        // and save the steps left open.
        mInitSaveCount = canvas.save()
        if (allSteps.isNotEmpty()) {
            allSteps.forEach {
                it.draw(canvas)
            }
            // Once drawn, the pending steps become the cache and allSteps is emptied, so redraws
            // without a new batch replay the cache.
            cachedSteps.clear()
            cachedSteps.addAll(allSteps)
            allSteps.clear()
        } else {
            if (cachedSteps.isNotEmpty()) {
                cachedSteps.forEach {
                    it.draw(canvas)
                }
            }
        }
        canvas.restoreToCount(mInitSaveCount)
        endDrawing()
    }

    /**
     * Moves each pixel's alpha from last to first: bytes 10, 20, 30, 40 become 40, 10, 20, 30. An
     * empty array gives an empty result.
     */
    private fun ByteArray.rgba2argb(): ByteArray {
        if (this.size % 4 != 0) {
            throw IllegalArgumentException("Illegal argument argb, size must be times of 4")
        }
        val result = ByteArray(this.size)
        var i = 0
        while (i <= this.size - 4) {
            val r = this[i]
            val g = this[i + 1]
            val b = this[i + 2]
            val a = this[i + 3]
            result[i] = a
            result[i + 1] = r
            result[i + 2] = g
            result[i + 3] = b
            i += 4
        }
        return result
    }

    /**
     * Reverses rgba2argb: A, R, G, B becomes R, G, B, A.
     */
    private fun ByteArray.argb2rgba(): ByteArray {
        if (this.size % 4 != 0) {
            throw IllegalArgumentException("Illegal argument argb, size must be times of 4")
        }
        val result = ByteArray(this.size)
        var i = 0
        while (i <= this.size - 4) {
            val a = this[i]
            val r = this[i + 1]
            val g = this[i + 2]
            val b = this[i + 3]
            result[i] = r
            result[i + 1] = g
            result[i + 2] = b
            result[i + 3] = a
            i += 4
        }
        return result
    }

    /**
     * Adapts a lambda to DrawStepFactory so the maps can be written as name-to-lambda pairs.
     */
    private fun factory(block: (method: String, data: JSONArray) -> DrawStep): DrawStepFactory {
        return object : DrawStepFactory {
            override fun create(method: String, data: JSONArray): DrawStep = block(method, data)
        }
    }

    /**
     * A step with no extra object, only a draw callback bound to the shared paint.
     */
    private fun onDrawOnly(onDraw: (canvas: Canvas, paint: CanvasPaint) -> Unit): DrawStep {
        return newStep(object : EmptyDrawAction() {
            override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
                onDraw(canvas, paint)
            }
        })
    }

    // The path is chosen when the step is created: the clip path while a clip is being parsed
    private fun thePath(onDraw: (canvas: Canvas, paint: CanvasPaint, path: AnchorPath) -> Unit): DrawStep {
        return CreateExtraAction.builder { if (mIsClipping) mClipPath else mThePath }
            .onDraw(onDraw)
            .createStep(this)
    }

    /**
     * Like the overload above, but also runs block once at creation and passes its result, with
     * the chosen path, to every draw.
     */
    private fun <T> thePath(
        block: () -> T,
        onDraw: (canvas: Canvas, paint: CanvasPaint, path: AnchorPath, params: T) -> Unit
    ): DrawStep {
        return CreateExtraAction.builder { Pair(if (mIsClipping) mClipPath else mThePath, block()) }
            .onDraw { canvas, paint, pair -> onDraw(canvas, paint, pair.first, pair.second) }
            .createStep(this)
    }

    /**
     * Looks only at the names of the top-level steps, not inside groups; a step that was never
     * named has an empty name.
     */
    private fun List<DrawStep>.hasAction(actionName: String): Boolean {
        for (step in this) {
            if (step.getName() == actionName) {
                return true
            }
        }
        return false
    }

    /**
     * Binds the action to the shared paint and runs its create stage at once, so every returned
     * step is already created.
     */
    private fun newStep(action: DrawAction): DrawStep {
        return createStep(getDefaultPaint(), action)
    }

    private fun createStep(paint: CanvasPaint, action: DrawAction): DrawStep {
        return DrawActionStep(action, paint).also {
            it.create()
        }
    }

    /**
     * Maps DrawStep onto DrawAction: create when the step is built, execute to prepare, draw on
     * each pass, recycle on release.
     */
    private class DrawActionStep(private val action: DrawAction, private val paint: CanvasPaint) : DrawStep {

        private var name: String = ""

        override fun setName(name: String) {
            this.name = name
        }

        override fun getName(): String {
            return name
        }

        override fun execute() {
            action.onPrepare(paint)
        }

        fun create() {
            action.onCreate(paint)
        }

        override fun draw(canvas: Canvas) {
            action.onDraw(canvas, paint)
        }

        override fun recycle() {
            action.onRecycle()
        }
    }

    /**
     * Keeps a size that the prepare stage sets and the draw stage reads; create and recycle do
     * nothing.
     */
    private abstract class SizeChangeAction : DrawAction {
        private val size = SizeF(0f, 0f)

        final override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
            onDraw(canvas, paint, size)
        }

        final override fun onPrepare(paint: CanvasPaint) {
            onPrepare(paint, size)
        }

        override fun onRecycle() {
        }

        abstract fun onDraw(canvas: Canvas, paint: CanvasPaint, size: SizeF)

        override fun onCreate(paint: CanvasPaint) {
        }

        abstract fun onPrepare(paint: CanvasPaint, size: SizeF)
    }

    /**
     * Action carrying an extra object created once when the step is created and released on recycle.
     */
    abstract class CreateExtraAction<T> : DrawAction {
        /**
         * The extra made in onCreate. Prepare and draw require it, so calling them before create
         * or after recycle throws.
         */
        private var t: T? = null

        final override fun onCreate(paint: CanvasPaint) {
            t = onCreateExtra()
            onCreate(paint, t!!)
        }

        final override fun onPrepare(paint: CanvasPaint) {
            onPrepare(paint, t!!)
        }

        final override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
            onDraw(canvas, paint, t!!)
        }

        /**
         * A second call finds t null and does nothing more.
         */
        final override fun onRecycle() {
            val extra = t
            if (extra != null) {
                onRecycle(extra)
            }
            t = null
        }

        abstract fun onDraw(canvas: Canvas, paint: CanvasPaint, t: T)

        open fun onCreate(paint: CanvasPaint, t: T) {
        }

        open fun onRecycle(t: T) {
        }

        abstract fun onCreateExtra(): T

        open fun onPrepare(paint: CanvasPaint, t: T) {
        }

        /**
         * Collects callbacks for a CreateExtraAction; of these, only onDraw and onRecycle have
         * setters.
         */
        class Builder<T>(extraCreatorBlock: () -> T) {
            private var onCreate: ((paint: CanvasPaint, t: T) -> Unit)? = null
            private var onPrepare: ((paint: CanvasPaint, t: T) -> Unit)? = null
            private var onDraw: ((canvas: Canvas, paint: CanvasPaint, t: T) -> Unit)? = null
            private var onRecycle: ((t: T) -> Unit)? = null
            private var extraCreator: (() -> T)? = extraCreatorBlock

            fun onDraw(block: (canvas: Canvas, paint: CanvasPaint, t: T) -> Unit): Builder<T> {
                this.onDraw = block
                return this
            }

            fun onRecycle(block: (t: T) -> Unit): Builder<T> {
                this.onRecycle = block
                return this
            }

            /**
             * The built action reads the builder's fields when it is called, not when it is built.
             * Because the extra creator is cleared after one use, each Builder serves one action.
             */
            fun build(): CreateExtraAction<T> {
                return object : CreateExtraAction<T>() {
                    override fun onCreate(paint: CanvasPaint, t: T) {
                        this@Builder.onCreate?.invoke(paint, t)
                        this@Builder.onCreate = null
                    }

                    override fun onCreateExtra(): T {
                        val extra = this@Builder.extraCreator!!.invoke()
                        this@Builder.extraCreator = null
                        return extra
                    }

                    override fun onDraw(canvas: Canvas, paint: CanvasPaint, t: T) {
                        this@Builder.onDraw?.invoke(canvas, paint, t)
                    }

                    override fun onPrepare(paint: CanvasPaint, t: T) {
                        this@Builder.onPrepare?.invoke(paint, t)
                        this@Builder.onPrepare = null
                    }

                    /**
                     * Recycling drops the draw callback and runs the recycle callback, which is
                     * then cleared so it runs once.
                     */
                    override fun onRecycle(t: T) {
                        this@Builder.onDraw = null
                        this@Builder.onRecycle?.invoke(t)
                        this@Builder.onRecycle = null
                    }
                }
            }

            /**
             * newStep runs onCreate immediately, so the extra block runs here, during parsing.
             */
            fun createStep(context: Canvas2DContext): DrawStep {
                return context.newStep(build())
            }
        }

        companion object {
            fun <T> builder(extraCreatorBlock: () -> T): Builder<T> {
                return Builder(extraCreatorBlock)
            }
        }
    }

    /**
     * Draws nothing and logs an error, with the method and data, at each lifecycle stage.
     */
    private class UnsupportedDrawAction(private val method: String, private val data: JSONArray) : EmptyDrawAction() {
        override fun onCreate(paint: CanvasPaint) {
            FinAppTrace.e("Canvas2DContext", "onCreate - Not supported action(method=$method, data=$data)")
        }

        override fun onPrepare(paint: CanvasPaint) {
            FinAppTrace.e("Canvas2DContext", "onPrepare - Not supported action(method=$method, data=$data)")
        }

        override fun onDraw(canvas: Canvas, paint: CanvasPaint) {
            FinAppTrace.e("Canvas2DContext", "onDraw - Not supported action(method=$method, data=$data)")
        }

        override fun onRecycle() {
            FinAppTrace.e("Canvas2DContext", "onRecycle - Not supported action(method=$method, data=$data)")
        }
    }

    /**
     * A mutable size shared between the prepare and draw stages of a SizeChangeAction.
     */
    private class SizeF(width: Float, height: Float) {
        var width: Float = width
            private set
        var height: Float = height
            private set

        fun set(width: Float, height: Float) {
            this.width = width
            this.height = height
        }
    }

    internal data class Text(val text: String, val x: Float, val y: Float, val maxWidth: Float)

    /**
     * The Matrix is allocated with each Transform and reused on every draw of its step.
     */
    internal data class Transform(
        val scaleX: Float,
        val scaleY: Float,
        val skewX: Float,
        val skewY: Float,
        val translateX: Float,
        val translateY: Float,
        val matrix: Matrix
    )

    internal data class ShadowLayer(val radius: Float, val dx: Float, val dy: Float, val color: Int)

    /**
     * Turns the centre and radius into the bounding oval: (50, 50) with radius 20 gives (30, 30,
     * 70, 70).
     */
    internal class Arc(x: Float, y: Float, radius: Float, val startAngle: Float, val sweepAngle: Float) {
        val oval = RectF(x - radius, y - radius, x + radius, y + radius)
    }

    internal data class ArcTo(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val radius: Float)

    /**
     * Width and height become the right and bottom edges.
     */
    internal class Rect(x: Float, y: Float, width: Float, height: Float) {
        val rect = RectF(x, y, width + x, height + y)
    }

    internal data class To(val x: Float, val y: Float)

    internal data class BezierCurveTo(
        val cp1x: Float,
        val cp1y: Float,
        val cp2x: Float,
        val cp2y: Float,
        val x: Float,
        val y: Float
    )

    internal data class QuadraticCurveTo(val cpx: Float, val cpy: Float, val x: Float, val y: Float)

    class ImageData(val bytes: ByteArray, val width: Int, val height: Int) {

    }

    /**
     * The transform set by a state step inside strokePath, fillPath or clip.
     */
    internal class MatrixState(
        val scaleX: Float,
        val scaleY: Float,
        val skewX: Float,
        val skewY: Float,
        val translateX: Float,
        val translateY: Float
    ) {
        /**
         * A reused matrix; getMatrix rebuilds it from the fields on each call, so callers may
         * overwrite it.
         */
        private val matrix = Matrix()
        fun getMatrix(): Matrix {
            // Scale, then skew, then translate: scale 2 and translate 10 map x = 1 to 12.
            return matrix.apply {
                reset()
                postScale(
                    scaleX,
                    scaleY
                )
                postSkew(
                    skewX,
                    skewY
                )
                postTranslate(
                    translateX,
                    translateY
                )
            }
        }
    }

    /**
     * Matrix state and canvas save counts that only steps running inside onDraw may touch; each
     * accessor throws IllegalStateException outside a pass.
     */
    private class DrawStateHolder {

        var isDrawing = false
            set(value) {
                field = value
            }
        private var matrixState: MatrixState? = null
        /**
         * Canvas save counts from save steps, one for each entry in mSavedPaints.
         */
        private val saveStack = Stack<Int>()

        private fun check() {
            if (!isDrawing) {
                throw IllegalStateException("All fields are only accessible during drawing. Set isDrawing field before use fields.")
            }
        }

        fun getMatrixState(): MatrixState? {
            check()
            return matrixState
        }

        fun getSaveStack(): Stack<Int> {
            check()
            return saveStack
        }

        fun setMatrixState(state: MatrixState?) {
            check()
            matrixState = state
        }
    }

    /**
     * The accepted names for line cap, line join and text align; the steps ignore any other value.
     */
    companion object {
        internal val lineCapNames = arrayOf("butt", "round", "square")
        internal val lineJoinNames = arrayOf("miter", "round", "bevel")
        internal val textAlignNames = arrayOf("start", "end", "left", "center", "right")
    }
}
