/*
 * Reports the on-screen bounds of a menu button container as a JSON object with "horizontal" and
 * "vertical" entries. Each entry holds width, height, left, top, right and bottom in
 * density-independent units. getMenuButtonBoundingClientRect reads the current orientation and
 * display metrics once and passes them to getLandscape and getPortrait, which both measure the
 * same view. Each takes the left edge straight from the view's screen position when the current
 * orientation matches the layout it describes, and otherwise derives it from the screen width,
 * screen height and status bar height.
 */
package com.syvonix.lib.applet.api.menu

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.extensions.context.floatScreenHeight
import com.syvonix.lib.applet.extensions.context.floatScreenWidth
import com.syvonix.lib.applet.extensions.context.getStatusBarHeightInPixel
import com.syvonix.lib.applet.extensions.context.screenOrientation
import org.json.JSONObject

internal class MenuHandler(private val context: Context) {

    /**
     * Resources are resolved on the first getResources call and reused after that.
     */
    private val resourcesLazy = lazy {
        val res = context.resources
        res
    }

    companion object {
        private const val TAG = "MenuHandler"
    }

    private fun getResources(): Resources {
        return resourcesLazy.value
    }

    /**
     * Both entries come from the view's current size and position, so the numbers are meaningful
     * only after the container has been laid out. A JSONException is printed and leaves the object
     * partly filled.
     */
    fun getMenuButtonBoundingClientRect(buttonContainer: RelativeLayout): JSONObject {
        //获取当前横竖屏
        val configOrientation = context.screenOrientation()
        val dm = getResources().displayMetrics
        val obj = JSONObject()
        try {
            obj.put("horizontal", getLandscape(buttonContainer, configOrientation, dm))
                .put("vertical", getPortrait(buttonContainer, configOrientation, dm))
            FinAppTrace.d(TAG, "getMenuButtonBoundingClientRect : $obj")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return obj
    }

    private fun getPortrait(
        v: RelativeLayout,
        configOrientation: Int,
        dm: DisplayMetrics
    ): JSONObject? {
        val density = dm.density
        val menuWidthPx = v.width
        val menuHeightPx = v.height
        // Pixels are divided by density and truncated: 130 px at density 3.0 gives 43.
        val width = (menuWidthPx / density).toInt()
        val height = (menuHeightPx / density).toInt()
        val twoElementsArr = intArrayOf(0, 0)
        v.getLocationOnScreen(twoElementsArr)
        val menuLeft = twoElementsArr[0]
        // The cast expects the container's parent to be a View, and top is measured relative to
        // that parent.
        val parent = v.parent as View
        val parentTop = parent.top
        val obj = JSONObject()

        val statusBarDim = context.getStatusBarHeightInPixel()
        // In landscape, with screen height 2000, status bar 60, screen width 1080, menuLeft 900
        // and menuWidthPx 150, this gives 2000 - (60 + 1080 - 1050) - 150 = 1760 px.
        val menuLeftF: Float = if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            (context.floatScreenHeight() - (statusBarDim + context.floatScreenWidth() - (menuLeft + menuWidthPx)) - menuWidthPx).toFloat()
        } else {
            menuLeft.toFloat()
        }
        val left = (menuLeftF / density).toInt()

        // The portrait top adds the status bar height to the parent's top, and the landscape top
        // does not.
        val top = ((parentTop + statusBarDim) / density).toInt()
        // right and bottom add the already truncated dp values, so right - left always equals
        // width.
        val right = left + width
        val bottom = top + height
        try {
            obj.put("width", width)
                .put("height", height)
                .put("left", left)
                .put("top", top)
                .put("right", right)
                .put("bottom", bottom)
            FinAppTrace.d(TAG, "getPortrait : $obj")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return obj
    }

    private fun getLandscape(
        v: RelativeLayout,
        configOrientation: Int,
        dm: DisplayMetrics
    ): JSONObject {
        val density = dm.density
        val menuWidthPx = v.width
        val menuHeightPx = v.height
        val width = (menuWidthPx / density).toInt()
        val height = (menuHeightPx / density).toInt()
        val twoElementsArr = intArrayOf(0, 0)
        v.getLocationOnScreen(twoElementsArr)
        val menuLeft = twoElementsArr[0]
        val parent = v.parent as View
        val parentTop = parent.top
        val obj = JSONObject()

        // In portrait, with the same numbers as getPortrait, this gives 60 + 2000 - (1080 - 1050)
        // - 150 = 1880 px.
        val menuLeftF: Float = if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuLeft.toFloat()
        } else {
            (context.getStatusBarHeightInPixel() + context.floatScreenHeight() - (context.floatScreenWidth() - (menuLeft + menuWidthPx)) - menuWidthPx).toFloat()
        }
        val left = (menuLeftF / density).toInt()

        // The top is the parent's top alone, with no status bar offset.
        val top = (parentTop / density).toInt()
        val right = left + width
        val bottom = top + height
        try {
            obj.put("width", width)
                .put("height", height)
                .put("left", left)
                .put("top", top)
                .put("right", right)
                .put("bottom", bottom)
            FinAppTrace.d(TAG, "getLandscape : $obj")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return obj
    }
}
