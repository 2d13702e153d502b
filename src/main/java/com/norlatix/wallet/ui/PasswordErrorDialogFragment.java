/*
 * Shows a dialog after a wrong payment password. It always offers a find-password button and
 * offers re-entry only when the arguments allow it. Builder writes the canInputPass flag into the
 * argument bundle, handleArguments reads it back, and onCreate uses it to decide which buttons to
 * add. Every button and the cancel path dismiss the dialog and then report the choice to an
 * optional PasswordErrorListener.
 */
package com.norlatix.wallet.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PasswordErrorDialogFragment extends SimpleDialogFragment {
    private static final String TAG = "PasswordErrorDialogFragment";
    /**
     * Argument key shared by Builder.build, which writes it, and handleArguments, which reads it.
     */
    public static final String KEY_CAN_INPUT_PASS = "canInputPass";

    /**
     * Optional; each callback checks for null, so the dialog still dismisses when no listener is
     * set.
     */
    private PasswordErrorListener listener;
    private boolean canInputPass;

    @Override
    protected boolean handleArguments(Bundle savedInstance) {
        boolean success = super.handleArguments(savedInstance);
        Bundle bundle = savedInstance;
        // Bundle.getBoolean returns false when the key is absent, so the default is no re-enter
        // button.
        canInputPass = bundle.getBoolean(KEY_CAN_INPUT_PASS);

        return success;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "PasswordErrorDialogFragment.onCreate, mCanInputPass=" + canInputPass);

        // Without the flag, only the find-password button and cancelling are available.
        if (canInputPass) {
            setPositiveButton(getString(R.string.norlatix_pass_err_reinput),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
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
                        // Opens the find-password entry from the host activity first, then
                        // dismisses and notifies the listener.
                        EntryManager.getInstance()
                                .enterEntry("norlatix.findPassword", getActivity(), null,
                                        -1);
                        dismiss();
                        if (listener != null) {
                            listener.onFindPassword();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        // Cancelling also dismisses explicitly and reports onCancel, so the listener hears about
        // all three exits.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(PasswordErrorListener listener) {
        this.listener = listener;
    }

    public interface PasswordErrorListener {
        /**
         * User can input password again.
         */
        void onReinput();

        /**
         * User want to find password.
         */
        void onFindPassword();

        /**
         * User cancel this operation.
         */
        void onCancel();
    }

    /**
     * Extends the base builder with the canInputPass flag; both constructors make the dialog
     * cancelable.
     */
    public static final class Builder extends SimpleDialogFragment.Builder {
        private boolean canInputPass;

        @Override
        public PasswordErrorDialogFragment build() {
            // Takes the base builder's argument bundle, adds the flag, and attaches it to a new
            // PasswordErrorDialogFragment instead of returning the base fragment.
            Bundle bundle = super.build().getArguments();
            bundle.putBoolean(KEY_CAN_INPUT_PASS, canInputPass);
            PasswordErrorDialogFragment fragment = new PasswordErrorDialogFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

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
    }
}
