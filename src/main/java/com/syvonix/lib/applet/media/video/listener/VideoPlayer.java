/*
 * Declares read-only queries for a video player's position, duration, frame size, source and
 * playing flag, plus nested one-method listeners for progress, completion, seeking, preparation,
 * playing changes, buffering, stopping, errors and size changes. Each callback gets the player
 * that raised it as its first, non-null argument, so one listener can serve several players.
 */
package com.syvonix.lib.applet.media.video.listener;

import org.jetbrains.annotations.NotNull;

public interface VideoPlayer {
    int getCurrentPosition();

    int getDuration();

    int getHeight();

    String getSource();

    int getWidth();

    boolean isPlaying();


    public interface OnProgressListener {
        void onProgress(@NotNull VideoPlayer player, int position);
    }

    public interface OnCompletionListener {
        void onCompletion(@NotNull VideoPlayer player);
    }

    public interface OnSeekListener {
        void onSeek(@NotNull VideoPlayer player, int position);
    }

    public interface OnPreparedListener {
        void onPrepared(@NotNull VideoPlayer player);
    }

    public interface OnPlayingChangedListener {
        void onPlayingChanged(@NotNull VideoPlayer player, boolean isPlaying);
    }

    public interface OnBufferingListener {
        void onBuffering(@NotNull VideoPlayer player, int bufferedPosition, int percent);
    }

    public interface OnStopListener {
        void onStop(@NotNull VideoPlayer player);
    }

    public interface OnErrorListener {
        void onError(@NotNull VideoPlayer player, int what, int extra, String message);

    }

    public interface OnSizeChangedListener {
        void onSizeChanged(@NotNull VideoPlayer player, int width, int height);
    }

}
