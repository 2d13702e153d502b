/*
 * An image cover: a FrameLayout that is its own content view, hands parameter updates and
 * attachment to a CoverImageAdapter, and turns touch gestures into tap callbacks. The constructor
 * that takes a parent FrameLayout records that parent as parent cover when it is itself an ICover,
 * then asks the adapter to attach to it with the given params. onTouchEvent keeps a copied
 * ACTION_DOWN event and an isTapped flag between calls, and on ACTION_UP reports that down event
 * to the CoverCallback. Loaded image sizes go out through notifyCoverImageLoaded to the optional
 * ImageCallback.
 */
package com.syvonix.lib.applet.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoverImage
extends FrameLayout
implements ICover<CoverImageAdapter> {
    /**
     * Set only through setCoverParams; update forwards new params to the adapter without storing
     * them here.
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
     * True from ACTION_DOWN until a move past the threshold or an ACTION_CANCEL; read on
     * ACTION_UP.
     */
    private boolean isTapped;
    /**
     * A copy made with MotionEvent.obtain, so it stays usable after the framework recycles the
     * original; this is the event onTap receives.
     */
    private MotionEvent downEvent;
    @NotNull
    private final FrameLayout contentView;
    @NotNull
    private final CoverImageAdapter coverAdapter;
    @Nullable
    private final ICover.CoverCallback callback;
    private final ImageCallback imageCallback;

    @Override
    public void update(@NotNull CoverParams coverParams) {
        getCoverImageAdapter().applyCoverParams(coverParams);
    }

    @JvmOverloads
    public CoverImage(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @Nullable ICover.CoverCallback callback, @Nullable ImageCallback imageCallback) {
        super(context, attrs, defStyleAttr);
        this.callback = callback;
        this.imageCallback = imageCallback;
        this.coverAdapter = new CoverImageAdapter(context, this);
        // The cover is its own content view, so getContentView returns this same FrameLayout.
        this.contentView = this;
    }

    @Nullable
    public ICover.CoverCallback getCallback() {
        return this.callback;
    }

    public final void notifyCoverImageLoaded(int width, int height) {
        // With no image callback the size notification is simply dropped.
        ImageCallback imageCallback = this.imageCallback;
        if (imageCallback != null) {
            imageCallback.onCoverImageLoaded(this, width, height);
        }
    }

    @Override
    @NotNull
    public FrameLayout getContentView() {
        return this.contentView;
    }

    @NotNull
    public CoverImageAdapter getCoverImageAdapter() {
        return this.coverAdapter;
    }

    public CoverAdapter getCoverAdapter() {
        return getCoverImageAdapter();
    }

    // A tap is reported on ACTION_UP when the pointer stayed within 10 px of the down event.
    @Override
    @SuppressLint(value={"ClickableViewAccessibility"})
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        // While a callback exists every event is consumed by returning true, which keeps the MOVE
        // and UP events of the gesture coming to this view; without one the FrameLayout default
        // handles it.
        if (getCallback() != null) {
            Integer action = event != null ? Integer.valueOf(event.getAction()) : null;
            // Action codes compared here: 0 down, 2 move, 1 up, 3 cancel. A null event matches no
            // branch and is still consumed.
            if (action == null || action != 0) {
                if (action != null && action == 2) {
                    if (this.downEvent == null) {
                        this.isTapped = false;
                    } else {
                        MotionEvent motionEvent = event;
                        float x = motionEvent.getX();
                        MotionEvent down = this.downEvent;
                        // Example: down at (100, 100) and a move to (108, 95) keeps the tap, since
                        // 8 and 5 are within 10; a move to (112, 100) gives 12 on x and cancels
                        // it.
                        if (Math.abs(x - down.getX()) > (float)10 || Math.abs(motionEvent.getY() - this.downEvent.getY()) > (float)10) {
                            this.isTapped = false;
                        }
                    }
                } else if (action != null && action == 1) {
                    // The stored down event is reported, so the coordinates given to onTap are
                    // where the finger went down.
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
        return super.onTouchEvent(event);
    }

    @Override
    public void addChild(@NotNull ICover<? extends CoverAdapter> cover) {
        // An image cover does not hold child covers.
    }

    public CoverImage(@NotNull Context context, @NotNull FrameLayout parent, @NotNull CoverParams coverParams, @Nullable ICover.CoverCallback callback, @Nullable ImageCallback imageCallback) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr 0 while both callbacks
        // pass through.
        this(context, null, 0, callback, imageCallback, 6, null);
        // The parent cover is recorded before attach is called, so it is already in place while
        // the adapter attaches.
        if (parent instanceof ICover) {
            this.setParentCover((ICover)parent);
        }
        getCoverImageAdapter().attach(parent, coverParams);
    }

    // Applies the default values for the arguments flagged in mask.
    public /* synthetic */ CoverImage(Context context, AttributeSet attributeSet, int defStyleAttr, ICover.CoverCallback coverCallback, ImageCallback imageCallback, int mask, DefaultConstructorMarker marker) {
        // Bit 2 clears attrs, 4 resets defStyleAttr to 0, 8 drops the cover callback and 0x10
        // drops the image callback.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? null : coverCallback, (mask & 0x10) != 0 ? null : imageCallback);
    }

    /**
     * Receives the cover plus the width and height given to notifyCoverImageLoaded.
     */
    public static interface ImageCallback {
        public void onCoverImageLoaded(@NotNull CoverImage coverImage, int width, int height);
    }
}
