package com.syvonix.lib.applet.page;

import android.view.View;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppletContainer;
import com.syvonix.lib.applet.main.PageHost;
import com.syvonix.lib.applet.modules.common.CommonKt;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\f\b\0\u0018\0 \u001f2\u00020\u0001:\u0001\u001fB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u000b\u001a\u00020\f2\b\u0010\r\u001a\u0004\u0018\u00010\u00062\b\u0010\u000e\u001a\u0004\u0018\u00010\u0006H\u0002JR\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u00122\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u00142\u0006\u0010\u0016\u001a\u00020\u00142\u0006\u0010\u0017\u001a\u00020\u00142\u0006\u0010\u0018\u001a\u00020\u00142\u0006\u0010\u0019\u001a\u00020\u00142\u0006\u0010\u001a\u001a\u00020\u00142\u0006\u0010\u001b\u001a\u00020\u0014H\u0016J\u0010\u0010\u001c\u001a\u00020\u00102\u0006\u0010\u001d\u001a\u00020\u0006H\u0002J\u0010\u0010\u001e\u001a\u00020\u00102\u0006\u0010\u001d\u001a\u00020\u0006H\u0002R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\u0007\u001a\u00020\b8BX\u0082\u0004\u00a2\u0006\u0006\u001a\u0004\b\t\u0010\n\u00a8\u0006 ", d2 = {"Lcom/syvonix/lib/applet/page/OnPageChangeListener;", "Landroid/view/View$OnLayoutChangeListener;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "currentPageCore", "Lcom/syvonix/lib/applet/page/PageCore;", "finAppletContainer", "Lcom/syvonix/lib/applet/main/FinAppletContainer;", "getFinAppletContainer", "()Lcom/syvonix/lib/applet/main/FinAppletContainer;", "isSamePage", "", "one", "another", "onLayoutChange", "", "v", "Landroid/view/View;", "left", "", "top", "right", "bottom", "oldLeft", "oldTop", "oldRight", "oldBottom", "onPageHide", "page", "onPageShow", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class OnPageChangeListener implements View.OnLayoutChangeListener {
    private PageCore currentPageCore;
    private final FinAppHomeActivity activity;

    static {
        new Companion();
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public OnPageChangeListener(@NotNull FinAppHomeActivity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    private final FinAppletContainer getFinAppletContainer() {
        return this.activity.getFinAppletContainer();
    }

    private final void onPageShow(PageCore page) {
        int pageId = page.getPageWebView().getViewId();
        String pagePath = page.getPath();
        FinAppTrace.d("OnPageChangeListener", "onPageShow pageId : " + pageId + " & pagePath : " + pagePath);
        page.showWebRTCLayout();
        FinAppInfo appInfo = this.activity.getMFinAppInfo();
        String appId = appInfo.getAppId();
        String appVersion = appInfo.getAppVersion();
        String frameworkVersion = appInfo.getFrameworkVersion();
        String groupId = appInfo.getGroupId();
        CommonKt.getEventRecorder().recordPageShowEvent(appId == null ? "" : appId, appVersion == null ? "" : appVersion, NumberUtils.orZero(appInfo.getSequence()), appInfo.isGrayVersion(), frameworkVersion == null ? "" : frameworkVersion, groupId == null ? "" : groupId, this.getFinAppletContainer().getAppConfig().getApiServer(), String.valueOf(pageId), pagePath, System.currentTimeMillis());
    }

    @Override
    public void onLayoutChange(@Nullable View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        PageHost pageHost = this.getFinAppletContainer().getPageHost();
        PageCore newPageCore = null;
        if (pageHost != null) {
            AppletPageView pageView = pageHost.getPageView();
            if (pageView != null) {
                newPageCore = pageView.getCurrentPageCore();
            }
        }

        PageCore pageCore = newPageCore;
        if (pageCore == null) {
            FinAppTrace.d("OnPageChangeListener", "onLayoutChange pageCore is null");
        } else {
            FinAppTrace.d("OnPageChangeListener", "onLayoutChange pageCore pageId : " + pageCore.getPageWebView().getViewId() + " & pagePath : " + pageCore.getPath());
            if (this.isSamePage(this.currentPageCore, pageCore)) {
                FinAppTrace.d("OnPageChangeListener", "onLayoutChange isSamePage");
            } else {
                PageCore previous = this.currentPageCore;
                if (previous != null) {
                    this.onPageHide(previous);
                }

                this.currentPageCore = pageCore;
                this.onPageShow(pageCore);
            }
        }
    }

    private final boolean isSamePage(PageCore one, PageCore another) {
        boolean same;
        if (one == null && another == null) {
            same = false;
        } else if (one == null) {
            same = false;
        } else if (another == null) {
            same = false;
        } else {
            same = Intrinsics.areEqual(one.getPath(), another.getPath()) && one.getPageWebView().getViewId() == another.getPageWebView().getViewId();
        }

        return same;
    }

    private final void onPageHide(PageCore page) {
        int pageId = page.getPageWebView().getViewId();
        String pagePath = page.getPath();
        FinAppTrace.d("OnPageChangeListener", "onPageHide pageId : " + pageId + " & pagePath : " + pagePath);
        page.hideWebRTCLayout();
        FinAppInfo appInfo = this.activity.getMFinAppInfo();
        String appId = appInfo.getAppId();
        String appVersion = appInfo.getAppVersion();
        String frameworkVersion = appInfo.getFrameworkVersion();
        String groupId = appInfo.getGroupId();
        CommonKt.getEventRecorder().recordPageHideEvent(appId == null ? "" : appId, appVersion == null ? "" : appVersion, NumberUtils.orZero(appInfo.getSequence()), appInfo.isGrayVersion(), frameworkVersion == null ? "" : frameworkVersion, groupId == null ? "" : groupId, this.getFinAppletContainer().getAppConfig().getApiServer(), String.valueOf(pageId), pagePath, System.currentTimeMillis());
    }

}
