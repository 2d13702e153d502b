package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.LazyKt;

@kotlin.Metadata(bv = {1, 0, 3}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00172\u00020\u0001:\u0001\u0017B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\r0\fH\u0016\u00a2\u0006\u0002\u0010\u000eJ\u0010\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u0012H\u0002J!\u0010\u0013\u001a\u00020\u00102\u0006\u0010\u0014\u001a\u00020\r2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0011\u001a\u00020\u0012H\u0096\u0002R\u001b\u0010\u0005\u001a\u00020\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\t\u0010\n\u001a\u0004\b\u0007\u0010\b\u00a8\u0006\u0018", d2 = {"Lcom/syvonix/lib/applet/api/menu/MenuModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "mActivity", "Landroid/app/Activity;", "(Landroid/app/Activity;)V", "menuHandler", "Lcom/syvonix/lib/applet/api/menu/MenuHandler;", "getMenuHandler", "()Lcom/syvonix/lib/applet/api/menu/MenuHandler;", "menuHandler$delegate", "Lkotlin/Lazy;", "apis", "", "", "()[Ljava/lang/String;", "getMenuButtonBoundingClientRect", "", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "invoke", "event", "param", "Lorg/json/JSONObject;", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class MenuModule extends com.syvonix.lib.applet.api.BaseApi {
    private final kotlin.Lazy menuHandler$delegate;

    static {
        new Companion();
    }
    
    private final com.syvonix.lib.applet.api.menu.MenuHandler getMenuHandler() {
        return (com.syvonix.lib.applet.api.menu.MenuHandler) menuHandler$delegate.getValue();
    }
    
    private final void getMenuButtonBoundingClientRect(com.syvonix.lib.applet.interfaces.ICallback callback) {
        Context context = getContext();
        FinAppHomeActivity activity = context instanceof FinAppHomeActivity ? (FinAppHomeActivity) context : null;
        if (activity == null) {
            callback.onFail();
            return;
        }
        RelativeLayout layout = activity.getFinAppletContainer().getMenuLayout();
        if (layout == null) {
            callback.onFail();
            return;
        }
        callback.onSuccess(getMenuHandler().getMenuButtonBoundingClientRect(layout));
    }
    
    @org.jetbrains.annotations.NotNull()
    @java.lang.Override()
    public java.lang.String[] apis() {
        return new java.lang.String[]{"getMenuButtonBoundingClientRect"};
    }
    
    @java.lang.Override()
    public void invoke(@org.jetbrains.annotations.NotNull()
    java.lang.String event, @org.jetbrains.annotations.NotNull()
    org.json.JSONObject param, @org.jetbrains.annotations.NotNull()
    com.syvonix.lib.applet.interfaces.ICallback callback) {
        if (event.equals("getMenuButtonBoundingClientRect")) {
            getMenuButtonBoundingClientRect(callback);
        }
    }
    
    public MenuModule(@org.jetbrains.annotations.NotNull()
    android.app.Activity mActivity) {
        super(mActivity);
        menuHandler$delegate = LazyKt.lazy(new MenuHandlerFactory(mActivity));
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
