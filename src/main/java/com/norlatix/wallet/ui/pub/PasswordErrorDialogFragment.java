/*
 * Dialog shown after a password error that lets the user enter the password again, go to password
 * recovery, or cancel. Builder stores canInputPass under ARG_CAN_INPUT_PASS in the arguments made
 * by the base builder, and handleArguments reads it back. onCreate adds the re-enter button only
 * when that flag is true, and always adds the find-password button and a cancel handler; each
 * action dismisses the dialog first and then calls the Listener given to setListener, if there is
 * one.
 */
package com.norlatix.wallet.ui.pub;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PasswordErrorDialogFragment extends SimpleDialogFragment {
    public static final String ARG_CAN_INPUT_PASS = "canInputPass";

    public interface Listener {
        void onReinput();

        void onFindPassword();

        void onCancelled();
    }

    public static final class Builder extends SimpleDialogFragment.Builder {

        private boolean canInputPass;

        public Builder() {
            super(1);
            setCancelable(true);
        }

        public Builder(String title, String message) {
            super(1);
            setTitle(title);
            setMessage(message);
            setCancelable(true);
        }

        public Builder setCanInputPass(boolean canInputPass) {
            this.canInputPass = canInputPass;
            return this;
        }

        @Override
        public PasswordErrorDialogFragment build() {
            // The base builder's arguments are moved onto a new PasswordErrorDialogFragment so
            // that build returns this type; the fragment made by super.build() is not used after
            // this.
            Bundle args = super.build().getArguments();
            args.putBoolean(ARG_CAN_INPUT_PASS, canInputPass);

            PasswordErrorDialogFragment fragment = new PasswordErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private static final String TAG = "PasswordErrorDialog";

    private boolean canInputPass;
    private Listener listener;

    @Override
    protected boolean handleArguments(Bundle arguments) {
        boolean changed = super.handleArguments(arguments);
        // A missing key reads as false, which leaves out the re-enter button.
        canInputPass = arguments.getBoolean(ARG_CAN_INPUT_PASS);
        return changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "PasswordErrorDialogFragment.onCreate, mCanInputPass=" + canInputPass);
        if (canInputPass) {
            setPositiveButton(getString(R.string.norlatix_pass_err_reinput),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the listener is told, so the listener
                            // runs while the dialog is already closing.
                            dismiss();
                            if (listener != null) {
                                listener.onReinput();
                            }
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
        }
        setNegativeButton(getString(R.string.norlatix_pass_err_find),
                new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the "norlatix.findPassword" entry from the hosting activity, then
                        // dismisses the dialog.
                        EntryManager.getInstance().enterEntry("norlatix.findPassword",
                                getActivity(), null, -1);
                        dismiss();
                        if (listener != null) {
                            listener.onFindPassword();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        // Cancelling, for example with the back key since the builder makes the dialog cancelable,
        // also dismisses it and reports onCancelled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    /**
     * The listener is kept only in this field, not in the arguments; with none set, the actions
     * still dismiss the dialog and open recovery but tell no one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
