package com.syvonix.lib.applet.media.video.flip.state;

/**
 * The state a FlipController flips with next; nothing in the engine reads members of it.
 */
public interface FlipState {
}
