package com.syvonix.lib.applet.cover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import kotlin.Metadata;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0X\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u000f\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\t\u0018\u00002\u00020\u00012\b\u0012\u0004\u0012\u00020\u00030\u0002:\u00013B3\b\u0016\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0001\u0012\u0006\u0010\u0007\u001a\u00020\b\u0012\b\u0010\t\u001a\u0004\u0018\u00010\n\u0012\b\u0010\u000b\u001a\u0004\u0018\u00010\f\u00a2\u0006\u0002\u0010\rB=\b\u0007\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\n\b\u0002\u0010\u000e\u001a\u0004\u0018\u00010\u000f\u0012\b\b\u0002\u0010\u0010\u001a\u00020\u0011\u0012\n\b\u0002\u0010\u0012\u001a\u0004\u0018\u00010\n\u0012\n\b\u0002\u0010\u000b\u001a\u0004\u0018\u00010\f\u00a2\u0006\u0002\u0010\u0013J\u0018\u0010*\u001a\u00020+2\u000e\u0010,\u001a\n\u0012\u0006\b\u0001\u0012\u00020%0\u0002H\u0016J\u0016\u0010-\u001a\u00020+2\u0006\u0010.\u001a\u00020\u00112\u0006\u0010/\u001a\u00020\u0011J\u0012\u00100\u001a\u00020#2\b\u00101\u001a\u0004\u0018\u00010!H\u0017J\u0010\u00102\u001a\u00020+2\u0006\u0010\u0007\u001a\u00020\bH\u0016R\u0016\u0010\u0012\u001a\u0004\u0018\u00010\nX\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0014\u0010\u0015R\u0014\u0010\u0016\u001a\u00020\u0001X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0017\u0010\u0018R\u0014\u0010\u0019\u001a\u00020\u0003X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u001a\u0010\u001bR\u001a\u0010\u0007\u001a\u00020\bX\u0096.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001c\u0010\u001d\"\u0004\b\u001e\u0010\u001fR\u0010\u0010 \u001a\u0004\u0018\u00010!X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u000b\u001a\u0004\u0018\u00010\fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\"\u001a\u00020#X\u0082\u000e\u00a2\u0006\u0002\n\0R$\u0010$\u001a\f\u0012\u0006\b\u0001\u0012\u00020%\u0018\u00010\u0002X\u0096\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b&\u0010'\"\u0004\b(\u0010)\u00a8\u00064", d2 = {"Lcom/syvonix/lib/applet/page/components/coverview/CoverImage;",
        "Landroid/widget/FrameLayout;", "Lcom/syvonix/lib/applet/page/components/coverview/ICover;",
        "Lcom/syvonix/lib/applet/page/components/coverview/CoverImageAdapter;", "context",
        "Landroid/content/Context;", "parent", "coverParams",
        "Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "eventCallback",
        "Lcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;", "imageCallback",
        "Lcom/syvonix/lib/applet/page/components/coverview/CoverImage$Callback;",
        "(Landroid/content/Context;Landroid/widget/FrameLayout;Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;Lcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;Lcom/syvonix/lib/applet/page/components/coverview/CoverImage$Callback;)V",
        "attrs", "Landroid/util/AttributeSet;", "defStyleAttr", "", "callback",
        "(Landroid/content/Context;Landroid/util/AttributeSet;ILcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;Lcom/syvonix/lib/applet/page/components/coverview/CoverImage$Callback;)V",
        "getCallback", "()Lcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;", "contentView",
        "getContentView", "()Landroid/widget/FrameLayout;", "coverAdapter", "getCoverAdapter",
        "()Lcom/syvonix/lib/applet/page/components/coverview/CoverImageAdapter;", "getCoverParams",
        "()Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "setCoverParams",
        "(Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;)V", "downEvent",
        "Landroid/view/MotionEvent;", "isTapped", "", "parentCover",
        "Lcom/syvonix/lib/applet/page/components/coverview/CoverAdapter;", "getParentCover",
        "()Lcom/syvonix/lib/applet/page/components/coverview/ICover;", "setParentCover",
        "(Lcom/syvonix/lib/applet/page/components/coverview/ICover;)V", "addChild", "", "cover", "onCoverImageLoaded",
        "width", "height", "onTouchEvent", "event", "update", "Callback", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class CoverImage
extends FrameLayout
implements ICover<CoverImageAdapter> {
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
    
    private boolean isTapped;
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
        getCoverImageAdapter().update(coverParams);
    }

    @JvmOverloads
    public CoverImage(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @Nullable ICover.CoverCallback callback, @Nullable ImageCallback imageCallback) {
        super(context, attrs, defStyleAttr);
        this.callback = callback;
        this.imageCallback = imageCallback;
        this.coverAdapter = new CoverImageAdapter(context, this);
        this.contentView = this;
    }

    @Nullable
    public ICover.CoverCallback getCallback() {
        return this.callback;
    }

    public final void notifyCoverImageLoaded(int width, int height) {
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
        if (getCallback() != null) {
            Integer action = event != null ? Integer.valueOf(event.getAction()) : null;
            if (action == null || action != 0) {
                if (action != null && action == 2) {
                    if (this.downEvent == null) {
                        this.isTapped = false;
                    } else {
                        MotionEvent motionEvent = event;
                        float x = motionEvent.getX();
                        MotionEvent down = this.downEvent;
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
                this.downEvent = event;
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
        this(context, null, 0, callback, imageCallback, 6, null);
        if (parent instanceof ICover) {
            this.setParentCover((ICover)parent);
        }
        getCoverImageAdapter().attach(parent, coverParams);
    }

    // Applies the default values for the arguments flagged in mask.
    public /* synthetic */ CoverImage(Context context, AttributeSet attributeSet, int defStyleAttr, ICover.CoverCallback coverCallback, ImageCallback imageCallback, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? null : coverCallback, (mask & 0x10) != 0 ? null : imageCallback);
    }

    public static interface ImageCallback {
        public void onCoverImageLoaded(@NotNull CoverImage coverImage, int width, int height);
    }
}
