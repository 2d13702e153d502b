package com.syvonix.lib.applet.page.components.map

import android.view.View
import android.view.ViewGroup

/**
 * 检查视图是否显示在`ViewGroup`中, 有递归的请求
 */
internal object ViewContainsChecker {

    /**
     * 检查`ViewGroup`中是否包含了目标`View`
     *
     * @param viewGroup 要检查的父`View`
     * @param inner     要检查的子`View`
     */
    fun containsView(viewGroup: ViewGroup, inner: View): Boolean {
        // The check is by reference and searches depth-first. Every child is compared with the
        // target, and child groups are searched in turn.
        if (viewGroup == inner) {
            return true
        }
        for (idx in 0 until viewGroup.childCount) {
            val childView = viewGroup.getChildAt(idx)
            if (childView == inner || (childView is ViewGroup && containsView(childView, inner))) {
                return true
            }
        }
        return false
    }

}
