/*
 * Supplies the registered custom map event handler, or null, as a no-argument function that a lazy
 * initializer can use.
 */
package com.syvonix.lib.applet.page.components.map

import com.syvonix.lib.applet.sdk.map.CustomMapEventHandler
import com.syvonix.lib.applet.sdk.map.CustomMapEventHelper

internal object EventHandlerProvider : () -> CustomMapEventHandler? {
    override fun invoke(): CustomMapEventHandler? {
        return CustomMapEventHelper.getEventHandler()
    }

}
