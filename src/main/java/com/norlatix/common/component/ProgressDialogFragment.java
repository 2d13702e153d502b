/*
 * Shows a progress dialog with a text message as a fragment and keeps a `showing` flag so that
 * repeated show and dismiss calls do nothing. `ProgressDialogBuilder` puts the message into the
 * argument bundle, `onCreate` reads it back, and `onCreateDialog` builds the dialog from it.
 * Delayed show and delayed dismiss go through a handler that holds the fragment only weakly and
 * checks the fragment's state again when each message runs. A pending delayed show is cancelled by
 * either dismiss method, but a pending delayed dismiss is not. The lifecycle overrides also report
 * resume, pause, visibility and view creation to the analytics helper.
 */
package com.norlatix.common.component;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.ui.ProgressDialog;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.lang.ref.WeakReference;

public class ProgressDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "ProDialogFragment";
    private static final String ARG_MSG_RES_ID = "msg_res_id";
    /**
     * Handler message codes: a show that waits on the parent fragment's state, and a dismiss.
     */
    private static final int MSG_SHOW_DELAYED = 1;
    private static final int MSG_DISMISS = 2;
    private String message;
    /**
     * Set to true only after `super.show` runs in `show`, and cleared by both dismiss methods and
     * by `onCancel`; it guards against double show and double dismiss.
     */
    private boolean showing = false;
    private DialogInterface.OnCancelListener cancelListener;

    public void setMessage(String string) {
        message = string;
    }

    /**
     * Holds this fragment through a `WeakReference`, so a queued message whose fragment has been
     * collected is logged and dropped.
     */
    private ProgressHandler handler = new ProgressHandler(this);

    public void dismiss() {
        Log.d(LOG_TAG, "ProgressDialogFragment dismiss");
        // Dropping the queued delayed show first means a dismiss that arrives before the delay
        // ends also stops the dialog from appearing later.
        handler.removeMessages(MSG_SHOW_DELAYED);
        if (showing) {
            showing = false;
            super.dismiss();
        }
    }

    public void dismissAllowingStateLoss() {
        Log.d(LOG_TAG, "ProgressDialogFragment dismissAllowingStateLoss");
        handler.removeMessages(MSG_SHOW_DELAYED);
        if (showing) {
            showing = false;
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Not cancelled by `dismiss`. When it fires, the handler calls `dismissAllowingStateLoss` only
     * if the fragment is still added, so a late message after a manual dismiss does nothing.
     */
    public final void dismissDelayed(int milliSecs) {
        Message msg = Message.obtain();
        msg.what = MSG_DISMISS;
        handler.sendMessageDelayed(msg, milliSecs);
    }

    public void onCancel(DialogInterface dialogInterface) {
        // Clearing the flag means a later `dismiss` is a no-op, and `show` is no longer blocked by
        // it.
        showing = false;
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        // Arguments are required, so instances must come from `ProgressDialogBuilder.build` or be
        // given a bundle by other means; the message itself may still be null.
        if (args == null) {
            throw new IllegalStateException("no argument");
        }

        // This overwrites anything passed to `setMessage` earlier, so `setMessage` only has effect
        // between `onCreate` and `onCreateDialog`.
        message = args.getString(ARG_MSG_RES_ID);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        FragmentActivity activity = getActivity();

        dialog = new ProgressDialog(activity);
        ((ProgressDialog) dialog).setMessage(message);

        return dialog;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // The width from `DeviceInfo` is applied only when the dialog is already on screen at
        // resume.
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DeviceInfo.getInstance().getDialogWidth();
            window.setAttributes(lp);
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    public void show(FragmentManager fragmentManager, String string) {
        Log.d(LOG_TAG, "ProgressDialogFragment show");

        // Skips showing when the fragment is already added, being removed, detached, or flagged as
        // showing, so two quick calls add it only once.
        if (isAdded() || isRemoving() || isDetached()
                || showing) {
            Log.d(LOG_TAG, "ProgressDialogFragment not showed");
            return;
        }

        Log.d(LOG_TAG, "ProgressDialogFragment showed");
        super.show(fragmentManager, string);
        showing = true;
    }

    /**
     * The given fragment is the host: when the delay ends, this fragment is shown through the
     * host's fragment manager, but only if the host is resumed then. `msg.obj` keeps the host
     * strongly referenced until the message runs.
     */
    public final void showDelayed(Fragment fragment, int milliSecs) {
        Log.d(LOG_TAG, "ProgressDialogFragment showDelayed");
        Message msg = new Message();
        msg.what = MSG_SHOW_DELAYED;
        msg.obj = fragment;
        handler.sendMessageDelayed(msg, milliSecs);
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    /**
     * Runs the delayed show and dismiss on the looper of the thread that created the fragment.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<ProgressDialogFragment> mWefFragment;
        private ProgressHandler(ProgressDialogFragment fragment) {
            mWefFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            ProgressDialogFragment fragment = mWefFragment.get();
            if (fragment == null) {
                Log.d(LOG_TAG, "mWefFragment has been recycled");
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_DELAYED:
                    Log.d(LOG_TAG, "ProgressDialogFragment prepare show");
                    Fragment parentFragment = (Fragment) msg.obj;
                    // The host's state is checked when the delay ends, not when the request is
                    // made. For example, with `showDelayed(host, 500)` and the host paused at 300
                    // ms, nothing is shown.
                    if (parentFragment != null && parentFragment.isResumed()
                            && parentFragment.getFragmentManager() != null) {
                        fragment.show(parentFragment.getFragmentManager(), "ProgressDialog");
                    }
                    break;
                case MSG_DISMISS:
                    try {
                        // Dismisses only while the fragment is still added. Any exception during
                        // dismissal is logged at debug level and swallowed.
                        if (fragment.isAdded() && fragment != null
                                && fragment.getParentFragmentManager() != null) {
                            fragment.dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        WalletLogger.debug(LOG_TAG, "dismiss failed", e);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new fragment for each `build` call, with the message stored in its arguments so it
     * is restored when the fragment is recreated.
     */
    public static final class ProgressDialogBuilder {
        private String message;

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogFragment build() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MSG_RES_ID, message);

            fragment.setArguments(args);
            return fragment;
        }
    }
}
