/*
 * Hosts native views inside a page's layer and reports results back to the page. showNativeView
 * creates a FrameContainer positioned from the style in dip. It builds the INativeView for the
 * requested type by reflection and records both under nativeViewId. updateNativeView,
 * invokeNativeViewTask and hideNativeView find them again through that id and the container's
 * first child, so they do nothing until showNativeView has run for the id. Replies go through
 * pageCore.invokeCallbackHandler, and the view's own events go through pageCore.sendToPage.
 */
package com.syvonix.lib.applet.nativeview

import android.view.View
import android.widget.FrameLayout
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.extensions.display.dipFromFloat
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.media.view.CameraNativeView
import com.syvonix.lib.applet.media.view.LivePlayerNativeView
import com.syvonix.lib.applet.media.view.LivePusherView
import com.syvonix.lib.applet.model.HideNativeViewParams
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.NativeViewEvent
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.widget.FrameContainer
import com.google.gson.JsonObject

internal class NativeViewManager(
    private val activity: FinAppHomeActivity,
    private val pageCore: PageCore,
    private val nativeLayout: FrameLayout
) {

    /**
     * Containers keyed by nativeViewId; the created view is each container's child 0, which every
     * other method reads with getChildAt(0).
     */
    private val nativeViews: MutableMap<String, FrameContainer> = mutableMapOf()
    /**
     * Views keyed by the same id; an id can be in nativeViews with no entry here when no class
     * name was found for its type.
     */
    private val iNativeViews: MutableMap<String, INativeView> = mutableMapOf()

    /**
     * Built-in types, checked before the container's nativeViewClasses, so a configured class with
     * one of these type names is never used.
     */
    private val innerNativeViews = mapOf(
        "live-player" to LivePlayerNativeView::class.java.name,
        "live-pusher" to LivePusherView::class.java.name,
        "camera" to CameraNativeView::class.java.name
    )

    /**
     * Bridge variant: the view's result goes to the page callback named by callbackId, with errMsg
     * added.
     */
    fun invokeNativeViewTask(paramsJson: String?, callbackId: String?) {
        FinAppTrace.d("NativeView", "invokeNativeViewTask $paramsJson, $callbackId")
        val params = try {
            gSon.fromJson(paramsJson, InvokeNativeViewTaskParams::class.java)
        } catch (e: Exception) {
            // Unparsable params end the call with no callback at all.
            return
        }

        // Needs a container, a registered view and a child view; if any is missing nothing is
        // invoked and no reply is sent.
        nativeViews[params.nativeViewId]?.let { nativeLayout ->
            iNativeViews[params.nativeViewId]?.let { iNativeView ->
                nativeLayout.getChildAt(0)?.let {
                    iNativeView.onInvokeNativeViewTask(
                        activity,
                        params,
                        it,
                        object : INativeView.ICallback {
                            override fun onSuccess(data: Map<String, Any?>) {
                                // The copy is needed because data is a read-only Map; an errMsg
                                // key already in data is overwritten.
                                val mutableMap = data.toMutableMap()
                                mutableMap["errMsg"] = "invokeNativeViewTask:ok"
                                pageCore.invokeCallbackHandler(
                                    callbackId,
                                    gSon.toJson(mutableMap)
                                )
                            }

                            override fun onFail(data: Map<String, Any?>) {
                                val mutableMap = data.toMutableMap()
                                mutableMap["errMsg"] = "invokeNativeViewTask:fail"
                                pageCore.invokeCallbackHandler(
                                    callbackId,
                                    gSon.toJson(mutableMap)
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    fun showNativeView(paramsJson: String?, callbackId: String?) {
        FinAppTrace.d("NativeView", "showNativeView $paramsJson, $callbackId")
        val params = try {
            gSon.fromJson(paramsJson, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }

        val nativeContainer = FrameContainer(activity).apply {
            // style, width and height must be present; top and left default to 0 when absent.
            val style = params.style!!
            layoutParams = FrameLayout.LayoutParams(activity.dipFromFloat(style.width!!),
                activity.dipFromFloat(style.height!!)).apply {
                topMargin = activity.dipFromFloat(style.top ?: 0F)
                leftMargin = activity.dipFromFloat(style.left ?: 0F)
            }
            tag = params.nativeViewId
        }
        nativeLayout.visibility = View.VISIBLE
        // Built-in types are tried first, then the class name configured on the applet container
        // for the same type.
        val innerClazz = innerNativeViews[params.type]
        val clazz: String? =
            innerClazz ?: activity.finAppletContainer.nativeViewClasses?.get(params.type)
        // With no class name the empty container is still added and registered, so update and hide
        // still find the id.
        if (!clazz.isNullOrEmpty()) {
            // The class must have a public no-argument constructor and implement INativeView, or
            // the call throws.
            val clazzName = Class.forName(clazz)
            val iNativeView = clazzName.newInstance() as INativeView
            iNativeViews[params.nativeViewId] = iNativeView
            nativeContainer.addView(
                iNativeView.onCreateView(activity, params, object : INativeView.EventChannel {
                    // Events raised by the view are tagged with its nativeViewId, so the page can
                    // tell which view sent them.
                    override fun send(eventName: String, detail: Map<String, Any?>) {
                        val nativeViewEvent = NativeViewEvent(eventName, params.nativeViewId, detail)
                        pageCore.sendToPage("custom_event_onNativeViewTask", gSon.toJson(nativeViewEvent))
                    }
                }),
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        nativeLayout.addView(nativeContainer)
        // Showing an id again overwrites both map entries with the new container and view.
        nativeViews[params.nativeViewId] = nativeContainer
        val jsonObj = JsonObject()
        jsonObj.addProperty("nativeViewId", params.nativeViewId)
        // The reply carries only the nativeViewId.
        pageCore.invokeCallbackHandler(callbackId, jsonObj.toString())
    }

    /**
     * Reads ShowNativeViewParams, but only fields that are present change; a style holding just
     * top moves the container and keeps its size.
     */
    fun updateNativeView(paramsJson: String?, callbackId: String?) {
        FinAppTrace.d("NativeView", "updateNativeView $paramsJson, $callbackId")
        val params = try {
            gSon.fromJson(paramsJson, ShowNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }

        // An unknown id does nothing and sends no reply.
        nativeViews[params.nativeViewId]?.let { nativeLayout ->
            params.style?.let {
                (nativeLayout.layoutParams as FrameLayout.LayoutParams).apply {
                    it.width?.let {
                        width = activity.dipFromFloat(it.toFloat())
                    }
                    it.height?.let {
                        height = activity.dipFromFloat(it.toFloat())
                    }
                    it.top?.let {
                        topMargin = activity.dipFromFloat(it.toFloat())
                    }
                    it.left?.let {
                        leftMargin = activity.dipFromFloat(it.toFloat())
                    }
                }
                // The params are changed in place, and that alone does not relayout the container.
                nativeLayout.requestLayout()
            }

            iNativeViews[params.nativeViewId]?.let { iNativeView ->
                nativeLayout.getChildAt(0)?.let {
                    // The view is told of the update after the container's new size has been set.
                    iNativeView.onUpdateView(activity, params, it)
                }
            }

            val jsonObj = JsonObject()
            jsonObj.addProperty("nativeViewId", params.nativeViewId)
            pageCore.invokeCallbackHandler(callbackId, jsonObj.toString())
        }
    }

    fun hideNativeView(paramsJson: String?, callbackId: String?) {
        FinAppTrace.d("NativeView", "hideNativeView $paramsJson, $callbackId")
        val params = try {
            gSon.fromJson(paramsJson, HideNativeViewParams::class.java)
        } catch (e: Exception) {
            return
        }

        nativeViews[params.nativeViewId]?.let { nativeLayout ->
            iNativeViews[params.nativeViewId]?.let { iNativeView ->
                nativeLayout.getChildAt(0)?.let {
                    // The view is destroyed while still attached, before its container is removed.
                    iNativeView.onDestroyView(activity, params.nativeViewId, it)
                }
                iNativeViews.remove(params.nativeViewId)
            }
            // The container is removed even when no INativeView was registered for the id.
            nativeViews.remove(params.nativeViewId)
            // this.nativeLayout is the shared layer; the plain nativeLayout here is the lambda's
            // container.
            this.nativeLayout.removeView(nativeLayout)
            val jsonObj = JsonObject()
            jsonObj.addProperty("nativeViewId", params.nativeViewId)
            pageCore.invokeCallbackHandler(callbackId, jsonObj.toString())
        }
    }

    /**
     * Overload for native callers: the view's result map reaches the ICallback as a JSONObject,
     * with no errMsg added.
     */
    fun invokeNativeViewTask(paramsJson: String, callback: ICallback) {
        FinAppTrace.d("NativeView", "invokeNativeViewTask $paramsJson")
        val params = try {
            gSon.fromJson(paramsJson, InvokeNativeViewTaskParams::class.java)
        } catch (e: Exception) {
            // A parse failure returns without calling the callback.
            return
        }

        nativeViews[params.nativeViewId]?.let { nativeLayout ->
            iNativeViews[params.nativeViewId]?.let { iNativeView ->
                nativeLayout.getChildAt(0)?.let {
                    // As in the bridge variant, a missing container, view or child means the
                    // callback is never called.
                    iNativeView.onInvokeNativeViewTask(activity, params, it, NativeViewJsonCallback(callback))
                }
            }
        }
    }

    companion object
}
