/*
 * A Runnable that, when run, applies callback to the elements of list through
 * CollectionUtils.forEachCopy.
 */
package com.syvonix.lib.applet.media.video.listener

import com.syvonix.lib.applet.display.CollectionUtils

internal class ListDispatchTask<T>(private val list: List<T>, private val callback: (T) -> Unit) : Runnable {

    override fun run() {
        CollectionUtils.forEachCopy(list, callback)
    }
}
