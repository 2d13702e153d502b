package com.syvonix.lib.applet.api.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * One audio context of a page: plays a local file from a start time, looping or not, at a volume
 * and rate, and ends after the given duration (or at the end of the file).
 */
public final class AudioPlayer {

    /** Told once when the audio ends. */
    public interface OnEndListener {
        void onEnd();
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnEndListener onEndListener;
    /**
     * One Runnable instance for the end timer: removeCallbacks matches by instance, so a fresh
     * this::end each time would never cancel the posted one.
     */
    private final Runnable end = this::end;
    private String src;

    AudioPlayer(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
        // A looping player is ended only by the duration timer, never by reaching the end of the
        // file.
        player.setOnCompletionListener(mp -> {
            if (!mp.isLooping()) {
                end();
            }
        });
    }

    /**
     * Plays src (prepared anew when it changed), from startTime seconds; a duration above 0 ends
     * the audio after that many milliseconds.
     */
    public void play(String src, double startTime, boolean loop, float volume, float playbackRate, long duration) {
        try {
            // The same src as last time skips reset and prepare, so the player goes on from where
            // it stands unless startTime seeks. this.src is null at first and after a failure, so
            // the first play always prepares.
            if (!src.equals(this.src)) {
                player.reset();
                player.setDataSource(src);
                player.prepare();
                this.src = src;
            }
        } catch (IOException | RuntimeException e) {
            // A failed prepare clears src so the next play prepares again and pause and isPlaying
            // leave the player alone; the listener hears end at once.
            this.src = null;
            end();
            return;
        }
        player.setLooping(loop);
        player.setVolume(volume, volume);
        if (playbackRate != 1.0F) {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(playbackRate));
        }
        if (startTime > 0) {
            // Seconds to milliseconds: a startTime of 2.5 seeks to 2500 ms.
            player.seekTo((int) (startTime * 1000));
        }
        player.start();
        // Each play replaces the earlier end timer; a duration of 0 or less sets none and leaves
        // the end to the file's completion.
        handler.removeCallbacks(end);
        if (duration > 0) {
            handler.postDelayed(end, duration);
        }
    }

    public void pause() {
        handler.removeCallbacks(end);
        if (src != null && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops and frees the player; it plays no more. */
    public void stop() {
        handler.removeCallbacks(end);
        if (src != null) {
            player.stop();
        }
        player.release();
        src = null;
    }

    public boolean isPlaying() {
        return src != null && player.isPlaying();
    }

    private void end() {
        // Cancels a pending timer so that a file which completes first is not ended a second time
        // by it.
        handler.removeCallbacks(end);
        if (src != null && player.isPlaying()) {
            player.pause();
        }
        if (onEndListener != null) {
            onEndListener.onEnd();
        }
    }
}
