package com.syvonix.lib.applet.media.video.flip;

/**
 * 支持翻转。
 * Supports flipping.
 */
public interface Flippable {
}
