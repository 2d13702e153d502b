package com.syvonix.lib.applet.api.media;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The audio contexts of an applet screen, by id; a stopped context is dropped. */
public final class InnerAudioContextManager {

    private final Map<String, AudioPlayer> players = new HashMap<>();

    public InnerAudioContextManager(Context context) {
        // the players need no context: they play local files
    }

    public AudioPlayer getPlayer(String id) {
        return players.get(id);
    }

    /** Makes the context id (stopping one of the same id); autoplay starts it at once. */
    public void create(String id, String src, double startTime, boolean autoplay, boolean loop, float volume,
                       float playbackRate, long duration, AudioPlayer.OnEndListener onEndListener) {
        // A context made again under the same id first stops and frees the old player, so that
        // player cannot play on out of reach.
        stop(id);
        AudioPlayer player = new AudioPlayer(onEndListener);
        players.put(id, player);
        if (autoplay) {
            player.play(src, startTime, loop, volume, playbackRate, duration);
        }
    }

    public void play(String id, String src, double startTime, boolean loop, float volume, float playbackRate,
                     long duration) {
        // An unknown or already stopped id is ignored, here and in pause.
        AudioPlayer player = players.get(id);
        if (player != null) {
            player.play(src, startTime, loop, volume, playbackRate, duration);
        }
    }

    public void pause(String id) {
        AudioPlayer player = players.get(id);
        if (player != null) {
            player.pause();
        }
    }

    public void stop(String id) {
        // Removed before stopping: a stopped player is released and cannot play again, so its id
        // must no longer find it.
        AudioPlayer player = players.remove(id);
        if (player != null) {
            player.stop();
        }
    }
}
