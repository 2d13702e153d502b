package com.syvonix.lib.applet.sdk.event.handler

/**
 * Takes the answers to the events a page sends to an extension SDK (map, WebRTC) through
 * AppEventHelper: invoke gets the result of the event named, publish and customInvoke the SDK's own
 * messages.
 */
interface FinEventHandler {

    /** data is the SDK's result, a String error message, or null when the event could not be run. */
    fun invoke(event: String, callbackId: String?, data: Any?)

    /**
     * Both default to null, so a handler need only implement invoke.
     */
    fun publish(event: String, callbackId: String?, data: Any?): Any? = null

    fun customInvoke(event: String, data: Any?): Any? = null
}
