package com.syvonix.lib.applet.media.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.media.video.client.IPlayerClient
import com.syvonix.lib.applet.media.video.client.MediaPlayerClient
import com.syvonix.lib.applet.media.video.danmaku.view.DanmakuTextureView
import com.syvonix.lib.applet.media.video.event.ControlsToggleListener
import com.syvonix.lib.applet.media.video.event.EventBufferingListener
import com.syvonix.lib.applet.media.video.event.EventPositionChangeListener
import com.syvonix.lib.applet.media.video.event.PlayStateListener
import com.syvonix.lib.applet.media.video.event.SeekListener
import com.syvonix.lib.applet.media.video.event.VideoErrorListener
import com.syvonix.lib.applet.media.video.event.WaitingListener
import com.syvonix.lib.applet.display.DimensionKt
import com.syvonix.lib.applet.media.video.listener.CoverLoadCallback
import com.syvonix.lib.applet.media.video.listener.PlayerContext
import com.syvonix.lib.applet.modules.imageloader.ImageLoader
import com.syvonix.lib.applet.page.PageCore
import org.json.JSONArray
import org.json.JSONObject

/**
 * One video component of a page: the video on a TextureView played by a MediaPlayerClient, its
 * poster until it plays, its danmaku layer and its control bar. The player's events go to the page
 * through the media.video.event listeners.
 */
@SuppressLint("ViewConstructor")
internal class VideoPlayerView(
    context: Context,
    private val playerId: String,
    pageCore: PageCore,
    private val appConfig: AppConfig
) : FrameLayout(context), PlayerContext, TextureView.SurfaceTextureListener {

    /**
     * VideoPlayerView returns the id it was created with.
     */
    val client = MediaPlayerClient(playerId)
    private val textureView = TextureView(context)
    private val posterView = ImageView(context)
    private val controls = VideoControlBars(context, this, ControlsToggleListener(pageCore))
    private var danmakuView: DanmakuTextureView? = null
    private var surface: Surface? = null
    private var source: String? = null
    private var showControls = true

    /** The danmu of danmuList by the time (ms) they show at, and the position shown up to. */
    private var danmuList: List<Pair<Int, JSONObject>> = emptyList()
    /**
     * Danmu timed below this mark have been sent in the current pass; showDanmu and seekTo move
     * it.
     */
    private var danmuShownUntil = 0

    init {
        setBackgroundColor(Color.BLACK)
        textureView.surfaceTextureListener = this
        // Children stack in the order they are added: video at the bottom, poster over it, control
        // bar on top. A danmaku view goes in at index 1, between video and poster.
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        posterView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(posterView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(controls, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // With controls off, taps do nothing, so the bar can't be toggled back into view.
        setOnClickListener { if (showControls) controls.toggle() }

        val playState = PlayStateListener(pageCore)
        val positionChange = EventPositionChangeListener(pageCore)
        client.stateListener = IPlayerClient.OnProgressListener { player, state ->
            playState.onStateChanged(player, state)
            controls.setPlaying(state == IPlayerClient.STATE_STARTED)
            // The poster stays over the video until the first start after a source is set; apply
            // shows it again for each new source.
            if (state == IPlayerClient.STATE_STARTED) posterView.visibility = GONE
        }
        client.positionCallback = IPlayerClient.OnPositionChangeCallback { player, position, duration ->
            positionChange.onPositionChanged(player, position, duration)
            controls.setProgress(position, duration)
            // Runs on every position report (every 250 ms while playing), so danmu are sent at
            // that granularity.
            showDanmu(position)
        }
        client.seekListener = SeekListener(pageCore)
        client.bufferingUpdateListener = EventBufferingListener(pageCore)
        client.errorListener = VideoErrorListener(pageCore)
        client.bufferingListener = WaitingListener(pageCore)
        controls.onPlayPause = { play -> if (play) client.start() else client.pause() }
        controls.onSeek = { seekTo(it) }
    }

    override fun getPlayerId(): String = playerId

    /** Applies the attributes params holds; those it leaves out keep their value. */
    fun apply(params: JSONObject) {
        // A position object replaces the whole layout. Any of width, height, left or top it leaves
        // out becomes 0. Values are in dp.
        params.optJSONObject("position")?.let { position ->
            layoutParams = FrameLayout.LayoutParams(
                dip(position.optDouble("width", 0.0)), dip(position.optDouble("height", 0.0))
            ).apply {
                leftMargin = dip(position.optDouble("left", 0.0))
                topMargin = dip(position.optDouble("top", 0.0))
            }
        }
        // Only a present key changes showControls; an absent one keeps the current setting.
        if (params.has("controls")) {
            showControls = params.optBoolean("controls", true)
            controls.visibility = if (showControls) VISIBLE else GONE
        }
        if (params.has("loop")) client.setLooping(params.optBoolean("loop"))
        if (params.has("muted")) client.setMuted(params.optBoolean("muted"))
        // An empty or absent poster keeps the one already loaded.
        params.optString("poster").takeIf { it.isNotEmpty() }?.let { loadPoster(it) }
        // The danmaku view is made once; a later false or absent enableDanmu leaves it in place.
        if (params.optBoolean("enableDanmu") && danmakuView == null) {
            danmakuView = DanmakuTextureView(context).also {
                addView(it, 1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
        params.optJSONArray("danmuList")?.let { setDanmuList(it) }
        // src wins over filePath. Applying the same source again does not reload, so other
        // attributes can change without restarting playback.
        val src = params.optString("src").ifEmpty { params.optString("filePath") }
        if (src.isNotEmpty() && src != source) {
            source = src
            posterView.visibility = VISIBLE
            client.setDataSource(context, resolve(src), params.optBoolean("autoplay"))
            // initialTime is in seconds: 1.5 seeks to 1500 ms. The client holds the seek until the
            // player is prepared.
            if (params.has("initialTime")) seekTo((params.optDouble("initialTime") * 1000).toInt())
        }
    }

    /** Runs an operation of operateVideoPlayer; false for one it doesn't know. */
    fun operate(type: String, data: JSONObject?): Boolean {
        // seek takes seconds. An absent position reads as NaN, which converts to 0 ms. Null data
        // gives rate 1.0 and an empty danmu.
        when (type) {
            "play" -> client.start()
            "pause" -> client.pause()
            "stop" -> client.stop()
            "seek" -> seekTo(((data?.optDouble("position") ?: 0.0) * 1000).toInt())
            "playbackRate" -> client.setPlaybackRate((data?.optDouble("rate", 1.0) ?: 1.0).toFloat())
            "sendDanmu" -> sendDanmu(data ?: JSONObject())
            else -> return false
        }
        return true
    }

    fun release() {
        client.release()
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(surfaceTexture).also { client.setSurface(it) }
    }

    /**
     * The player drops the surface before the surface is released. Returning true lets the
     * TextureView release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        client.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    private fun seekTo(position: Int) {
        // Moving the mark to the target stops showDanmu from sending every danmu between the old
        // and new positions after a forward seek.
        danmuShownUntil = position
        client.seekTo(position)
    }

    private fun loadPoster(poster: String) {
        ImageLoader.get(context).load(resolve(poster), CoverLoadCallback(this) { bitmap, _ ->
            posterView.setImageBitmap(bitmap)
        })
    }

    private fun setDanmuList(list: JSONArray) {
        // Entries that are not objects are skipped. time is in seconds, so 2.5 becomes 2500 ms.
        // Sorting keeps the sending order by time.
        danmuList = (0 until list.length()).mapNotNull { list.optJSONObject(it) }
            .map { (it.optDouble("time", 0.0) * 1000).toInt() to it }
            .sortedBy { it.first }
    }

    /** Sends the danmu of danmuList whose time the position has passed since the last call. */
    private fun showDanmu(position: Int) {
        // A position behind the mark (a seek back or a loop restart) moves the window back, so
        // those danmu show again.
        if (position < danmuShownUntil) danmuShownUntil = position
        // The window is half-open. With reports at 1000 and 1250, the second sends danmu timed
        // 1000 to 1249, so each is sent once per pass.
        danmuList.filter { it.first in danmuShownUntil until position }.forEach { sendDanmu(it.second) }
        danmuShownUntil = position
    }

    private fun sendDanmu(danmu: JSONObject) {
        val color = try {
            // An absent color is white, and a color parseColor rejects falls back to white too.
            Color.parseColor(danmu.optString("color", "#ffffff"))
        } catch (e: IllegalArgumentException) {
            Color.WHITE
        }
        // Without a danmaku view the danmu is dropped.
        danmakuView?.controller?.add(danmu.optString("text"), color)
    }

    private fun resolve(path: String): String =
        if (path.contains("://") && !path.startsWith("finfile://")) path
        else appConfig.getLocalFileAbsolutePath(context, path)

    private fun dip(value: Double) = DimensionKt.dipFromFloat(context, value.toFloat())
}
