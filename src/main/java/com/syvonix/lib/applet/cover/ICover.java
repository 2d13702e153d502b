package com.syvonix.lib.applet.cover;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;

import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\u00000\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\u0002\b\n\n\u0002\u0010\u0002\n\u0002\b\u0004\bf\u0018\0*\b\b\0\u0010\u0001*\u00020\u00022\u00020\u0003:\u0001\u001eJ\u0018\u0010\u001a\u001a\u00020\u001b2\u000e\u0010\u001c\u001a\n\u0012\u0006\b\u0001\u0012\u00020\u00020\0H&J\u0010\u0010\u001d\u001a\u00020\u001b2\u0006\u0010\u000f\u001a\u00020\u0010H&R\u0014\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0006\u0010\u0007R\u0012\u0010\b\u001a\u00020\tX\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\n\u0010\u000bR\u0012\u0010\f\u001a\u00028\0X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\r\u0010\u000eR\u0018\u0010\u000f\u001a\u00020\u0010X\u00a6\u000e\u00a2\u0006\f\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\"\u0010\u0015\u001a\f\u0012\u0006\b\u0001\u0012\u00020\u0002\u0018\u00010\0X\u00a6\u000e\u00a2\u0006\f\u001a\u0004\b\u0016\u0010\u0017\"\u0004\b\u0018\u0010\u0019\u00a8\u0006\u001f", d2 = {"Lcom/syvonix/lib/applet/page/components/coverview/ICover;",
        "T", "Lcom/syvonix/lib/applet/page/components/coverview/CoverAdapter;", "", "callback",
        "Lcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;", "getCallback",
        "()Lcom/syvonix/lib/applet/page/components/coverview/ICover$Callback;", "contentView",
        "Landroid/widget/FrameLayout;", "getContentView", "()Landroid/widget/FrameLayout;", "coverAdapter",
        "getCoverAdapter", "()Lcom/syvonix/lib/applet/page/components/coverview/CoverAdapter;", "coverParams",
        "Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "getCoverParams",
        "()Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;", "setCoverParams",
        "(Lcom/syvonix/lib/applet/page/components/coverview/model/CoverParams;)V", "parentCover", "getParentCover",
        "()Lcom/syvonix/lib/applet/page/components/coverview/ICover;", "setParentCover",
        "(Lcom/syvonix/lib/applet/page/components/coverview/ICover;)V", "addChild", "", "cover", "update", "Callback",
        "finapplet_release"}, k = 1, mv = {1, 1, 16})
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

    public static interface CoverCallback {
        public void onTap(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event);
    }
}
