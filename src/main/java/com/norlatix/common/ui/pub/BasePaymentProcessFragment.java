/*
 * Adds a process identity, processId and processType, to the payment fragment base. processId
 * comes from the argument bundle in handleArguments or from initProcess, and both
 * startFragmentForResult overloads copy it into the child's arguments so a chain of screens shares
 * one id. doCreate reads processType back from session storage under that id. A network error
 * shows an expired dialog and showCancelDialog shows a cancel dialog; OK in either one finishes
 * with "jumpbackpoint" and may record a tracking event. Both dialogs use the errorDialog field,
 * which doPause dismisses.
 */
package com.norlatix.common.ui.pub;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.R;
import com.norlatix.common.base.ContainerHost;
import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.FragmentHost;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.error.NetworkException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class BasePaymentProcessFragment extends BasePaymentFragment implements ErrorHandler {
    private static final String PROCESS_KEY = "process";
    private static final String PROCESS_CANCEL_SHOW_EVENT = "process_cancel_show";
    private static final String PROCESS_CANCEL_OK_EVENT = "process_cancel_ok";

    /**
     * Null until handleArguments or initProcess sets it.
     */
    private String processId;
    private String processType;
    /**
     * Holds the dialog shown last, the only one doPause can dismiss.
     */
    private SimpleDialogFragment errorDialog;
    /**
     * Shared by the expired and cancel dialogs.
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(DialogInterface dialog, int which) {
            BasePaymentProcessFragment.this.finish("jumpbackpoint", false);
            // The event is recorded only when a type is set, because trackProcessEvent calls
            // getProcessType, which throws when the type is empty.
            if (!TextUtils.isEmpty(processType)) {
                trackProcessEvent(PROCESS_CANCEL_OK_EVENT);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }
    };

    private void trackProcessEvent(String type) {
        Map<String, String> params = new HashMap<String, String>();
        // Throws IllegalStateException if processType is unset.
        params.put(PROCESS_KEY, getProcessType());
        TrackingUtils.recordEvent(type, params);
    }

    public void setProcessType(String processType) {
        // Null and empty values are both rejected.
        if (TextUtils.isEmpty(processType)) {
            throw new IllegalArgumentException("updateProcessType processType is null");
        }
        this.processType = processType;
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        // When a processId is known, the stored type replaces any processType set earlier.
        if (!TextUtils.isEmpty(processId)) {
            processType = getSession().getStorage().getString(processId, "processType");
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        // The dialog is dismissed on pause and the field reset, so a later pause does not dismiss
        // it again.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    public String getProcessId() {
        // Throws instead of returning null; call hasProcessId to test first.
        if (TextUtils.isEmpty(processId)) {
            throw new IllegalStateException("getProcessId processId is null");
        }
        return processId;
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);
        // Reads the same "processId" key that initProcess writes into the arguments and that
        // startFragmentForResult writes into child args. The bundle is used without a null check.
        processId = savedInstanceState.getString("processId");
    }

    @Override
    public void handleError(int code, String msg, Throwable ex) {
        // Only NetworkException shows the expired dialog; code, msg and other exception types are
        // ignored.
        if (ex instanceof NetworkException) {
            showExpiredDialog();
        }
    }

    public String getProcessType() {
        if (TextUtils.isEmpty(processType)) {
            throw new IllegalStateException("getProcessType processType is null");
        }
        return processType;
    }

    public boolean hasProcessId() {
        return !TextUtils.isEmpty(processId);
    }

    protected void showExpiredDialog() {
        if (isPaused()) {
            return;
        }

        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setMessage(getString(R.string.norlatix_process_expired));
        // Not cancelable, so the OK button and its finish are the only way out.
        builder.setCancelable(false);
        errorDialog = builder.create();

        errorDialog.setPositiveButton(android.R.string.ok, confirmListener);
        errorDialog.show(getFragmentManager(), "process error");
    }

    // Passes the process id on to the started fragment
    @Override
    public void startFragmentForResult(Class<? extends FragmentHost> fragment, Bundle args, int code, String title) {
        // A null args is replaced so the id can always be added; when processId is null, a null
        // value is put.
        if (args == null) {
            args = new Bundle();
        }
        args.putString("processId", processId);
        super.startFragmentForResult(fragment, args, code, title);
    }

    public void initProcess(String processId, String processType) {
        if (TextUtils.isEmpty(processId) || TextUtils.isEmpty(processType)) {
            throw new IllegalArgumentException("initProcess processId or processType is null");
        }

        this.processId = processId;
        this.processType = processType;
        // Needs non-null fragment arguments. Storing the id there lets handleArguments restore it
        // later.
        getArguments().putString("processId", this.processId);
    }

    @Override
    public void startFragmentForResult(Class<? extends FragmentHost> fragment, Bundle args, int code, String title,
                                       Class<? extends ContainerHost> containerClz) {
        if (args == null) {
            args = new Bundle();
        }
        // Same id forwarding as the overload without a container class.
        args.putString("processId", processId);
        super.startFragmentForResult(fragment, args, code, title, containerClz);
    }

    protected void showCancelDialog(String message) {
        if (isPaused()) {
            return;
        }

        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setMessage(message);
        // Cancelable, and Cancel has no listener, so both close the dialog without finishing.
        builder.setCancelable(true);
        errorDialog = builder.create();
        errorDialog.setPositiveButton(android.R.string.ok, confirmListener);
        errorDialog.setNegativeButton(android.R.string.cancel, null);
        errorDialog.show(getFragmentManager(), "process error");

        // Recorded after the dialog is shown and with no type check, so this throws when
        // processType is unset.
        trackProcessEvent(PROCESS_CANCEL_SHOW_EVENT);
    }
}
