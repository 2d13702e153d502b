/*
 * A container cover: a FrameLayout that is its own content view, passes parameter updates and
 * attachment to a CoverViewAdapter, and takes child covers as wrap-content subviews. The
 * constructor that takes a parent records it as parent cover when it is an ICover, then attaches
 * through the adapter. onTouchEvent keeps a copied ACTION_DOWN event and an isTapped flag between
 * calls and, on ACTION_UP, reports that down event to the CoverCallback.
 */
package com.syvonix.lib.applet.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoverView
extends FrameLayout
implements ICover<CoverViewAdapter> {
    /**
     * Set only through setCoverParams; update forwards params to the adapter without storing them
     * here.
     */
    @NotNull
    public CoverParams coverParams;
    @Nullable
    private ICover<? extends CoverAdapter> parentCover;
    
    @Override
    @NotNull
    public CoverParams getCoverParams() {
        return this.coverParams;
    }

    @Override
    public void setCoverParams(@NotNull CoverParams coverParams) {
        this.coverParams = coverParams;
    }

    @Override
    @Nullable
    public ICover<? extends CoverAdapter> getParentCover() {
        return this.parentCover;
    }

    public void setParentCover(@Nullable ICover<? extends CoverAdapter> iCover) {
        this.parentCover = iCover;
    }
    
    /**
     * True from ACTION_DOWN until a move past the threshold or an ACTION_CANCEL; checked on
     * ACTION_UP.
     */
    private boolean isTapped;
    /**
     * Held as a copy of the down event; the tap callback receives this down event, not the up event.
     */
    private MotionEvent downEvent;
    @NotNull
    private final FrameLayout contentView;
    @NotNull
    private final CoverViewAdapter coverAdapter;
    @Nullable
    private final ICover.CoverCallback callback;

    @Override
    public void update(@NotNull CoverParams coverParams) {
        getCoverViewAdapter().applyCoverParams(coverParams);
    }

    @JvmOverloads
    public CoverView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @Nullable ICover.CoverCallback callback) {
        super(context, attrs, defStyleAttr);
        this.callback = callback;
        this.coverAdapter = new CoverViewAdapter(context, this, this);
        // Being its own content view, getContentView returns this FrameLayout.
        this.contentView = this;
    }

    @Nullable
    public ICover.CoverCallback getCallback() {
        return this.callback;
    }

    @Override
    @NotNull
    public FrameLayout getContentView() {
        return this.contentView;
    }

    @NotNull
    public CoverViewAdapter getCoverViewAdapter() {
        return this.coverAdapter;
    }

    public CoverAdapter getCoverAdapter() {
        return getCoverViewAdapter();
    }

    // A tap is reported on ACTION_UP when the pointer stayed within 10 px of the down event.
    @Override
    @SuppressLint(value={"ClickableViewAccessibility"})
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        // Returning true for every event while a callback exists keeps the rest of the gesture
        // arriving here; without a callback the FrameLayout default decides.
        if (getCallback() == null) return super.onTouchEvent(event);
        Integer action = event != null ? Integer.valueOf(event.getAction()) : null;
        // Codes compared: 0 ACTION_DOWN, 2 ACTION_MOVE, 1 ACTION_UP, 3 ACTION_CANCEL; a null event
        // falls through every branch and is still consumed.
        if (action == null || action != 0) {
            if (action != null && action == 2) {
                // A move with no stored down event cannot end as a tap.
                if (this.downEvent == null) {
                    this.isTapped = false;
                } else {
                    MotionEvent motionEvent = event;
                    float x = motionEvent.getX();
                    MotionEvent down = this.downEvent;
                    // Each axis is checked on its own: down at (50, 50) and a move to (59, 41)
                    // keeps the tap with 9 and 9, while (50, 61) cancels it with 11 on y.
                    if (Math.abs(x - down.getX()) > (float)10 || Math.abs(motionEvent.getY() - this.downEvent.getY()) > (float)10) {
                        this.isTapped = false;
                    }
                }
            } else if (action != null && action == 1) {
                if (this.isTapped && this.downEvent != null) {
                    ICover.CoverCallback coverCallback = getCallback();
                    MotionEvent motionEvent = this.downEvent;
                    coverCallback.onTap(this, motionEvent);
                }
            } else if (action != null && action == 3) {
                this.isTapped = false;
            }
        } else {
            this.isTapped = true;
            this.downEvent = MotionEvent.obtain(event);
        }
        return true;
    }

    @Override
    public void addChild(@NotNull ICover<? extends CoverAdapter> cover) {
        if (!(cover instanceof View)) return;
        // Children are added with wrap-content width and height; non-View covers are skipped.
        CoverView.this.addView((View)cover, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public CoverView(@NotNull Context context, @NotNull FrameLayout parent, @NotNull CoverParams coverParams, @Nullable ICover.CoverCallback callback) {
        // Mask 6 makes attrs null and defStyleAttr 0 and keeps the callback.
        this(context, null, 0, callback, 6, null);
        // The parent cover is set before attach runs, so it is in place during attachment.
        if (parent instanceof ICover) {
            this.setParentCover((ICover)parent);
        }
        getCoverViewAdapter().attach(parent, coverParams);
    }

    // Applies the default values for the arguments flagged in mask.
    public /* synthetic */ CoverView(Context context, AttributeSet attributeSet, int defStyleAttr, ICover.CoverCallback coverCallback, int mask, DefaultConstructorMarker marker) {
        // Bit 2 clears attrs, 4 sets defStyleAttr to 0, 8 drops the callback.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? null : coverCallback);
    }
}
