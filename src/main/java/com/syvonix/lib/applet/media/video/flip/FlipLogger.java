package com.syvonix.lib.applet.media.video.flip;

/**
 * Single point for flip logging; its body is empty, so calls have no effect.
 */
public class FlipLogger {

    // Logging is disabled; messages are discarded.
    public static void log(String msg){

    }
}
