/*
 * Extension functions on Activity that change how the status bar and window are drawn, by setting
 * window flags, bar colours and decor-view system UI flags according to the running SDK level. On
 * Lollipop and later the window paints the bar colour itself. On KitKat, applyStatusBarColor
 * instead shows a coloured View built by createStatusBarView, then setRootView pads the content
 * below it. Each systemUiVisibility assignment replaces the earlier flags rather than adding to
 * them, so the last call wins.
 */
@file:JvmName("StatusBarUtils")

package com.syvonix.lib.applet.display

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.utils.isLightColor
import com.syvonix.lib.applet.utils.withAlpha

/**
 * 将 Activity 切换至全屏
 */
fun Activity.switchToFullScreen(){
    // Uses a window flag, unlike hideStatusBar, which uses a decor-view flag; a null window means
    // nothing happens.
    window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

/**
 * 设置状态栏颜色
 *
 * @param windowBgColor 用于判断状态栏内容颜色的窗口背景色。
 * @param color 要设置的状态栏颜色。
 */
fun Activity.setStatusBarColor(@ColorInt windowBgColor: Int, @ColorInt color: Int) {
    // Forwards with the alpha argument fixed at 0.
    applyStatusBarColor(windowBgColor, color, 0)
}

/**
 * 按 SDK 版本设置状态栏颜色，KitKat 上使用伪状态栏 View
 */
private fun Activity.applyStatusBarColor(@ColorInt windowBgColor: Int, @ColorInt color: Int, @IntRange(from = 0, to = 255) alpha: Int) {
    val window = this.window ?: return
    val viewGroup = window.decorView as ViewGroup
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The translucent flags are cleared because statusBarColor is only drawn when they are off
        // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color.withAlpha(alpha)
        if (isLightColor(windowBgColor)) {
            viewGroup.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewGroup.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else
                viewGroup.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // KitKat cannot colour the bar, so the bar is made translucent and a coloured View behind
        // it supplies the colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Finds the view added by an earlier call, so repeated calls recolour one view instead of
        // stacking new ones.
        val fakeStatusBarView = viewGroup.findViewById<View>(R.id.fake_status_bar_view)
        if (fakeStatusBarView != null) {
            if (fakeStatusBarView.visibility == View.GONE) {
                fakeStatusBarView.visibility = View.VISIBLE
            }
            fakeStatusBarView.setBackgroundColor(color.withAlpha(alpha))
        } else {
            viewGroup.addView(createStatusBarView(color, alpha))
        }

        // Pads the content so it is not hidden under the added view.
        setRootView()
    }
}

/**
 * 设置状态栏透明
 *
 * @param windowBgColor 用于判断状态栏内容颜色的窗口背景色。
 */
fun Activity.setStatusBarTransparent(@ColorInt windowBgColor: Int) {
    val window = this.window ?: return
    val decorView = window.decorView
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The navigation bar is set to white whatever windowBgColor is.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.WHITE
        if (isLightColor(windowBgColor)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A light background gets dark status bar icons only on API 23 and later.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    } else {
        // Below Lollipop only the translucent flag is set, and no coloured view is added.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

/**
 * 隐藏状态栏
 */
fun Activity.hideStatusBar() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
}

/**
 * 显示状态栏
 */
fun Activity.showStatusBar() {
    // Zero clears every system UI flag, including the layout and light-bar flags set by the other
    // functions.
    window.decorView.systemUiVisibility = 0
}

/**
 * The view is full width and as tall as the status bar in pixels, and it carries the
 * fake_status_bar_view id that applyStatusBarColor looks up. The return type is nullable, but this
 * always returns a view.
 */
fun Activity.createStatusBarView(
    @ColorInt color: Int,
    alpha: Int
): View? {
    val statusBarView = View(this)
    val params =
        LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ContextScreenKt.getStatusBarHeightInPixel(this)
        )
    statusBarView.layoutParams = params
    statusBarView.setBackgroundColor(color.withAlpha(alpha))
    statusBarView.id = R.id.fake_status_bar_view
    return statusBarView
}

/**
 * Each direct ViewGroup child of the content frame gets fitsSystemWindows, so the status bar inset
 * is applied as padding. Other children, and a missing content view, are skipped.
 */
fun Activity.setRootView() {
    val content = findViewById<ViewGroup>(android.R.id.content)
    if (content != null) {
        val count = content.childCount
        if (count < 1) return
        (0 until count).forEach {
            val v = content.getChildAt(it)
            if (v is ViewGroup) {
                v.fitsSystemWindows = true
                v.clipToPadding = true
            }
        }
    }
}


/**
 * 设置 Activity Window 的背景及 DecorView 背景为透明
 */
fun Activity.setWindowBackgroundTransparent() {
    // Clears both backgrounds, so whatever lies behind the window shows through where nothing is
    // drawn.
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.decorView.background = null
}

/**
 * 开启全面屏支持
 */
fun Activity.enableDisplayCutout() {
    // layoutInDisplayCutoutMode exists only from API 28; SHORT_EDGES lets the window draw into the
    // cutout along the short edges.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        return
    }
    window?.attributes?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
}
