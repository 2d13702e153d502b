package com.syvonix.lib.applet.media.video

import android.content.Context
import android.widget.FrameLayout
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONObject

/**
 * The layer of a page that holds its video components, by videoPlayerId: inserted, updated,
 * operated and removed by the page's calls, paused while the page is hidden.
 */
internal class VideoPlayerContainer(context: Context) : FrameLayout(context) {

    private lateinit var pageCore: PageCore
    private lateinit var appConfig: AppConfig
    private val players = LinkedHashMap<String, VideoPlayerView>()

    /** The players pause() stopped, which resume() starts again. */
    private val pausedByPage = mutableListOf<VideoPlayerView>()

    fun initWith(pageCore: PageCore, appConfig: AppConfig) {
        this.pageCore = pageCore
        this.appConfig = appConfig
    }

    fun insert(params: String?, callbackIds: String?) {
        call("insertVideoPlayer", params, callbackIds) { id, json ->
            val player = players.getOrPut(id) {
                VideoPlayerView(context, id, pageCore, appConfig).also { addView(it) }
            }
            player.apply(json)
            true
        }
    }

    fun update(params: String?, callbackIds: String?) {
        call("updateVideoPlayer", params, callbackIds) { id, json ->
            players[id]?.apply(json) != null
        }
    }

    fun operate(params: String?, callbackIds: String?) {
        call("operateVideoPlayer", params, callbackIds) { id, json ->
            players[id]?.operate(json.optString("type"), json.optJSONObject("data")) == true
        }
    }

    fun remove(params: String?, callbackIds: String?) {
        call("removeVideoPlayer", params, callbackIds) { id, _ ->
            players.remove(id)?.let {
                it.release()
                pausedByPage.remove(it)
                removeView(it)
            } != null
        }
    }

    fun pause() {
        players.values.filter { it.client.isPlaying() }.forEach {
            it.client.pause()
            pausedByPage.add(it)
        }
    }

    fun resume() {
        pausedByPage.forEach { it.client.start() }
        pausedByPage.clear()
    }

    /** Runs job for the player params name, answering "<api>:ok", or ":fail" when it fails. */
    private fun call(api: String, params: String?, callbackIds: String?, job: (String, JSONObject) -> Boolean) {
        val ok = try {
            val json = JSONObject(params ?: "")
            job(json.optString("videoPlayerId"), json)
        } catch (e: Exception) {
            false
        }
        pageCore.invokeCallbackHandler(callbackIds, JSONObject().put("errMsg", "$api:${if (ok) "ok" else "fail"}").toString())
    }
}
