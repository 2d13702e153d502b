package com.syvonix.lib.applet.sdk.map

import androidx.fragment.app.Fragment

/**
 * The host's own map, set through [CustomMapEventHelper]: it takes a page's map events (the params
 * are the page's JSON) in place of the engine's, and answers each with a [Result] whose errMsg is
 * set when the event failed.
 */
interface CustomMapEventHandler {

    /** Answers with an [InsertResult] holding the map's fragment, or a [Result] with errMsg. */
    fun handleInsertMap(params: String): Result

    fun handleUpdateMap(params: String): Result

    fun handleUpdateMapMarkers(params: String): Result

    /**
     * Takes the ids of the maps to remove, not the page's JSON.
     */
    fun handleRemoveMap(mapIds: List<String>): Result

    /**
     * Open so that InsertResult can extend it; a null errMsg means the event succeeded.
     */
    open class Result(val errMsg: String? = null)

    /** A map made: the fragment that the page's map layout shows. */
    class InsertResult(val mapFragment: Fragment) : Result()
}
