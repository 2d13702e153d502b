/*
 * Implements ConfirmBarManager by owning one TextAreaConfirmBar and the FrameLayout that hosts it
 * above the keyboard. The constructor creates the bar through two lazy delegates, the context
 * taken from the layout and the bar built from that context. It wires a callback that clears the
 * page's text area on confirm and adds the bar pinned to the layout's bottom. Show and hide toggle
 * the container's visibility before forwarding to the bar, and the reported height follows that
 * visibility.
 */
package com.syvonix.lib.applet.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.PageCore;

import kotlin.Lazy;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;

/**
 * @description TextAreaConfirm的代理类
 */

public final class TextAreaConfirmBarManager implements ConfirmBarManager {
    /**
     * Kotlin property references for the two lazy properties: index 0 is the context and index 1
     * is the confirm bar.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TextAreaConfirmBarManager.class), "context", "getContext()Landroid/content/Context;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TextAreaConfirmBarManager.class), "textAreaConfirmBar",
                    "getTextAreaConfirmBar()Lcom/syvonix/lib/applet/page/components/input/TextAreaConfirmBar;"))};
//textAreaConfirmBarLayout 表示键盘之上的那个view 布局容器
    private final FrameLayout confirmBarLayout;
    /**
     * Both delegates come from LazyKt.lazy, which by default computes its value once under
     * synchronization and returns that same instance afterwards.
     */
    private final Lazy contextDelegate;
    private final Lazy confirmBarDelegate;

    @Override
    public void hide() {
        // Hiding the container makes getConfirmBarHeight report 0 from now on, whatever height the
        // bar itself keeps.
        this.confirmBarLayout.setVisibility(View.GONE);
        this.getTextAreaConfirmBar().hide();
    }

    @Override
    public void show(int keyboardHeight) {
        this.confirmBarLayout.setVisibility(View.VISIBLE);
        // keyboardHeight is passed to the bar unchanged; this class does no positioning with it.
        this.getTextAreaConfirmBar().show(keyboardHeight);
    }

    @Override
    public int getConfirmBarHeight() {
        // The container's visibility, not the bar's, decides the result: a bar 120 px tall reports
        // 120 while the layout is VISIBLE and 0 while it is GONE; getHeight is also 0 before the
        // bar is laid out.
        return this.confirmBarLayout.getVisibility() == View.VISIBLE ? this.getTextAreaConfirmBar().getHeight() : 0;
    }

    @NotNull
    @Override
    public TextAreaConfirmBar getConfirmBar() {
        return this.getTextAreaConfirmBar();
    }

    private Context getContext() {
        Lazy delegate = this.contextDelegate;
        KProperty property = $$delegatedProperties[0];
        return (Context)delegate.getValue();
    }

    private TextAreaConfirmBar getTextAreaConfirmBar() {
        Lazy delegate = this.confirmBarDelegate;
        KProperty property = $$delegatedProperties[1];
        return (TextAreaConfirmBar)delegate.getValue();
    }

    public TextAreaConfirmBarManager(@NotNull PageCore pageCore, @NotNull FrameLayout textAreaConfirmBarLayout) {
        Intrinsics.checkParameterIsNotNull(pageCore, "pageCore");
        Intrinsics.checkParameterIsNotNull(textAreaConfirmBarLayout, "textAreaConfirmBarLayout");
        // Assigned before any delegate is read, because the context initializer reads this field.
        this.confirmBarLayout = textAreaConfirmBarLayout;
        final class ContextInitializer extends Lambda<Context> implements kotlin.jvm.functions.Function0<Context> {
            ContextInitializer() {
                super(0);
            }

            @Override
            public final Context invoke() {
                return TextAreaConfirmBarManager.this.confirmBarLayout.getContext();
            }
        }
        this.contextDelegate = LazyKt.lazy(new ContextInitializer());
        final class ConfirmBarInitializer extends Lambda<TextAreaConfirmBar> implements kotlin.jvm.functions.Function0<TextAreaConfirmBar> {
            ConfirmBarInitializer() {
                super(0);
            }

            @Override
            @NotNull
            public final TextAreaConfirmBar invoke() {
                return new TextAreaConfirmBar(TextAreaConfirmBarManager.this.getContext());
            }
        }
        this.confirmBarDelegate = LazyKt.lazy(new ConfirmBarInitializer());
        // This first read runs both lazy initializers, context then bar, so the bar is in fact
        // created during construction.
        this.getTextAreaConfirmBar().setCallback(new PageCoreCallback(pageCore));
        TextAreaConfirmBar textAreaConfirmBar = this.getTextAreaConfirmBar();
        // Full width, wrap-content height, and Gravity.BOTTOM places the bar along the bottom edge of
        // the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The bar becomes a child of the container, so hiding the container also hides the bar on
        // screen.
        textAreaConfirmBarLayout.addView(textAreaConfirmBar, layoutParams);

    }
}
