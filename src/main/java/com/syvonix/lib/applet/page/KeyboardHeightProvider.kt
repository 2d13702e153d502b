/*
 * Reports the soft keyboard's height and open state to registered observers by watching how a
 * keyboard-resizable popup's visible display frame shrinks. onAttachedToWindow first shows a
 * full-screen measuring popup. Its first layout records the keyboard-closed bottom edge for both
 * orientations, and then a narrow observer popup replaces it and stays shown. Each later layout of
 * the observer popup either reports an orientation change or compares the current visible bottom
 * against the stored line for the current orientation. The close lines and the last reported
 * height, orientation and open state are shared by both listeners and notifyHeightChange, so
 * onAttachedToWindow must run before any height is reported.
 */
package com.syvonix.lib.applet.page

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.syvonix.lib.applet.display.DimensionKt.dip
import com.syvonix.lib.applet.display.CollectionUtils.forEachCopy
import java.util.LinkedList

class KeyboardHeightProvider(activity: Activity) {

    /**
     * Resolved through the observer popup's content view, so it works only once observerPopWin is
     * assigned in init; properties declared below init, such as currentOrientation, rely on this
     * declaration order.
     */
    private val activity: Activity
        get() = observerPopWin.contentView.context as Activity

    private val decorView: View
        get() = activity.window.decorView

    private val observerPopWin: PopupWindow

    private val measurePopWin: PopupWindow

    private val orientation
        get() = this.activity.resources.configuration.orientation

    private val debugMode = true

    private val debugEnable: Boolean
        get() = false

    init {
        // Full-screen popup used once to read the visible frame with the keyboard closed; the
        // transparent background and zero elevation keep it from showing.
        measurePopWin = PopupWindow(activity).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            contentView = if (debugEnable) {
                val backdrop = TextView(activity)
                backdrop.background = GradientDrawable().apply {
                    setStroke(
                        dip(activity, 1),
                        Color.LTGRAY,
                        dip(activity, 4).toFloat(),
                        dip(activity, 4).toFloat()
                    )
                }
                backdrop
            } else {
                View(activity)
            }
            // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard resize this window, which
            // is what makes its visible display frame reflect the keyboard.
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                elevation = 0.0f
            }
            setBackgroundDrawable(ColorDrawable(0))
        }

        observerPopWin = PopupWindow(activity).apply {
            // Zero width when debugEnable is false, so the observer spans the full height without
            // covering any content.
            width = if (debugEnable) dip(activity, 16) else 0
            height = ViewGroup.LayoutParams.MATCH_PARENT
            contentView = if (debugEnable) {
                val backdrop = TextView(activity)
                backdrop.apply {
                    background = GradientDrawable().apply {
                        setStroke(
                            dip(activity, 1),
                            Color.LTGRAY,
                            dip(activity, 4).toFloat(),
                            dip(activity, 4).toFloat()
                        )
                    }
                    gravity = Gravity.CENTER
                    text = "键盘高度检测器"
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f)
                }
            } else {
                View(activity)
            }
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                elevation = 0.0f
            }
            setBackgroundDrawable(ColorDrawable(0))
        }
    }

    /**
     * Bottom edge of the visible frame with the keyboard closed, kept per orientation; -1 until
     * the measuring popup's first layout.
     */
    private var keyboardCloseLinePortrait: Int = -1
    private var keyboardCloseLineLandscape: Int = -1

    /**
     * Starts at -1 so the first notifyHeightChange, with 0 or a positive height, never matches and
     * always goes out.
     */
    private var currentKeyboardHeightInternal: Int = -1

    val currentKeyboardHeight: Int
        get() = currentKeyboardHeightInternal

    fun getKeyboardHeight(): Int = currentKeyboardHeight

    private var currentOrientation: Int = orientation
    private var currentOpenState: Boolean = false

    private val observers = LinkedList<KeyboardHeightObserver>()

    /**
     * Stops height reports by removing the observer listener and dismissing its popup; the stored
     * close lines and last reported state are kept.
     */
    fun onDetachedFromWindow() {
        observerPopWin.contentView.removeOnLayoutChangeListener(observerListener)
        observerPopWin.dismiss()
    }

    fun onAttachedToWindow() {
        measurePopWin.contentView.addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {

                private val displayFrame = Rect()

                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Only the first layout, where the old bounds are all zero, is measured; later
                    // layouts of this popup are ignored.
                    if (!(oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0)) {
                        return
                    }
                    // The first layout shows the visible frame with the keyboard closed
                    measurePopWin.contentView.getWindowVisibleDisplayFrame(displayFrame)
                    when (orientation) {
                        Configuration.ORIENTATION_PORTRAIT -> {
                            // In portrait the current right edge becomes the landscape close line,
                            // because after rotation the width is the new height. If the
                            // orientation is neither constant, both lines stay -1.
                            keyboardCloseLinePortrait = displayFrame.bottom
                            keyboardCloseLineLandscape = displayFrame.right
                        }
                        Configuration.ORIENTATION_LANDSCAPE -> {
                            keyboardCloseLinePortrait = displayFrame.right
                            keyboardCloseLineLandscape = displayFrame.bottom
                        }
                    }
                    // The measuring popup is torn down here and the observer popup takes over, so
                    // observerListener receives layouts only from this point on.
                    measurePopWin.contentView.removeOnLayoutChangeListener(this)
                    measurePopWin.dismiss()
                    observerPopWin.contentView.addOnLayoutChangeListener(observerListener)
                    observerPopWin.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
                }
            }
        )
        measurePopWin.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0)
    }

    private val observerListener = object : View.OnLayoutChangeListener {

        private val displayFrame = Rect()

        private var previousOrientation: Int = orientation

        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // Skips the observer popup's own first layout, which has no earlier size to compare
            // against.
            if (oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0) {
                return
            }
            val newOrientation = orientation
            // A rotation is reported alone and no height is computed on this layout; the next
            // layout measures against the close line for the new orientation.
            if (newOrientation != previousOrientation) {
                notifyOrientationChange(previousOrientation, orientation)
                previousOrientation = orientation
                return
            }
            observerPopWin.contentView.getWindowVisibleDisplayFrame(displayFrame)
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    val keyboardCloseLine = keyboardCloseLinePortrait
                    // Negative when the keyboard pushes the visible bottom above the closed line.
                    // For example, a line of 2000 and a bottom of 1200 give -800, and 800 is at
                    // least 2000/4 = 500, so 800 is reported as open.
                    val heightDiff =
                        displayFrame.bottom - keyboardCloseLine
                    val bottom = Math.abs(heightDiff)
                    if (heightDiff >= 0) {
                        notifyHeightChange(
                            0,
                            orientation,
                            false
                        )
                    } else if (bottom >= keyboardCloseLine / 4) {
                        notifyHeightChange(
                            bottom,
                            orientation,
                            true
                        )
                    }
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // Same test as portrait, against the line captured for landscape.
                    val keyboardCloseLine = keyboardCloseLineLandscape
                    val heightDiff =
                        displayFrame.bottom - keyboardCloseLine
                    val bottom = Math.abs(heightDiff)
                    if (heightDiff >= 0) {
                        notifyHeightChange(
                            0,
                            orientation,
                            false
                        )
                    } else if (bottom >= keyboardCloseLine / 4) {
                        notifyHeightChange(
                            bottom,
                            orientation,
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so an observer is held once, in the order it was added.
     */
    fun addObserver(observer: KeyboardHeightObserver) {
        if (observers.contains(observer)) return
        observers.add(observer)
    }

    fun removeObserver(observer: KeyboardHeightObserver) {
        if (!observers.contains(observer)) return
        observers.remove(observer)
    }

    private fun notifyHeightChange(height: Int, orientation: Int, isOpen: Boolean) {
        // Drops a notification whose height, orientation and open state all match the last one
        // reported.
        if (
            height == currentKeyboardHeightInternal &&
            orientation == currentOrientation &&
            isOpen == currentOpenState
        ) {
            return
        }
        forEachCopy(observers) {
            it.onHeightChanged(height, orientation, isOpen)
        }
        // The stored state is updated only after forEachCopy returns, so an observer reading
        // currentKeyboardHeight inside onHeightChanged sees the previous height.
        currentKeyboardHeightInternal = height
        currentOrientation = orientation
        currentOpenState = isOpen
    }

    /**
     * Unlike notifyHeightChange, there is no duplicate check here and no stored state is touched.
     */
    private fun notifyOrientationChange(oldOrientation: Int, newOrientation: Int) {
        forEachCopy(observers) {
            it.onOrientationChanged(oldOrientation, newOrientation)
        }
    }

    companion object

}
