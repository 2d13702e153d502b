package com.syvonix.lib.applet.main.state.result;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.main.state.FinAppletBaseState;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 加载失败
 */
public final class FinAppletFailureState extends FinAppletBaseState {

    private String title;
    private String message;
    private AlertDialog alertDialog;
    private final com.syvonix.lib.applet.model.Error error;
    private final boolean alert;

    static {
        new Companion(null);
    }

    public FinAppletFailureState(@NotNull FinAppHomeActivity activity, @NotNull com.syvonix.lib.applet.model.Error error, boolean alert) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.error = error;
        this.alert = alert;
        onCreate();
    }

    private void createDialog(final String dialogTitle, final String dialogMessage) {
        this.title = dialogTitle;
        this.message = dialogMessage;
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.fin_applet_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(@Nullable DialogInterface dialog, int which) {
                        getAppletController().closeApplet();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * Shows the blocking dialog, recreating it only when the title or message changed.
     */
    private void showDisableAppDialog(String title, String message) {
        if (alertDialog == null) {
            createDialog(title, message);
        } else if (!Intrinsics.areEqual(this.title, title) || !Intrinsics.areEqual(this.message, message)) {
            AlertDialog oldDialog = alertDialog;
            if (oldDialog != null) {
                oldDialog.dismiss();
            }
            createDialog(title, message);
        }
        AlertDialog dialog = alertDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final String title = error.getTitle();
        final String message = error.getMessage();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (alert) {
                    showDisableAppDialog(title, message);
                } else {
                    getContainer().getLoadingLayout().setVisibility(View.GONE);
                    getViewController().setState(false, true);
                    if (!Intrinsics.areEqual(title, message)) {
                        getContainer().onLoadingFailure(title, message);
                    } else {
                        getContainer().onLoadingFailure(title, "");
                    }
                    getContainer().getFailureLayout().setVisibility(View.VISIBLE);
                }
                reportFailure(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.alertDialog = null;
    }

    @Override
    public void onContainerResume() {
        super.onContainerResume();
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    private void recordAppletStartFailEvent(String failReason) {
        CommonKt.getEventRecorder().recordAppletStartFailEvent(getAppInfo().getAppId() != null ? getAppInfo().getAppId() : "",
                getAppInfo().getAppVersion() != null ? getAppInfo().getAppVersion() : "",
                getAppInfo().getSequence(), getAppInfo().isGrayVersion(),
                getAppInfo().getFrameworkVersion() != null ? getAppInfo().getFrameworkVersion() : "",
                getAppInfo().getGroupId() != null ? getAppInfo().getGroupId() : "",
                getAppInfo().getFinStoreConfig().getApiServer(),
                failReason,
                System.currentTimeMillis());
    }

    private void reportFailure(final String message) {
        IFinAppletLoader.DefaultImpls.onLoadResult$default(getAppletLoader(), "failure", null, 0L, false, 6, null);

        final class AppFailureCaller implements Function1<IFinAppAidlServer, Unit> {

            @Override
            public Unit invoke(@NotNull IFinAppAidlServer receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                receiver.onAppFailure(getAppInfo().getAppId(), message);
                return Unit.INSTANCE;
            }

        }

        getActivity().invokeAidlServerApi("onAppFailure", new AppFailureCaller());
        recordAppletStartFailEvent(message);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
