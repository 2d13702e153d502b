package com.syvonix.lib.applet.input;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.PageCore;

import h.c0;
import h.c3.w.f1;
import h.c3.w.k0;
import h.c3.w.k1;
import h.c3.w.m0;
import h.d0;
import h.h3.o;

import k.g.a.d_2;

/**
 * @description TextAreaConfirm的代理类
 */

public final class TextAreaConfirmBarManager implements ConfirmBarManager {
    static final o[] $$delegatedProperties = {
            k1.a(new f1(k1.b(TextAreaConfirmBarManager.class), "context", "getContext()Landroid/content/Context;")),
            k1.a(new f1(k1.b(TextAreaConfirmBarManager.class), "textAreaConfirmBar",
                    "getTextAreaConfirmBar()Lcom/syvonix/lib/applet/page/components/input/TextAreaConfirmBar;"))};
//textAreaConfirmBarLayout 表示键盘之上的那个view 布局容器
    private final FrameLayout confirmBarLayout;
    private final c0 contextDelegate;
    private final c0 confirmBarDelegate;

    @Override
    public void hide() {
        // Container and bar are hidden together; hiding only the bar would leave an empty
        // container on screen.
        this.confirmBarLayout.setVisibility(View.GONE);
        this.getTextAreaConfirmBar().hide();
    }

    @Override
    public void show(int keyboardHeight) {
        // The container must be visible before the bar is shown, or the bar stays invisible inside
        // a gone parent.
        this.confirmBarLayout.setVisibility(View.VISIBLE);
        this.getTextAreaConfirmBar().show(keyboardHeight);
    }

    @Override
    public int getConfirmBarHeight() {
        // Reports zero while the container is hidden, so callers never reserve space for a bar
        // that is not shown.
        return this.confirmBarLayout.getVisibility() == View.VISIBLE ? this.getTextAreaConfirmBar().getHeight() : 0;
    }

    @d_2
    @Override
    public TextAreaConfirmBar getConfirmBar() {
        return this.getTextAreaConfirmBar();
    }

    private Context getContext() {
        c0 delegate = this.contextDelegate;
        o property = $$delegatedProperties[0];
        return (Context)delegate.getValue();
    }

    private TextAreaConfirmBar getTextAreaConfirmBar() {
        c0 delegate = this.confirmBarDelegate;
        o property = $$delegatedProperties[1];
        return (TextAreaConfirmBar)delegate.getValue();
    }

    /**
     * The given layout is owned for the manager's lifetime; each instance adds one new bar to it.
     */
    public TextAreaConfirmBarManager(@d_2 PageCore pageCore, @d_2 FrameLayout textAreaConfirmBarLayout) {
        k0.f(pageCore, "pageCore");
        k0.f(textAreaConfirmBarLayout, "textAreaConfirmBarLayout");
        this.confirmBarLayout = textAreaConfirmBarLayout;
        final class ContextInitializer extends m0<Context> implements h.c3.v.a<Context> {
            ContextInitializer() {
                super(0);
            }

            @Override
            public final Context invoke() {
                return TextAreaConfirmBarManager.this.confirmBarLayout.getContext();
            }
        }
        this.contextDelegate = d0.a(new ContextInitializer());
        final class ConfirmBarInitializer extends m0<TextAreaConfirmBar> implements h.c3.v.a<TextAreaConfirmBar> {
            ConfirmBarInitializer() {
                super(0);
            }

            @Override
            @d_2
            public final TextAreaConfirmBar invoke() {
                return new TextAreaConfirmBar(TextAreaConfirmBarManager.this.getContext(), null, 2, null);
            }
        }
        // The bar is created lazily from the container's context; the calls below force creation
        // during construction, so it always exists afterwards.
        this.confirmBarDelegate = d0.a(new ConfirmBarInitializer());
        // Confirming on the bar clears the page's text area.
        this.getTextAreaConfirmBar().setCallback(new PageCoreCallback(pageCore));
        TextAreaConfirmBar textAreaConfirmBar = this.getTextAreaConfirmBar();
        // Full width, wrap-content height, and gravity 80 places the bar along the bottom edge of
        // the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 80;
        textAreaConfirmBarLayout.addView(textAreaConfirmBar, layoutParams);

    }
}
