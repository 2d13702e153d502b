/*
 * Provides a scrolling cover view: child covers go into a lazily created FrameLayout, and cover
 * params are handed to a CoverViewAdapter. When a ScrollCallback is given, every dispatched touch
 * is reported to it and moves are forwarded to it. A down followed by an up, with no cancel and no
 * move past the threshold, is reported as a tap carrying the saved down event. The parent-based
 * constructor records the parent if it is itself a cover, fills itself with the content view and
 * then attaches the adapter. getCoverParams throws unless setCoverParams has run first.
 */
package com.syvonix.lib.applet.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScrollCoverView extends ScrollView implements ICover<CoverViewAdapter> {
    static final KProperty[] $$delegatedProperties;
    private boolean isTapped;
    private MotionEvent downEvent;
    @Nullable
    private final ScrollCallback callback;
    @NotNull
    private final CoverViewAdapter coverAdapter;
    @NotNull
    private final Lazy contentView$delegate;
    @NotNull
    public CoverParams coverParams;
    @Nullable
    private ICover<? extends CoverAdapter> parentCover;

    public interface ScrollCallback extends ICover.CoverCallback {
        void onTouchDispatch(@NotNull ICover<? extends CoverAdapter> iCover, @NotNull MotionEvent motionEvent);

        void onTouchMove(@NotNull ICover<? extends CoverAdapter> iCover, @NotNull MotionEvent motionEvent);
    }

    public ScrollCoverView(Context context, AttributeSet attributeSet, int defStyleAttr, ScrollCallback callback, int mask, DefaultConstructorMarker marker) {
        // Each mask bit replaces one argument with its default: 2 for attributeSet, 4 for
        // defStyleAttr, 8 for callback. With mask 6 (2|4), attributeSet becomes null and
        // defStyleAttr becomes 0, while the callback is kept.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? null : callback);
    }

    @Override
    public void addChild(@NotNull ICover<? extends CoverAdapter> iCover) {
        Intrinsics.checkParameterIsNotNull(iCover, "cover");
        // Covers that are not Views are skipped without any error; View covers are sized to wrap
        // their content inside the content view.
        if (iCover instanceof View) {
            getContentView().addView((View) iCover, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@Nullable MotionEvent motionEvent) {
        // The callback only observes the event here, and normal dispatch still continues below.
        if (!(motionEvent == null || getScrollCallback() == null)) {
            ScrollCallback scrollCallback = getScrollCallback();
            if (scrollCallback != null) {
                scrollCallback.onTouchDispatch(this, motionEvent);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Nullable
    public ICover.CoverCallback getCallback() {
        return getScrollCallback();
    }

    @NotNull
    public CoverAdapter getCoverAdapter() {
        return getCoverViewAdapter();
    }

    @Override
    @NotNull
    public CoverParams getCoverParams() {
        CoverParams coverParams = this.coverParams;
        if (coverParams == null) {
            Intrinsics.throwUninitializedPropertyAccessException("coverParams");
        }
        return coverParams;
    }

    @Override
    @Nullable
    public ICover<? extends CoverAdapter> getParentCover() {
        return this.parentCover;
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(@Nullable MotionEvent motionEvent) {
        // With no callback, no tap tracking happens and the view acts as a plain ScrollView.
        if (getScrollCallback() == null) {
            return super.onTouchEvent(motionEvent);
        }
        Integer num;
        if (motionEvent != null) {
            // getAction is not masked, so pointer-down and pointer-up events from extra fingers
            // match none of the branches below.
            num = Integer.valueOf(motionEvent.getAction());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == MotionEvent.ACTION_DOWN) {
            this.isTapped = true;
            // The event is copied because the one passed in may be reused after dispatch, and the
            // copy serves as the tap origin.
            this.downEvent = MotionEvent.obtain(motionEvent);
        } else if (num != null && num.intValue() == MotionEvent.ACTION_MOVE) {
            getScrollCallback().onTouchMove(this, motionEvent);
            // a move of more than 10 px on either axis cancels the tap
            if (this.downEvent == null) {
                // Without a stored down event there is no origin to measure from, so no tap can
                // fire.
                this.isTapped = false;
            } else if (Math.abs(motionEvent.getX() - this.downEvent.getX()) > ((float) 10)) {
                this.isTapped = false;
            } else if (Math.abs(motionEvent.getY() - this.downEvent.getY()) > ((float) 10)) {
                this.isTapped = false;
            }
        } else if (num != null && num.intValue() == MotionEvent.ACTION_UP) {
            // Example: a down at (100,100) and moves staying within (110,110) keep isTapped true,
            // so the up reports a tap. A move to (112,100) gives an x gap of 12, which is over 10,
            // so no tap is reported.
            if (this.isTapped && this.downEvent != null) {
                ScrollCallback callback = getScrollCallback();
                MotionEvent down = this.downEvent;
                if (down == null) {
                    Intrinsics.throwNpe();
                }
                callback.onTap(this, down);
            }
        } else if (num != null && num.intValue() == MotionEvent.ACTION_CANCEL) {
            this.isTapped = false;
        }
        // Every event still reaches ScrollView, so scrolling works alongside tap detection.
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void setCoverParams(@NotNull CoverParams coverParams) {
        Intrinsics.checkParameterIsNotNull(coverParams, "<set-?>");
        this.coverParams = coverParams;
    }

    public void setParentCover(@Nullable ICover<? extends CoverAdapter> iCover) {
        this.parentCover = iCover;
    }

    @Nullable
    public ScrollCallback getScrollCallback() {
        return this.callback;
    }

    @NotNull
    public CoverViewAdapter getCoverViewAdapter() {
        return this.coverAdapter;
    }

    @Override
    public void update(@NotNull CoverParams coverParams) {
        Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
        // The adapter applies the params and does not store them in the coverParams field.
        getCoverViewAdapter().applyCoverParams(coverParams);
    }

    @JvmOverloads
    public ScrollCoverView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, @Nullable ScrollCallback callback) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.callback = callback;
        this.coverAdapter = new CoverViewAdapter(context, this, this);
        // The FrameLayout is not created until getContentView is first called.
        this.contentView$delegate = LazyKt.lazy(new ContentViewFactory(context));
    }

    @Override
    @NotNull
    public FrameLayout getContentView() {
        Lazy delegate = this.contentView$delegate;
        KProperty property = $$delegatedProperties[0];
        // The first call creates the FrameLayout, and later calls return that same instance.
        return (FrameLayout) delegate.getValue();
    }

    public ScrollCoverView(@NotNull Context context, @NotNull FrameLayout frameLayout, @NotNull CoverParams coverParams, @Nullable ScrollCallback callback) {
        this(context, null, 0, callback, 6, null);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(frameLayout, "parent");
        Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
        // A parent that is not a cover leaves parentCover null.
        if (frameLayout instanceof ICover) {
            setParentCover((ICover) frameLayout);
        }
        // The content view must be added before attach so that children have their container in
        // place and fill the scroll view.
        addView(getContentView(), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        getCoverViewAdapter().attach(frameLayout, coverParams);
    }

    static {
        // A reflective reference to the contentView property, kept for the lazy delegate's
        // accessor.
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ScrollCoverView.class), "contentView", "getContentView()Landroid/widget/FrameLayout;"))};
    }
}
