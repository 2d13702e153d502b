package com.syvonix.lib.applet.media.video.flip.control;

import android.view.View;

/**
 * Supplies the view that a flip controller acts on.
 */
public interface FlipViewProvider {
    /**
     * 获取要控制的{@link View}
     *
     * @return {@link View}
     */
    View getView();

}
