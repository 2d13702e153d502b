package com.syvonix.lib.applet.interfaces

import android.content.Context
import android.view.View
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * A native view a page shows over its content (built in, or a class the host registers for a
 * type): made, updated and destroyed with the page's params, it runs the page's tasks and sends
 * its events to the page.
 */
interface INativeView {

    /**
     * Must return a view. Unlike the component factories, null is not allowed here.
     */
    fun onCreateView(context: Context, params: ShowNativeViewParams, eventChannel: EventChannel): View

    fun onUpdateView(context: Context, params: ShowNativeViewParams, view: View)

    /**
     * view is the one onCreateView returned for this nativeViewId.
     */
    fun onDestroyView(context: Context, nativeViewId: String, view: View)

    fun onInvokeNativeViewTask(
        context: Context,
        invokeNativeViewTaskParams: InvokeNativeViewTaskParams,
        nativeView: View,
        callback: ICallback
    )

    /** The answer to a task: its result data. */
    interface ICallback {
        // A task answers with either call, each carrying its result data.
        fun onSuccess(data: Map<String, Any?>)

        fun onFail(data: Map<String, Any?>)
    }

    /** Sends an event of the view, with its detail, to the page. */
    interface EventChannel {
        /**
         * Values in detail may be null.
         */
        fun send(eventName: String, detail: Map<String, Any?>)
    }
}
