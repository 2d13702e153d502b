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

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0002\b\u0004\u0018\0 \r2\u00020\u0001:\u0001\rB\u001d\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010\t\u001a\u00020\nH\u0016J\b\u0010\u000b\u001a\u00020\nH\u0002J\b\u0010\f\u001a\u00020\nH\u0002R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u000e", d2 = {"Lcom/syvonix/lib/applet/main/state/result/FinAppletPageFailureState;", "Lcom/syvonix/lib/applet/main/state/AbsFinAppletState;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "pageCore", "Lcom/syvonix/lib/applet/page/PageCore;", "error", "Lcom/syvonix/lib/applet/model/Error;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;Lcom/syvonix/lib/applet/page/PageCore;Lcom/syvonix/lib/applet/model/Error;)V", "onCreate", "", "onPageNotFound", "showError", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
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
        String legal = DomainChecker.Companion.getResultUrl(DomainCheckResult.LEGAL);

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
