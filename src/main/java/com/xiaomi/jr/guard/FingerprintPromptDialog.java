/*
 * Shows a centred, full-width dialog with a fingerprint icon, a message and two buttons, hosted as
 * a DialogFragment. Callers set the icon, message and click listeners, then call show.
 * onCreateDialog inflates the layout, and bindViews copies whatever was set so far onto the views.
 * The shown flag is set when the window appears and cleared on dismiss, and it keeps show from
 * stacking a second copy. The remaining overrides only forward lifecycle events to the analytics
 * tracker.
 */
package com.xiaomi.jr.guard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.dialog.DialogManager;

public class FingerprintPromptDialog extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Tag passed to DialogManager when showing; GuardActivity looks up a restored prompt by the
     * same string.
     */
    public static final String FINGERPRINT_PROMPT_TAG = "fingerprint_prompt";
    private Button cancelButton;
    private View.OnClickListener cancelListener;
    private Button confirmButton;
    private View.OnClickListener confirmListener;
    private Activity activity;
    private ImageView iconView;
    private int iconResId;
    private TextView messageView;
    private int messageResId;
    /**
     * True from the moment the dialog window is shown until onDismiss. A show call made before the
     * window appears still sees false.
     */
    private boolean shown = false;

    /**
     * With isLandscape false, as bindViews passes, applyButtonStyles hides the confirm button and
     * shows cancel alone with the single-button background; true shows both with paired
     * backgrounds. It does nothing until bindViews has found both buttons.
     */
    private void updateButtons(boolean isLandscape) {
        if (confirmButton == null || cancelButton == null) {
            return;
        }

        applyButtonStyles(confirmButton, isLandscape, cancelButton, true);
    }

    /**
     * Read only in bindViews, so it must be set before the dialog is created to reach the button;
     * setCancelListener follows the same rule.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public Activity getHostActivity() {
        return activity;
    }

    /**
     * Stored for bindViews if the view does not exist yet, applied at once otherwise; bindViews
     * skips a value of 0, and setMessageResource follows the same pattern.
     */
    public void setIconResource(int resId) {
        iconResId = resId;
        if (iconView != null) {
            iconView.setBackgroundResource(resId);
        }
    }

    public void setMessageResource(int resId) {
        messageResId = resId;
        if (messageView != null) {
            messageView.setText(messageResId);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity hostActivity = getActivity();
        // Kept so callers can tell which activity built this prompt; GuardActivity rebuilds the
        // prompt when this differs from itself.
        activity = hostActivity;
        View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fingerprint_prompt, null);
        bindViews(rootView);

        Dialog dialog = new Dialog(hostActivity, R.style.FingerPrintDialog);
        dialog.setContentView(rootView);

        dialog.setOnShowListener(dialogInterface -> shown = true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full window width, height fitted to the
            // content.
            window.setLayout(-1, -2);
            window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself on the first layout pass, so the listener runs once per dialog and does
        // nothing else.
        getDialog().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private void bindViews(View root) {
        iconView = (ImageView) root.findViewById(R.id.fingerprint_icon);
        if (iconResId != 0) {
            iconView.setBackgroundResource(iconResId);
        }
        messageView = (TextView) root.findViewById(R.id.fingerprint_message);
        if (messageResId != 0) {
            messageView.setText(messageResId);
        }
        confirmButton = (Button) root.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(confirmListener);
        cancelButton =  (Button) root.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);
        // Styles the buttons once at bind time; see updateButtons for the resulting visibility.
        updateButtons(false);
    }

    public boolean isShown() {
        return shown;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void show(Activity activity) {
        // Repeated calls while the dialog is up return without effect.
        if (shown) {
            return;
        }
        DialogManager.showDialog(this, activity, FINGERPRINT_PROMPT_TAG);
    }

    /**
     * Sets visibility and backgrounds for the four visible/hidden combinations. When both are
     * visible, the left button gets the last background and the right gets the first. When only
     * one is visible, it gets the single background. A hidden button keeps whatever background it
     * had.
     */
    private static void applyButtonStyles(Button leftButton, boolean leftVisible, Button rightButton, boolean rightVisible) {
        if (leftVisible) {
            leftButton.setVisibility(View.VISIBLE);
            if (rightVisible) {
                leftButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_dialog_last_light);
                rightButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_dialog_first_light);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_dialog_single_light);
                rightButton.setVisibility(View.GONE);
            }
        } else {
            leftButton.setVisibility(View.GONE);
            if (rightVisible) {
                rightButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_dialog_single_light);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like the other annotated overrides below, calls the superclass first and then reports the
     * event to the analytics tracker.
     */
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
