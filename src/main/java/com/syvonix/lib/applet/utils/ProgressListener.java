package com.syvonix.lib.applet.utils;

/**
 * Progress of a body being sent or received: bytes so far, the whole length (-1 when unknown),
 * and whether it is done.
 */
public interface ProgressListener {

    /**
     * Both bodies here report a running total, never one chunk's size.
     */
    void onProgress(long bytes, long contentLength, boolean done);
}
