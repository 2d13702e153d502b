package com.syvonix.lib.applet.sdk.map

/** Holds the host's [CustomMapEventHandler]; with none set, the pages' maps go through the engine. */
object CustomMapEventHelper {

    /**
     * Volatile so that a handler set on one thread is seen by the reading threads without a lock.
     */
    @Volatile
    private var eventHandler: CustomMapEventHandler? = null

    /** Set by the host to show its own map in the pages; null gives the maps back to the engine. */
    @JvmStatic
    fun setEventHandler(handler: CustomMapEventHandler?) {
        eventHandler = handler
    }

    @JvmStatic
    fun getEventHandler(): CustomMapEventHandler? = eventHandler
}
