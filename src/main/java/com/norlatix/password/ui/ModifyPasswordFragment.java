/*
 * Drives a screen that changes a password in three steps: check the current password, enter a new
 * one, then enter it again to confirm. All three steps use one PasswordEditText whose container
 * slides between steps. The fragment sends start, input and confirm events to the
 * ModifyPasswordPresenter it creates, and the presenter answers through the view callbacks below.
 * Those callbacks swap the summary text, the button's visibility and the input state. Failures end
 * in a toast, a password-error dialog or an expiry dialog. Every path that calls finish first
 * records a success, failed or findPassword tracking event.
 */
package com.norlatix.password.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.component.edit.PasswordEditText;
import com.norlatix.wallet.error.PassErrorException;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.PasswordErrorDialogFragment;
import com.norlatix.wallet.dialog.ProcessErrorDialogs;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.norlatix.password.contract.ModifyPasswordContract;
import password.presenter.ModifyPasswordPresenter;

public class ModifyPasswordFragment extends BasePaymentFragment implements ModifyPasswordContract.ModifyPasswordView {
    private TextView summaryView;
    private ProgressButton submitButton;
    private PasswordEditText passwordEditText;
    /**
     * Container moved by both slide animations; each animation ends with its translationX back at
     * 0, so the layout always rests in place between steps.
     */
    private View animatorLayout;

    /**
     * Sends the whole current password and the completeness flag on every edit; all step changes
     * other than confirm clicks start from these calls.
     */
    private PasswordEditText.PassInputListener passInputListener = new PasswordEditText.PassInputListener() {
        @Override
        public void onInputChanged(boolean complete) {
            ((ModifyPasswordPresenter) getPresenter()).onInputChanged(passwordEditText.getPassword(), complete);
        }
    };

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Every view callback below uses these four views, so none of them may run before
        // inflation.
        View view = inflater.inflate(R.layout.norlatix_modify_password, container, false);
        summaryView = view.findViewById(R.id.summary);
        passwordEditText = view.findViewById(R.id.enter_password);
        submitButton = view.findViewById(R.id.button);
        animatorLayout = view.findViewById(R.id.animator_layout);
        return view;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_modify_password_title);
        // Input stays disabled until showCheckPasswordInput enables it, so nothing can be typed
        // while the process starts.
        passwordEditText.setEnabled(false);
        submitButton.setOnClickListener(confirmClickListener);
        passwordEditText.setPassInputListener(passInputListener);

        // Only a first creation starts the process; a fragment restored from saved state does not
        // call startProcess again.
        if (savedInstanceState == null) {
            ((ModifyPasswordPresenter) getPresenter()).startProcess();
        }
    }

    @Override
    protected boolean isTransNavSupported() {
        return false;
    }

    /**
     * Submission belongs to the presenter; setConfirmEnabled decides whether a click can reach
     * this listener at all.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            ((ModifyPasswordPresenter) getPresenter()).confirm();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };


    /**
     * The dialog cannot be cancelled, so the user must choose re-entry or password recovery;
     * canInputPass goes to the builder unchanged.
     */
    private void showPasswordErrorDialog(String title, String description, boolean canInputPass) {
        PasswordErrorDialogFragment.Builder builder = new PasswordErrorDialogFragment.Builder(title, description);
        builder.setCancelable(false);
        builder.setCanInputPass(canInputPass);
        PasswordErrorDialogFragment dialogFragment = builder.build();
        dialogFragment.setListener(new PasswordErrorDialogFragment.PasswordErrorListener() {
            @Override
            public void onReinput() {
                passwordEditText.clearInput();
            }

            @Override
            public void onFindPassword() {
                // Recovering the password ends this flow, so the input is cleared and the event
                // tracked before finish.
                passwordEditText.clearInput();
                trackPasswordEvent("findPassword");
                finish();
            }

            @Override
            public void onCancel() {
            }
        });

        dialogFragment.show(getFragmentManager(), "passErr");
    }

    @Override
    public void doBackPressed() {
        // Back does not leave at once: only the button of the cancel dialog finishes the screen
        // and records failed.
        ProcessErrorDialogs.showProcessErrorDialog(getFragmentManager(),
                getString(R.string.norlatix_cancel_modify_password), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        trackPasswordEvent("failed");
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
    }

    @Override
    public void doResume() {
        super.doResume();

        // Start and end use the same page name, so each resume and pause pair up as one timed
        // visit.
        TrackingUtils.recordPageStart(getActivity(), "SetPassword");
    }

    @Override
    public void doPause() {
        super.doPause();

        TrackingUtils.recordPageEnd(getActivity(), "SetPassword");
    }

    @Override
    public Presenter onCreatePresenter() {
        // The casts to ModifyPasswordPresenter elsewhere in this class depend on this exact type
        // being returned.
        return new ModifyPasswordPresenter();
    }

    @Override
    public void showProgress(String message) {
        showProgressDialog(message);
    }

    @Override
    public void onModifySuccess() {
        AppUtils.showShortToast(getActivity(), getString(R.string.norlatix_modify_password_success));
        // RESULT_OK is set before finish so that the caller receives it.
        setResult(RESULT_OK);
        trackPasswordEvent("success");
        finish();
    }

    @Override
    public void showCheckPasswordInput() {
        // Check step: removes the progress dialog from showProgress and enables the input that
        // doActivityCreated disabled.
        dismissProgressDialog();
        summaryView.setText(R.string.norlatix_check_password_modify_password_summary);
        passwordEditText.clearInput();
        passwordEditText.setEnabled(true);
        passwordEditText.requestFocus();
    }

    @Override
    public void showNewPasswordInput() {
        // New-password step: the button is hidden, so no confirm click can arrive and only input
        // changes reach the presenter; the layout slides out to the left and back in from the
        // right.
        passwordEditText.clearInput();
        submitButton.stopProgress();
        submitButton.setVisibility(View.GONE);
        summaryView.setText(getString(R.string.norlatix_set_password_summary));
        playSlideOutAnimation();
    }

    @Override
    public void onModifyError(int errorCode, String errorDesc, Throwable e) {
        // Resets the submit state and the input for any error. A network failure shows only the
        // expired dialog, whose button ends the flow. Any other error toasts its description and
        // slides the layout in the reverse direction.
        submitButton.stopProgress();
        submitButton.setVisibility(View.GONE);
        passwordEditText.clearInput();
        if (e instanceof NetworkException) {
            ProcessErrorDialogs.showProcessExpiredDialog(getFragmentManager(), getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            trackPasswordEvent("failed");
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
        } else {
            showToast(errorDesc);
            playSlideInAnimation();
        }
    }

    @Override
    public void onCheckPasswordError(int errorCode, String errorDesc, Throwable e) {
        // Resets the same way as onModifyError. A PassErrorException supplies the dialog's title,
        // its description and whether re-entry is allowed. Any other non-network error only
        // toasts, leaving the check step on screen.
        submitButton.stopProgress();
        submitButton.setVisibility(View.GONE);
        passwordEditText.clearInput();
        if (e instanceof NetworkException) {
            ProcessErrorDialogs.showProcessExpiredDialog(getFragmentManager(), getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            trackPasswordEvent("failed");
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
        } else if (e instanceof PassErrorException) {
            PassErrorException passErrorException = (PassErrorException) e;
            showPasswordErrorDialog(passErrorException.getTitle(),
                    passErrorException.getDescription(), passErrorException.isCanInput());
        } else {
            showToast(errorDesc);
        }
    }

    @Override
    public void onProcessFailed(String errDesc) {
        // Ends the whole flow; the progress dialog from showProgress is dismissed first so it does
        // not outlive the screen.
        dismissProgressDialog();
        AppUtils.showShortToast(getActivity(), errDesc);
        finish();
        trackPasswordEvent("failed");
    }

    @Override
    public void startSubmitting() {
        submitButton.setVisibility(View.GONE);
        submitButton.startProgress();
    }

    @Override
    public void setConfirmEnabled(boolean enable) {
        // Gates the confirm button, and with it every call to the presenter's confirm.
        submitButton.setEnabled(enable);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showConfirmProgress() {
        submitButton.startProgress();
    }

    @Override
    public void showConfirmPasswordInput() {
        // The clear is posted, so it runs after the current UI-thread message finishes; the other
        // steps clear at once.
        passwordEditText.post(new Runnable() {
            @Override
            public void run() {
                passwordEditText.clearInput();
            }
        });
        summaryView.setText(R.string.norlatix_set_password_second_summary);
        // The confirm step is the only step that shows the submit button.
        submitButton.setVisibility(View.VISIBLE);
        playSlideOutAnimation();
    }

    @Override
    public void onPasswordMismatch() {
        // Returns to the new-password step with the same summary as showNewPasswordInput, but the
        // layout slides in the reverse direction.
        showToast(R.string.norlatix_modify_password_disparity);
        summaryView.setText(R.string.norlatix_set_password_summary);
        submitButton.setVisibility(View.GONE);
        passwordEditText.clearInput();
        playSlideInAnimation();
    }

    /**
     * Records one outcome event; within this class the names used are success, failed and
     * findPassword.
     */
    public void trackPasswordEvent(String eventName) {
        TrackingUtils.recordEvent("password", "modifyPassword",
                "modifyPassword", eventName);
    }

    private void playSlideOutAnimation() {
        // Plays two moves in sequence: the layout slides from its place to fully past the left
        // edge, then jumps to the fragment view's right edge and slides back to 0. Example: x = 40
        // and width = 1000 give a first target of -1040; with a 1080-wide view the second move
        // runs from 1080 to 0. Requires getView() to be non-null.
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playSequentially(
                ObjectAnimator.ofFloat(animatorLayout, "translationX", 0f, -(animatorLayout.getX() + animatorLayout.getWidth())),
                ObjectAnimator.ofFloat(animatorLayout, "translationX", getView().getWidth(), 0f));
        animationSet.start();
    }

    private void playSlideInAnimation() {
        // Mirror of playSlideOutAnimation: the layout leaves past the right edge and comes back in
        // from the left.
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playSequentially(
                ObjectAnimator.ofFloat(animatorLayout, "translationX", 0f, getView().getWidth()),
                ObjectAnimator.ofFloat(animatorLayout, "translationX", -(animatorLayout.getX() + animatorLayout.getWidth()), 0f));
        animationSet.start();
    }
}
