package com.syvonix.lib.applet.media.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.media.video.listener.PlayerContext

/**
 * The control bar at the foot of a video player: a play/pause button, a seek bar and the time.
 * Tapping the player shows or hides it, and the listener hears of each toggle.
 */
@SuppressLint("ViewConstructor")
class VideoControlBars(
    context: Context,
    private val playerContext: PlayerContext,
    private val listener: VideoControlsListener?
) : LinearLayout(context) {

    interface VideoControlsListener {
        fun onControlsToggle(context: PlayerContext, show: Boolean)
    }

    var onPlayPause: ((play: Boolean) -> Unit)? = null
    var onSeek: ((position: Int) -> Unit)? = null

    private var playing = false
    private val playButton = TextView(context)
    private val seekBar = SeekBar(context)
    private val timeView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0x80000000.toInt())
        playButton.setTextColor(Color.WHITE)
        playButton.setPadding(24, 12, 24, 12)
        playButton.setText(R.string.fin_applet_video_play)
        playButton.setOnClickListener { onPlayPause?.invoke(!playing) }
        timeView.setTextColor(Color.WHITE)
        timeView.setPadding(12, 0, 24, 0)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                onSeek?.invoke(bar.progress)
            }
        })
        addView(playButton)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(timeView)
        setProgress(0, 0)
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        playButton.setText(if (playing) R.string.fin_applet_video_pause else R.string.fin_applet_video_play)
    }

    /** Both in milliseconds. */
    fun setProgress(position: Int, duration: Int) {
        seekBar.max = duration
        seekBar.progress = position
        timeView.text = "${formatTime(position)} / ${formatTime(duration)}"
    }

    fun toggle() {
        val show = visibility != VISIBLE
        visibility = if (show) VISIBLE else GONE
        listener?.onControlsToggle(playerContext, show)
    }

    private fun formatTime(ms: Int): String {
        val seconds = ms / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
