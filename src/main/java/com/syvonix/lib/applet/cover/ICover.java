/*
 * Contract for a cover view: it takes CoverParams updates, may accept child covers, exposes its
 * params, parent cover and FrameLayout content view, and reports taps through CoverCallback.
 */
package com.syvonix.lib.applet.cover;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ICover<T extends CoverAdapter> {
    public void update(@NotNull CoverParams coverParams);

    public void addChild(@NotNull ICover<? extends CoverAdapter> cover);

    @NotNull
    public CoverParams getCoverParams();

    public void setCoverParams(@NotNull CoverParams coverParams);

    @Nullable
    public ICover<? extends CoverAdapter> getParentCover();

    @NotNull
    public FrameLayout getContentView();

    /**
     * Given the tapped cover and a motion event; CoverView and CoverImage pass their stored down
     * event.
     */
    public static interface CoverCallback {
        public void onTap(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event);
    }
}
