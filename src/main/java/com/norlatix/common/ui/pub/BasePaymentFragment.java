/*
 * Base fragment with helpers shared by payment screens: one reusable progress dialog that cannot
 * be canceled, result reporting through setResult, error dialogs and toasts. mProgressDialog is
 * shared by both show methods and cleared by dismissProgressDialog, so a second show only changes
 * the message of the existing dialog. markError returns RESULT_ERROR with errcode and errDesc
 * extras, markNormal returns RESULT_CANCELED with no data, and doFragmentResult passes a child's
 * error result up unchanged.
 */
package com.norlatix.common.ui.pub;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.component.ProgressDialogFragment;
import com.norlatix.common.component.SimpleDialogFragment;
import com.norlatix.common.util.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BasePaymentFragment extends BaseFragment {
    /**
     * These result codes are static but not final; RESULT_OK holds the same value, -1, as
     * Activity.RESULT_OK.
     */
    protected static int RESULT_ERROR = 1;
    protected static int RESULT_OK = -1;
    protected static int RESULT_THROTTING = 2;
    protected static int RESULT_CANCELED = Activity.RESULT_CANCELED;
    /**
     * Null whenever no progress dialog is active.
     */
    private ProgressDialogFragment mProgressDialog;

    /**
     * Shows the dialog at once, while showProgressDialog goes through showDelayed.
     */
    protected void directShowProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment.ProgressDialogBuilder().setMessage(message).build();
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show(getFragmentManager(), "loading");
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Dismissing with state loss allowed still works after the fragment's state has been
            // saved. Clearing the field makes the next show build a new dialog.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // Only error results are passed on, with the child's bundle as is; other result codes stop
        // here.
        if (resultCode == RESULT_ERROR) {
            setResult(RESULT_ERROR, data);
        }
    }

    protected void markError(String errDesc) {
        // Uses the default error code 2.
        markError(2, errDesc);
    }

    protected void markNormal() {
        setResult(RESULT_CANCELED, null);
    }

    protected void showDialogError(int title, int message, int button) {
        showDialogError(getString(title), getString(message), getString(button));
    }

    protected void showProgressDialog(int message) {
        showProgressDialog(getString(message));
    }

    protected void showToast(int res) {
        AppUtils.showShortToastRes(getActivity(), res);
    }

    protected void markError(int errCode, String errDesc) {
        Bundle extras = new Bundle();
        extras.putInt("errcode", errCode);
        extras.putString("errDesc", errDesc);
        setResult(RESULT_ERROR, extras);
    }

    protected void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogFragment.ProgressDialogBuilder().setMessage(message).build();
            mProgressDialog.setCancelable(false);
        } else {
            mProgressDialog.setMessage(message);
        }
        // The delayed variant, passing this fragment and 500 to showDelayed.
        mProgressDialog.showDelayed(this, 500);
    }

    protected void showToast(String msg) {
        // Uses the session's application context, while showToast(int) uses the activity.
        AppUtils.showShortToast(getSession().getAppContext(), msg);
    }

    protected void showDialogError(String title, String message, String button) {
        // While paused, the dialog is skipped without being queued, so the error is never shown.
        if (isPaused()) {
            return;
        }

        SimpleDialogFragment.Builder builder = new SimpleDialogFragment.Builder(1);
        builder.setTitle(title);
        builder.setMessage(message);

        SimpleDialogFragment dialog = builder.create();
        dialog.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button only closes the dialog; the captured local is effectively
                // final, which the anonymous listener requires.
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
            }

        });
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), "dialogErr");
    }
}
