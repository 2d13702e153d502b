/*
 * Shows a dialog built from DialogInfo on the fragment's activity and reports the choice to an
 * optional Callback. The first button listener calls onCancelled. The second calls onVerified and
 * then enters the DialogInfo's positive Entry through EntryManager with the stored request code.
 * Both listeners record the click with SensorsDataAutoTrackHelper.
 */
package com.norlatix.counter.checkout;

import androidx.fragment.app.Fragment;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.api.DialogInfo;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class VerifyPasswordAction implements FragmentAction {

    public interface Callback {
        void onVerified();
        void onCancelled();
    }

    private DialogInfo dialogInfo;
    private int requestCode;
    private boolean closeOnSuccess;
    private Callback listener;

    VerifyPasswordAction(DialogInfo dialogInfo) {
        this(dialogInfo, -1);
    }

    VerifyPasswordAction(DialogInfo dialogInfo, int requestCode) {
        this(dialogInfo, requestCode, false);
    }

    VerifyPasswordAction(DialogInfo dialogInfo, int requestCode, boolean closeOnSuccess) {
        this.dialogInfo = dialogInfo;
        this.requestCode = requestCode;
        this.closeOnSuccess = closeOnSuccess;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public boolean show(Fragment fragment) {
        // The gravity is written into the caller's DialogInfo object itself, so the change
        // persists after show returns.
        dialogInfo.setGravity(DialogInfo.GRAVITY_ALTERNATE);
        ProcessDialogUtils.showEntryDataDialog(fragment.getActivity(), dialogInfo,
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                },
                (dialog, which) -> {
                    if (listener != null) {
                        listener.onVerified();
                    }
                    EntryManager.getInstance().enterEntry(fragment,
                            dialogInfo.getPositiveEntry(), null, requestCode);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        // Returns true once the dialog is requested, before the user has made any choice.
        return true;
    }
}
