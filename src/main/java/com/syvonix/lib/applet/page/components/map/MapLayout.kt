/*
 * Hosts native map fragments over a page, each in its own child container tagged with its map id,
 * and answers the page's map events through pageCore callbacks. invokeEvent sends each event one
 * of two ways. When a CustomMapEventHandler is registered, it parses params into layout data and
 * calls finEventHandler directly. Otherwise AppEventHelper receives the event and is given
 * finEventHandler to call back. finEventHandler does the actual insert, update and remove of
 * containers and fragments, but only while this layout is still in the window's view tree.
 * addedMapIds records inserted ids, so onDetachedFromWindow can remove their fragments and report
 * them as removed.
 */
package com.syvonix.lib.applet.page.components.map

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOkString
import com.syvonix.lib.applet.extensions.display.dipFromFloat
import com.syvonix.lib.applet.event.sign.EventSigner
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.sdk.event.handler.FinEventHandler
import com.syvonix.lib.applet.sdk.event.helper.AppEventHelper
import com.syvonix.lib.applet.sdk.map.CustomMapEventHandler
import org.json.JSONObject

/**
 * 原生地图布局
 */
@SuppressLint("ViewConstructor")
internal class MapLayout(
    private val activity: FragmentActivity,
    private val pageCore: PageCore
) : FrameLayout(activity) {

    companion object {
        private const val EVENT_UPDATE_NATIVE_MAP = "updateNativeMap"
        private const val EVENT_INSERT_NATIVE_MAP = "insertNativeMap"
        private const val EVENT_REMOVE_NATIVE_MAP = "removeNativeMap"
        private const val EVENT_UPDATE_NATIVE_MAP_MARKERS = "updateNativeMapMarkers"

        /**
         * Custom event name used to report map ids as removed when no custom handler is
         * registered.
         */
        private const val FIN_CUSTOM_REMOVE_MAP = "customRemoveMap"
    }

    /**
     * Ids of maps added by insertMapLayout, created on the first insert. removeMapLayout drops an
     * id, and onDetachedFromWindow clears the list after cleaning up.
     */
    private var addedMapIds: MutableList<String>? = null

    /**
     * EventHandlerProvider is itself a no-argument function, so the handler is looked up once on
     * first use. That result, null included, is kept for the life of this layout.
     */
    private val customMapEventHandlerLazy = lazy(EventHandlerProvider)
    private val customMapEventHandler
        get() = customMapEventHandlerLazy.value

    init {
        // Visibility follows the children: any added container shows the layout, and removing the
        // last one sets it to GONE, so an empty layout takes no space.
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                setVisibility(VISIBLE)
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                if (childCount < 1) {
                    setVisibility(GONE)
                }
            }
        })
    }

    private val finEventHandler = object : FinEventHandler {

        // Searches the window's decor view tree by reference, returning true when this layout is
        // no longer found anywhere in it.
        private fun isMapViewDetached(): Boolean {
            return !ViewContainsChecker.containsView(
                activity.window.decorView as ViewGroup,
                this@MapLayout
            )
        }

        private fun updateMapLayout(event: String, callbackId: String?, pair: Pair<String, LayoutParams?>) {
            val (mapId, layoutParams) = pair
            // A null layout, for example an update without a style object, leaves the container
            // unchanged, but the callback still reports success.
            layoutParams?.let { updateMapLayoutParams(mapId, it) }
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun insertMapLayout(
            event: String, callbackId: String?,
            triple: Triple<String, Fragment, LayoutParams>
        ) {
            val (mapId, mapFragment, layoutParams) = triple
            if (addedMapIds == null) {
                addedMapIds = mutableListOf()
            }
            addedMapIds!!.add(mapId)

            //创建地图布局
            val mapContainer = FrameLayout(context)
            // Draws generated ids until one is above 100, then keeps it as the container id that
            // the fragment transaction targets.
            do {
                mapContainer.id = View.generateViewId()
            } while (mapContainer.id <= 100)
            // The map id tag is how updateMapLayoutParams and removeMapLayout find this container
            // later.
            mapContainer.tag = mapId
            addView(mapContainer, layoutParams)

            //创建Fragment
            val fragmentManager = activity.supportFragmentManager
            // The fragment is also tagged with the map id, which findFragmentByTag relies on in
            // the remove path and in onDetachedFromWindow.
            fragmentManager.beginTransaction().replace(
                mapContainer.id, mapFragment, mapId
            ).commit()
            // Runs the commit now, so the fragment is in place before success is reported.
            fragmentManager.executePendingTransactions()
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        private fun removeMapLayout(event: String, callbackId: String?, pair: Pair<String, Fragment>) {
            val (mapId, mapFragment) = pair
            addedMapIds?.remove(mapId)

            //移除地图布局
            val childCount = childCount
            // Only the first child with this tag is handled; if none matches, the fragment is
            // still removed and success is reported.
            for (i in 0 until childCount) {
                val childAt = getChildAt(i)
                if (childAt.tag == mapId) {
                    //先把view隐藏，然后异步删除
                    childAt.visibility = View.GONE
                    // removeView is posted to the child's queue, so the container leaves the
                    // hierarchy, and the layout may turn GONE, after this event has returned.
                    childAt.post { this@MapLayout.removeView(childAt) }
                    break
                }
            }

            //移除Fragment
            val fragmentManager = activity.supportFragmentManager
            fragmentManager.beginTransaction().remove(mapFragment).commit()
            // The fragment removal runs synchronously, ahead of the posted view removal, so the
            // callback follows it.
            fragmentManager.executePendingTransactions()
            pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
        }

        override fun invoke(event: String, callbackId: String?, any: Any?) {
            if (any is String) {
                //创建地图信息出错，返回失败结果
                pageCore.invokeCallbackHandler(callbackId, apiFailString(event, any))
                return
            }
            // While detached, no callback is sent for any event.
            if (isMapViewDetached()) {
                //地图的view已经被移除，不再处理地图事件
                if (event == EVENT_INSERT_NATIVE_MAP) {
                    // A map inserted while detached never gets a container, so its id is reported
                    // as removed straight away.
                    any as Triple<String, Fragment, LayoutParams>
                    invokeCustomRemoveMapEvent(listOf(any.first))
                }
                return
            }
            // Events other than these four get no callback; a markers update carries no payload
            // here and only reports success.
            when (event) {
                EVENT_INSERT_NATIVE_MAP -> {
                    insertMapLayout(event, callbackId, any as Triple<String, Fragment, LayoutParams>)
                }
                EVENT_UPDATE_NATIVE_MAP -> {
                    updateMapLayout(event, callbackId, any as Pair<String, LayoutParams?>)
                }
                EVENT_REMOVE_NATIVE_MAP -> {
                    removeMapLayout(event, callbackId, any as Pair<String, Fragment>)
                }
                EVENT_UPDATE_NATIVE_MAP_MARKERS -> {
                    pageCore.invokeCallbackHandler(callbackId, apiOkString(event))
                }
            }
        }

    }

    override fun onDetachedFromWindow() {
        // Removes each fragment still registered under an inserted map id, one synchronous
        // transaction at a time. It then reports all the ids as removed and clears the list, so a
        // later detach does nothing more.
        addedMapIds?.let {
            if (it.isNotEmpty()) {
                val fragmentManager = activity.supportFragmentManager
                for (mapId in it) {
                    val mapFragment = fragmentManager.findFragmentByTag(mapId)
                    mapFragment?.let { fm ->
                        fragmentManager.beginTransaction().remove(fm).commit()
                        fragmentManager.executePendingTransactions()
                    }
                }
                invokeCustomRemoveMapEvent(it)
                it.clear()
            }
        }
        super.onDetachedFromWindow()
    }

    /**
     * 创建更新时的layout
     */
    private fun createUpdateMapLayout(data: JSONObject): LayoutParams? {
        // Returns null when there is no style object or reading it throws. Missing width, height,
        // left or top each default to 0 before conversion with dipFromFloat; for example, style
        // {width: 300, height: 200} gives margins converted from 0.
        try {
            data.optJSONObject("style")?.let {
                val width = it.optDouble("width", 0.0).toFloat()
                val height = it.optDouble("height", 0.0).toFloat()
                val left = it.optDouble("left", 0.0).toFloat()
                val top = it.optDouble("top", 0.0).toFloat()
                return LayoutParams(dipFromFloat(context, width), dipFromFloat(context, height)).also { lp ->
                    lp.leftMargin = dipFromFloat(context, left)
                    lp.topMargin = dipFromFloat(context, top)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 处理地图布局相关的event事件
     */
    fun invokeEvent(event: String, params: String?, callbackId: String?) {
        // A null or empty params string fails at once, before either handler path is tried.
        if (params.isNullOrEmpty()) {
            pageCore.invokeCallbackHandler(callbackId, apiFailString(event, "params is null or empty!"))
            return
        }
        // A registered custom handler takes every event. Otherwise the SDK dispatcher receives the
        // event with a signature from EventSigner and calls finEventHandler back.
        customMapEventHandler?.let {
            //使用自定义的
            handleEventByCustom(event, params, callbackId, it)
        } ?: run {
            //使用SDK中的地图事件处理
            AppEventHelper.dispatchEvent(event, params, callbackId, finEventHandler,
                EventSigner.instance.signInvokeEvent(event, params, callbackId))
        }
    }

    private fun handleEventByCustom(
        event: String, params: String,
        callbackId: String?, eventHandler: CustomMapEventHandler
    ) {
        // Invalid JSON fails the callback with the exception text and skips the custom handler.
        val jsonData = try {
            JSONObject(params)
        } catch (e: Exception) {
            e.printStackTrace()
            pageCore.invokeCallbackHandler(callbackId, apiFailString(event, e.toString()))
            return
        }
        val mapId = jsonData.optString("mapId")
        if (mapId.isEmpty()) {
            //创建地图信息出错，返回失败结果
            pageCore.invokeCallbackHandler(callbackId, apiFailString(event, "mapId is null or empty!"))
            return
        }
        // The custom handler runs first, and for remove it receives only this map id. An event
        // outside the four gives null, which falls through both when blocks with no callback.
        val result = when (event) {
            EVENT_UPDATE_NATIVE_MAP -> eventHandler.handleUpdateMap(params)
            EVENT_UPDATE_NATIVE_MAP_MARKERS -> eventHandler.handleUpdateMapMarkers(params)
            EVENT_INSERT_NATIVE_MAP -> eventHandler.handleInsertMap(params)
            EVENT_REMOVE_NATIVE_MAP -> eventHandler.handleRemoveMap(listOf(mapId))
            else -> null
        }
        // A non-null errMsg fails the event before any layout work is done.
        result?.errMsg?.let {
            //出错时直接返回错误消息
            pageCore.invokeCallbackHandler(callbackId, apiFailString(event, it))
            return
        }
        when (event) {
            EVENT_INSERT_NATIVE_MAP -> {
                // The insert result must carry the fragment that finEventHandler places in a new
                // container.
                result as CustomMapEventHandler.InsertResult
                // createInsertMapLayout never returns null, so a missing style still yields
                // params, built from zero sizes and margins.
                val layout = createInsertMapLayout(jsonData)
                finEventHandler.invoke(event, callbackId, Triple(mapId, result.mapFragment, layout))
            }
            EVENT_UPDATE_NATIVE_MAP -> {
                val layout = createUpdateMapLayout(jsonData)
                finEventHandler.invoke(event, callbackId, Pair(mapId, layout))
            }
            EVENT_UPDATE_NATIVE_MAP_MARKERS -> {
                finEventHandler.invoke(event, callbackId, null)
            }
            EVENT_REMOVE_NATIVE_MAP -> {
                // The fragment is found by the map id tag set in insertMapLayout. By this point
                // handleRemoveMap has already run, even if the fragment is not found.
                val mapFragment = activity.supportFragmentManager.findFragmentByTag(mapId)
                if (mapFragment == null) {
                    pageCore.invokeCallbackHandler(
                        callbackId, apiFailString(event, "map fragment not found, mapId:$mapId")
                    )
                    return
                }
                finEventHandler.invoke(event, callbackId, Pair(mapId, mapFragment))
            }
        }
    }

    private fun createInsertMapLayout(data: JSONObject): LayoutParams {
        // Unlike createUpdateMapLayout, this always returns params; any value not read stays 0.
        var width = 0f
        var height = 0f
        var left = 0f
        var top = 0f
        data.optJSONObject("style")?.let {
            try {
                width = it.optDouble("width", 0.0).toFloat()
                height = it.optDouble("height", 0.0).toFloat()
                left = it.optDouble("left", 0.0).toFloat()
                top = it.optDouble("top", 0.0).toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return LayoutParams(dipFromFloat(context, width), dipFromFloat(context, height)).also { lp ->
            lp.leftMargin = dipFromFloat(context, left)
            lp.topMargin = dipFromFloat(context, top)
        }
    }

    private fun updateMapLayoutParams(mapId: String, layoutParams: LayoutParams) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt.tag == mapId) {
                // The child's own params are changed in place, and requestLayout is called only if
                // one of the four values differs. For example, width 300 to 300 with height 200 to
                // 250 changes only the height and triggers a single layout.
                var isUpdate = false
                val lp = childAt.layoutParams as LayoutParams
                if (lp.width != layoutParams.width) {
                    lp.width = layoutParams.width
                    isUpdate = true
                }
                if (lp.height != layoutParams.height) {
                    lp.height = layoutParams.height
                    isUpdate = true
                }
                if (lp.leftMargin != layoutParams.leftMargin) {
                    lp.leftMargin = layoutParams.leftMargin
                    isUpdate = true
                }
                if (lp.topMargin != layoutParams.topMargin) {
                    lp.topMargin = layoutParams.topMargin
                    isUpdate = true
                }
                if (isUpdate) {
                    childAt.requestLayout()
                }
                break
            }
        }
    }

    /**
     * 如果是自定义的地图组件，则会调用到 CustomMapEventHandler.handleRemoveMap
     * 否则调用SDK中已有的地图事件处理
     */
    private fun invokeCustomRemoveMapEvent(mapIds: List<String>) {
        // With no custom handler, the removal is sent as a signed custom event with no callback
        // id. Otherwise the handler receives the whole id list.
        if (customMapEventHandler == null) {
            EventSigner.instance.signCustomEvent(FIN_CUSTOM_REMOVE_MAP, mapIds).let {
                AppEventHelper.dispatchCustomEvent(FIN_CUSTOM_REMOVE_MAP, mapIds, null, it)
            }
        } else {
            //使用自定义的地图组件
            customMapEventHandler!!.handleRemoveMap(mapIds)
        }
    }
}
