/*
 * DialogFragment showing a ProgressDialog whose message comes from the arguments bundle that the
 * nested builder fills. showDelayed posts a message to a handler; after the delay, the handler
 * shows this dialog through the given fragment's FragmentManager, but only if that fragment is
 * still resumed. dismiss and dismissAllowingStateLoss first cancel any such pending show, so a
 * dismiss that arrives before the delay ends means the dialog never appears. show ignores calls
 * while the fragment is added, removing or detached. The lifecycle overrides at the end forward to
 * FragmentTrackHelper for tracking.
 */
package com.norlatix.sdk.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.lang.ref.WeakReference;

public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "ProDialogFragment";

    private static final String ARG_MESSAGE = "msg_res_id";

    private static final int MESSAGE_DELAY_SHOW_DIALOG = 1;

    private String mMessage;

    private DialogInterface.OnCancelListener mOnCancelListener;

    /**
     * Bound to the looper of the thread that creates the fragment; it holds the fragment only
     * weakly, so a waiting delayed message does not keep it alive.
     */
    private final DialogHandler mHandler = new DialogHandler(this);

    private static class DialogHandler extends Handler {

        private final WeakReference<ProgressDialogFragment> mWefFragment;

        private DialogHandler(ProgressDialogFragment fragment) {
            mWefFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressDialogFragment fragment = mWefFragment.get();
            if (fragment == null) {
                Log.d(TAG, "mWefFragment has been recycled");
                return;
            }
            if (msg.what == MESSAGE_DELAY_SHOW_DIALOG) {
                Log.d(TAG, "ProgressDialogFragment prepare show");
                // msg.obj is the fragment given to showDelayed, checked at delivery time; for
                // example, one paused during a 500 ms delay gets no dialog.
                Fragment subji = (Fragment) msg.obj;
                if (subji != null && subji.isResumed() && subji.getFragmentManager() != null) {
                    fragment.show(subji.getFragmentManager(), "ProgressDialog");
                }
            }
        }
    }

    public ProgressDialogFragment() {
    }

    @Override
    public void dismiss() {
        Log.d(TAG, "ProgressDialogFragment dismiss");
        // Only the delayed-show message is removed; if the dialog was never added, the call ends
        // there instead of reaching the superclass.
        mHandler.removeMessages(MESSAGE_DELAY_SHOW_DIALOG);
        if (!isAdded()) {
            return;
        }
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        Log.d(TAG, "ProgressDialogFragment dismissAllowingStateLoss");
        mHandler.removeMessages(MESSAGE_DELAY_SHOW_DIALOG);
        if (!isAdded()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            // Instances need an arguments bundle, such as the builder sets; without one, creation
            // fails here.
            throw new IllegalStateException("no argument");
        }
        // This overwrites any value given to setMessage before onCreate; a later setMessage still
        // applies if it comes before onCreateDialog.
        mMessage = args.getString(ARG_MESSAGE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(mMessage);
        return dialog;
    }

    public void setMessage(String msgId) {
        this.mMessage = msgId;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener l) {
        mOnCancelListener = l;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Log.d(TAG, "ProgressDialogFragment show");

        // Prevents a second show, for example a delayed show firing after a direct one.
        if (isAdded() || isRemoving() || isDetached()) {
            Log.d(TAG, "ProgressDialogFragment not showed");
            return;
        }
        Log.d(TAG, "ProgressDialogFragment showed");
        super.show(manager, tag);
    }

    /**
     * @param start fragment whose manager shows the dialog, if it is still resumed
     * @param delayMillis delay before showing, in milliseconds
     */
    public final void showDelayed(Fragment start, int delayMillis) {
        Log.d(TAG, "ProgressDialogFragment showDelayed");
        Message message = new Message();
        message.what = MESSAGE_DELAY_SHOW_DIALOG;
        message.obj = start;
        // Each call posts its own message; after the first one shows the dialog, later ones stop
        // at the isAdded check in show.
        mHandler.sendMessageDelayed(message, delayMillis);
    }

    public static final class ProgressDialogFragmentBuilder {

        private String mMessage;

        public ProgressDialogFragment create() {
            ProgressDialogFragment f = new ProgressDialogFragment();

            Bundle args = new Bundle();

            // A null message still yields a non-null bundle, so onCreate does not throw, and the
            // dialog simply has no message text.
            args.putString(ARG_MESSAGE, mMessage);
            f.setArguments(args);

            return f;
        }

        public ProgressDialogFragmentBuilder setMessage(String msgId) {
            mMessage = msgId;
            return this;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracked override calls the superclass first and then reports the event to
        // FragmentTrackHelper.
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
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
