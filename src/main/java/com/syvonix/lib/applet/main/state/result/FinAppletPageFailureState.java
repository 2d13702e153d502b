package com.syvonix.lib.applet.main.state.result;

import android.view.View;
import android.webkit.WebView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;
import com.syvonix.lib.applet.modules.domain.DomainChecker;
import com.syvonix.lib.applet.modules.domain.DomainCheckResult;
import com.syvonix.lib.applet.page.PageCore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FinAppletPageFailureState extends FinAppletBaseState {

    private final PageCore pageCore;
    private final com.syvonix.lib.applet.model.Error error;

    static {
        new Companion(null);
    }

    public FinAppletPageFailureState(@NotNull FinAppHomeActivity activity, @NotNull PageCore pageCore, @NotNull com.syvonix.lib.applet.model.Error error) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(pageCore, "pageCore");
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.pageCore = pageCore;
        this.error = error;
    }

    private void onPageNotFound() {
        WebView webView = pageCore.getHtmlWebLayout().getWebView();
        String legal = DomainChecker.Companion.getIllegalDomainUrl(DomainCheckResult.LEGAL);

        pageCore.getHtmlWebLayout().setVisibility(View.VISIBLE);
        webView.loadUrl(legal);
        SensorsDataAutoTrackHelper.loadUrl2(webView, legal);
        pageCore.disablePullDownRefresh();
        pageCore.getToastView().hide();
    }

    private void showError() {
        pageCore.getErrorView().setTitle(error.getTitle());
        pageCore.getErrorView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Intrinsics.areEqual(error.getTitle(), getActivity().getString(R.string.fin_applet_page_not_found))) {
            onPageNotFound();
        } else {
            showError();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
