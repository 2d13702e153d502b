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
import kotlin.Metadata;
import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0V\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0010\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0007\u0018\u00002\u00020\u00012\b\u0012\u0004\u0012\u00020\u00030\u0002:\u00011B)\b\u0016\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u0012\u0006\u0010\b\u001a\u00020\t\u0012\b\u0010\n\u001a\u0004\u0018\u00010\u000b\u00a2\u0006\u0002\u0010\fB1\b\u0007\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\n\b\u0002\u0010\r\u001a\u0004\u0018\u00010\u000e\u0012\b\b\u0002\u0010\u000f\u001a\u00020\u0010\u0012\n\b\u0002\u0010\n\u001a\u0004\u0018\u00010\u000b\u00a2\u0006\u0002\u0010\u0011J\u0018\u0010*\u001a\u00020+2\u000e\u0010,\u001a\n\u0012\u0006\b\u0001\u0012\u00020%0\u0002H\u0016J\u0012\u0010-\u001a\u00020#2\b\u0010.\u001a\u0004\u0018\u00010!H\u0016J\u0012\u0010/\u001a\u00020#2\b\u0010.\u001a\u0004\u0018\u00010!H\u0017J\u0010\u00100\u001a\u00020+2\u0006\u0010\b\u001a\u00020\tH\u0016R\u0016\u0010\n\u001a\u0004\u0018\u00010\u000bX\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0012\u0010\u0013R\u001b\u0010\u0014\u001a\u00020\u00078VX\u0096\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0017\u0010\u0018\u001a\u0004\b\u0015\u0010\u0016R\u0014\u0010\u0019\u001a\u00020\u0003X\u0096\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u001a\u0010\u001bR\u001a\u0010\b\u001a\u00020\tX\u0096.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001c\u0010\u001d\"\u0004\b\u001e\u0010\u001fR\u0010\u0010 \u001a\u0004\u0018\u00010!X\u0082\u000e\u00a2\u0006\u0002\n\0R\u000e\u0010\"\u001a\u00020#X\u0082\u000e\u00a2\u0006\u0002\n\0R$\u0010$\u001a\f\u0012\u0006\b\u0001\u0012\u00020%\u0018\u00010\u0002X\u0096\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b&\u0010'\"\u0004\b(\u0010)\u00a8\u00062", d2 = {"Lcom/syvonix/lib/applet/page/components/coverview/ScrollCoverView;", "Landroid/widget/ScrollView;", "Lcom/syvonix/lib/applet/page/components/coverview/ICover;", "Lcom/syvonix/lib/applet/page/components/coverview/CoverViewAdapter;", "context", "Landroid/content/Context;", "parent", "Landroid/widget/FrameLayout;", "coverParams", "Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "callback", "Lcom/syvonix/lib/applet/page/components/coverview/ScrollCoverView$Callback;", "(Landroid/content/Context;Landroid/widget/FrameLayout;Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;Lcom/syvonix/lib/applet/page/components/coverview/ScrollCoverView$Callback;)V", "attrs", "Landroid/util/AttributeSet;", "defStyleAttr", "", "(Landroid/content/Context;Landroid/util/AttributeSet;ILcom/syvonix/lib/applet/page/components/coverview/ScrollCoverView$Callback;)V", "getCallback", "()Lcom/syvonix/lib/applet/page/components/coverview/ScrollCoverView$Callback;", "contentView", "getContentView", "()Landroid/widget/FrameLayout;", "contentView$delegate", "Lkotlin/Lazy;", "coverAdapter", "getCoverAdapter", "()Lcom/syvonix/lib/applet/page/components/coverview/CoverViewAdapter;", "getCoverParams", "()Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "setCoverParams", "(Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;)V", "downEvent", "Landroid/view/MotionEvent;", "isTapped", "", "parentCover", "Lcom/syvonix/lib/applet/page/components/coverview/CoverAdapter;", "getParentCover", "()Lcom/syvonix/lib/applet/page/components/coverview/ICover;", "setParentCover", "(Lcom/syvonix/lib/applet/page/components/coverview/ICover;)V", "addChild", "", "cover", "dispatchTouchEvent", "event", "onTouchEvent", "update", "Callback", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class ScrollCoverView extends ScrollView implements ICover<CoverViewAdapter> {
    static final KProperty[] $$delegatedProperties;
    private boolean isTapped;
    private MotionEvent downEvent;
    @Nullable
    private final Callback2 callback;
    @NotNull
    private final CoverViewAdapter coverAdapter;
    @NotNull
    private final Lazy contentView$delegate;
    @NotNull
    public CoverParams coverParams;
    @Nullable
    private ICover<? extends CoverAdapter> parentCover;

    public interface Callback2 extends ICover.CoverCallback {
        void onTouchDispatch(@NotNull ICover<? extends CoverAdapter> iCover, @NotNull MotionEvent motionEvent);

        void onTouchMove(@NotNull ICover<? extends CoverAdapter> iCover, @NotNull MotionEvent motionEvent);
    }

    public ScrollCoverView(Context context, AttributeSet attributeSet, int defStyleAttr, Callback2 callback, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr, (mask & 8) != 0 ? null : callback);
    }

    @Override
    public void addChild(@NotNull ICover<? extends CoverAdapter> iCover) {
        Intrinsics.checkParameterIsNotNull(iCover, "cover");
        if (iCover instanceof View) {
            getContentView().addView((View) iCover, -2, -2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@Nullable MotionEvent motionEvent) {
        if (!(motionEvent == null || getCallback2() == null)) {
            Callback2 callback2 = getCallback2();
            if (callback2 != null) {
                callback2.onTouchDispatch(this, motionEvent);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Nullable
    public ICover.CoverCallback getCallback() {
        return getCallback2();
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
        if (getCallback2() == null) {
            return super.onTouchEvent(motionEvent);
        }
        Integer num;
        if (motionEvent != null) {
            num = Integer.valueOf(motionEvent.getAction());
        } else {
            num = null;
        }
        if (num != null && num.intValue() == 0) {
            this.isTapped = true;
            this.downEvent = motionEvent;
        } else if (num != null && num.intValue() == 2) {
            getCallback2().onTouchMove(this, motionEvent);
            // a move of more than 10 px on either axis cancels the tap
            if (this.downEvent == null) {
                this.isTapped = false;
            } else if (Math.abs(motionEvent.getX() - this.downEvent.getX()) > ((float) 10)) {
                this.isTapped = false;
            } else if (Math.abs(motionEvent.getY() - this.downEvent.getY()) > ((float) 10)) {
                this.isTapped = false;
            }
        } else if (num != null && num.intValue() == 1) {
            if (this.isTapped && this.downEvent != null) {
                Callback2 callback = getCallback2();
                MotionEvent motionEvent2 = this.downEvent;
                if (motionEvent2 == null) {
                    Intrinsics.throwNpe();
                }
                callback.onTap(this, motionEvent2);
            }
        } else if (num != null && num.intValue() == 3) {
            this.isTapped = false;
        }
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
    public Callback2 getCallback2() {
        return this.callback;
    }

    @NotNull
    public CoverViewAdapter getCoverViewAdapter() {
        return this.coverAdapter;
    }

    @Override
    public void update(@NotNull CoverParams coverParams) {
        Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
        getCoverViewAdapter().updateCoverParams(coverParams);
    }

    @JvmOverloads
    public ScrollCoverView(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr, @Nullable Callback2 callback) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.callback = callback;
        this.coverAdapter = new CoverViewAdapter(context, this, this);
        this.contentView$delegate = LazyKt.lazy(new ContentViewFactory(context));
    }

    @Override
    @NotNull
    public FrameLayout getContentView() {
        Lazy delegate = this.contentView$delegate;
        KProperty property = $$delegatedProperties[0];
        return (FrameLayout) delegate.getValue();
    }

    public ScrollCoverView(@NotNull Context context, @NotNull FrameLayout frameLayout, @NotNull CoverParams coverParams, @Nullable Callback2 callback) {
        this(context, null, 0, callback, 6, null);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(frameLayout, "parent");
        Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
        if (frameLayout instanceof ICover) {
            setParentCover((ICover) frameLayout);
        }
        addView(getContentView(), -1, -1);
        getCoverViewAdapter().bind(frameLayout, coverParams);
    }

    static {
        $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ScrollCoverView.class), "contentView", "getContentView()Landroid/widget/FrameLayout;"))};
    }
}
