/*
 * Declares a flip action and a setter for the flip state.
 */
package com.syvonix.lib.applet.media.video.flip.control;

import com.syvonix.lib.applet.media.video.flip.state.FlipState;

public interface FlipController {

    void flip();

    void setState(FlipState state);
}
