package com.syvonix.lib.applet.media.video.client

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface

/**
 * The player of a video component on android.media.MediaPlayer. The state goes through the
 * IPlayerClient STATE_ values; while playing, the position is reported every 250 ms.
 */
class MediaPlayerClient(private val playerId: String) : IPlayerClient {

    private val mediaPlayer = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())

    var stateListener: IPlayerClient.OnProgressListener? = null
    var seekListener: IPlayerClient.OnPreparedListener? = null
    var bufferingUpdateListener: IPlayerClient.OnBufferingUpdateListener? = null
    var positionCallback: IPlayerClient.OnPositionChangeCallback? = null
    var errorListener: IPlayerClient.OnErrorListener? = null
    var bufferingListener: IPlayerClient.OnBufferingListener? = null

    var state = IPlayerClient.STATE_IDLE
        private set

    /** Start as soon as the player is prepared. */
    private var playWhenReady = false
    /**
     * Milliseconds to seek to once prepared; -1 for none.
     */
    private var pendingSeek = -1

    private val positionTicker = object : Runnable {
        override fun run() {
            // Stops rescheduling itself once the state leaves STARTED; setState also removes it.
            if (state != IPlayerClient.STATE_STARTED) return
            positionCallback?.onPositionChanged(this@MediaPlayerClient, currentPosition, duration)
            handler.postDelayed(this, 250)
        }
    }

    init {
        mediaPlayer.setOnPreparedListener {
            setState(IPlayerClient.STATE_PREPARED)
            // The pending seek runs before an autoplay start, so playback begins at that position.
            if (pendingSeek >= 0) {
                mediaPlayer.seekTo(pendingSeek)
                pendingSeek = -1
            }
            if (playWhenReady) start()
        }
        mediaPlayer.setOnCompletionListener {
            // A looping player stays STARTED, so the position reports go on.
            if (!mediaPlayer.isLooping) setState(IPlayerClient.STATE_COMPLETED)
        }
        mediaPlayer.setOnSeekCompleteListener { seekListener?.onSeeked(this) }
        mediaPlayer.setOnBufferingUpdateListener { _, percent ->
            bufferingUpdateListener?.onBufferingUpdate(this, percent)
        }
        // Returning false leaves the info unmarked as handled.
        mediaPlayer.setOnInfoListener { _, what, extra ->
            bufferingListener?.onWaiting(this, what, extra)
            false
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            setState(IPlayerClient.STATE_ERROR)
            errorListener?.onError(this, what, extra, "MediaPlayer error (what=$what, extra=$extra)")
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, and the state stays ERROR.
            true
        }
    }

    override fun getPlayerId(): String = playerId

    override fun getVideoWidth(): Int = if (isPrepared()) mediaPlayer.videoWidth else 0

    override fun getVideoHeight(): Int = if (isPrepared()) mediaPlayer.videoHeight else 0

    override fun getDuration(): Int = if (isPrepared()) mediaPlayer.duration else 0

    override fun getCurrentPosition(): Int = if (isPrepared()) mediaPlayer.currentPosition else 0

    fun isPlaying(): Boolean = state == IPlayerClient.STATE_STARTED

    /** A url, or a local file path; prepares at once, and plays when prepared if [autoplay]. */
    fun setDataSource(context: Context, source: String, autoplay: Boolean) {
        // A used player must be reset before it takes a new source; the ticker is stopped first.
        if (state != IPlayerClient.STATE_IDLE) {
            handler.removeCallbacks(positionTicker)
            mediaPlayer.reset()
            setState(IPlayerClient.STATE_IDLE)
        }
        mediaPlayer.setDataSource(context, Uri.parse(source))
        setState(IPlayerClient.STATE_INITIALIZED)
        // autoplay replaces any earlier play request.
        playWhenReady = autoplay
        prepare()
    }

    fun setSurface(surface: Surface?) = mediaPlayer.setSurface(surface)

    fun setLooping(loop: Boolean) {
        mediaPlayer.isLooping = loop
    }

    fun setMuted(muted: Boolean) {
        val volume = if (muted) 0f else 1f
        mediaPlayer.setVolume(volume, volume)
    }

    fun setPlaybackRate(rate: Float) {
        // Needs API 23 and a prepared player; otherwise the rate is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPrepared()) {
            mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(rate)
        }
    }

    fun start() {
        when (state) {
            // The ticker is posted only from a non-started state, so only one ticker runs at a
            // time.
            IPlayerClient.STATE_PREPARED, IPlayerClient.STATE_PAUSED, IPlayerClient.STATE_COMPLETED -> {
                mediaPlayer.start()
                setState(IPlayerClient.STATE_STARTED)
                handler.post(positionTicker)
            }
            // A stopped MediaPlayer must be prepared again before it can start; it plays once
            // prepared.
            IPlayerClient.STATE_STOPPED -> {
                playWhenReady = true
                prepare()
            }
            // Before preparing finishes, the start is remembered and done by the prepared
            // listener. IDLE and ERROR ignore start.
            IPlayerClient.STATE_INITIALIZED, IPlayerClient.STATE_PREPARING -> playWhenReady = true
        }
    }

    fun pause() {
        // Clearing playWhenReady also cancels a start that is waiting for prepare.
        playWhenReady = false
        if (state == IPlayerClient.STATE_STARTED) {
            mediaPlayer.pause()
            setState(IPlayerClient.STATE_PAUSED)
        }
    }

    fun stop() {
        playWhenReady = false
        if (isPrepared()) {
            mediaPlayer.stop()
            setState(IPlayerClient.STATE_STOPPED)
        }
    }

    /** In milliseconds; before the player is prepared the seek waits for it. */
    fun seekTo(position: Int) {
        // Before prepare, only the last seek is kept.
        if (isPrepared()) mediaPlayer.seekTo(position) else pendingSeek = position
    }

    fun release() {
        handler.removeCallbacks(positionTicker)
        // The state is set directly after release, so no listener hears it.
        stateListener = null
        mediaPlayer.release()
        state = IPlayerClient.STATE_IDLE
    }

    private fun prepare() {
        setState(IPlayerClient.STATE_PREPARING)
        mediaPlayer.prepareAsync()
    }

    /**
     * Only PREPARED, STARTED, PAUSED and COMPLETED count; in the others, size, duration and
     * position read 0.
     */
    private fun isPrepared() = state in IPlayerClient.STATE_PREPARED..IPlayerClient.STATE_COMPLETED &&
            state != IPlayerClient.STATE_STOPPED

    private fun setState(newState: Int) {
        // Any state but STARTED stops the position reports.
        if (newState != IPlayerClient.STATE_STARTED) handler.removeCallbacks(positionTicker)
        state = newState
        stateListener?.onStateChanged(this, newState)
    }
}
