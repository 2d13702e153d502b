/*
 * Builds a styled alert dialog as a DialogFragment whose whole content view is made from an
 * AlertParams object filled in by the nested Builder. Builder.create hands its params to a new
 * AlertDialog, and createView later reads them to choose a horizontal or vertical layout and set
 * the window size, gravity, title, message, check box, custom view and buttons. The same
 * createView runs both from onCreateView and again on every configuration change, replacing the
 * window content each time and refreshing the view fields that the getters return. Listeners are
 * always called with this fragment as the DialogInterface rather than the inner Dialog.
 */
package com.miui.supportlite.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.miui.supportlite.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;

/**
 * Getters and isCheckBoxChecked read the views from the latest createView, so they return null or
 * false until the view has been created once.
 */
public class AlertDialog extends DialogFragment implements DialogInterface {
    public static final String VERTICAL = "vertical";
    protected AlertParams mParams;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private CheckBox checkBox;
    private AlertDialog.MessageTextBinder messageFormatter;

    /**
     * Must run after the fragment has a Dialog, because it reads the Dialog's Window; when the
     * multi-display, non-small-screen check passes, it swaps sizes and paddings for the dimensions
     * named with fold throughout.
     */
    private View createView(LayoutInflater inflater) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Only the exact string VERTICAL selects the vertical layout; a null or any other
        // orientation uses the default horizontal one.
        View dialogView = inflater.inflate(VERTICAL.equals(mParams.orientation) ? R.layout.miuisupport_alert_dialog_vertical : R.layout.miuisupport_alert_dialog, (ViewGroup) window.findViewById(android.R.id.content), false);
        // The window background is made transparent so that only the inflated layout draws the
        // dialog's shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View content = dialogView.findViewById(R.id.content);
        // In this mode the window is centered at a fixed width, and mParams.gravity is ignored.
        if (MiuiSplitScreenUtils.isMultiDisplay() && !MiuiSplitScreenUtils.isSmallScreenLayout()) {
            window.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(layoutParams);
            window.setLayout(getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setGravity(mParams.gravity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_horizontal_margin);
            int rightMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_horizontal_margin);
            // A bottom-gravity dialog spans the full width with no side margins; any other
            // gravity, including the default CENTER, keeps the horizontal margin on both sides.
            if (mParams.gravity == Gravity.BOTTOM) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {

                layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
            }
            content.setLayoutParams(layoutParams);
            // The window is full width in this branch, so the side margins on content are what
            // create the visible inset.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        window.setDimAmount(0.5f);
        dialog.setOnShowListener(dialog1 -> {
            if (mParams.showListener != null) {
                mParams.showListener.onShow(AlertDialog.this);
            }
        });
        // With no key listener this returns false, so the Dialog still handles keys such as back
        // in its default way.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (mParams.keyListener != null) {
                return mParams.keyListener.onKey(AlertDialog.this, keyCode, event);
            }
            return false;
        });
        // Both this flag and the outside-click handler below come from the same mParams.cancelable
        // value, so a non-cancelable dialog ignores back presses and outside taps.
        setCancelable(mParams.cancelable);
        if (mParams.cancelable) {
            // if dialog content is clickable, it may disturb us
            // so set an empty onclick listener for it
            content.setOnClickListener(null);

            // a click outside the dialog content dismisses the dialog
            dialogView.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        TextView titleView = dialogView.findViewById(R.id.title);
        if (MiuiSplitScreenUtils.isMultiDisplay() && !MiuiSplitScreenUtils.isSmallScreenLayout()) {
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_title_padding_top);
            titleView.setPadding(titleView.getPaddingLeft(), paddingTop, titleView.getPaddingRight(), titleView.getPaddingBottom());
        }
        // A title resource takes priority over title text; with neither set, for example a null
        // title and titleRes 0, the default title string is shown.
        CharSequence title = TextUtils.isEmpty(mParams.title) ? getString(R.string.alert_dialog_default_title) : mParams.title;
        titleView.setText(mParams.titleRes != 0 ? getString(mParams.titleRes) : title);

        TextView messageView = dialogView.findViewById(R.id.message);
        if (!TextUtils.isEmpty(mParams.message)) {
            if (MiuiSplitScreenUtils.isMultiDisplay() && !MiuiSplitScreenUtils.isSmallScreenLayout()) {
                int leftMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
                int rightMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
                messageView.setPadding(leftMargin, getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_top), rightMargin, messageView.getPaddingBottom());
            }
            // A formatter replaces setText completely, so it must put the text on the view itself;
            // it is read here, so setMessageFormatter only takes effect if it is called before the
            // view is built or rebuilt.
            if (messageFormatter != null) {
                messageFormatter.bindText(messageView, mParams.message);
            } else {
                messageView.setText(mParams.message);
            }
            // Short messages are centered: a 10-character message is centered, while a
            // 15-character one keeps the layout's own alignment.
            if (mParams.message.length() < 15) {
                messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
        // The local views are copied into fields only after they are set up, so that the getters
        // see the views from the most recent build.
        this.messageView = messageView;
        CheckBox checkBox = dialogView.findViewById(R.id.check_box);
        // The checked state is applied only when there is check box text; otherwise the box is
        // hidden and keeps its layout default.
        if (!TextUtils.isEmpty(mParams.checkBoxText)) {
            checkBox.setText(mParams.checkBoxText);
            checkBox.setChecked(mParams.checked);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        this.checkBox = checkBox;
        if (mParams.customView != null) {
            // The creator is called on every build, including each configuration change, so it
            // should return a new View each time rather than one that is already attached to an
            // earlier container.
            View customView = mParams.customView.createView(this);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
            int rightMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
            // The side padding uses the fold message dimension in both modes; only the container's
            // top padding below depends on the multi-display check.
            customView.setPadding(leftMargin, customView.getPaddingTop(), rightMargin, customView.getPaddingBottom());
            ViewGroup.LayoutParams layoutParams = customView.getLayoutParams();
            if (layoutParams == null) {
                // A default of full width and wrap content is used when the custom view has no
                // layout params of its own.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            ViewGroup customContainer = dialogView.findViewById(R.id.custom);
            if (MiuiSplitScreenUtils.isMultiDisplay() && !MiuiSplitScreenUtils.isSmallScreenLayout()) {
                int messagePaddingTop = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_top);
                customContainer.setPadding(customContainer.getPaddingLeft(), messagePaddingTop, customContainer.getPaddingRight(), customContainer.getPaddingBottom());
            }
            customContainer.addView(customView, layoutParams);
        } else {
            dialogView.findViewById(R.id.custom).setVisibility(View.GONE);
        }

        Button positiveButton = dialogView.findViewById(R.id.confirm);
        Button negativeButton = dialogView.findViewById(R.id.cancel);
        if (MiuiSplitScreenUtils.isMultiDisplay() && !MiuiSplitScreenUtils.isSmallScreenLayout()) {
            // The horizontal layout pads the whole button row, while the vertical layout sets
            // margins on each button, which assumes that both buttons sit directly in a
            // LinearLayout.
            if (!VERTICAL.equals(mParams.orientation)) {
                ViewGroup buttonViews = dialogView.findViewById(R.id.buttons);
                int fold_buttons_padding_top = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_buttons_padding_top);
                int fold_buttons_padding_bottom = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_buttons_padding_bottom);
                int padding_left_right = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_buttons_padding_left_right);
                buttonViews.setPadding(padding_left_right, fold_buttons_padding_top, padding_left_right, fold_buttons_padding_bottom);
            } else {
                int leftMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
                int rightMargin = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);

                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                mLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                positiveButton.setLayoutParams(mLayoutParams);

                int margin_top = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_vertical_button_margin_top);
                // The bottom margin of the lower button reuses the left and right padding
                // dimension.
                int fold_buttons_padding_bottom = getResources().getDimensionPixelSize(R.dimen.miuisupport_dialog_fold_message_padding_left_right);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                layoutParams.setMargins(leftMargin, margin_top, rightMargin, fold_buttons_padding_bottom);
                negativeButton.setLayoutParams(layoutParams);
            }

        }
        // A button is shown when it has non-empty text or a non-zero resource; when both are set,
        // the text is used and the resource is ignored.
        boolean showPositiveButton = !TextUtils.isEmpty(mParams.positiveText) || mParams.positiveTextRes != 0;
        if (showPositiveButton) {
            positiveButton.setText(TextUtils.isEmpty(mParams.positiveText) ? getString(mParams.positiveTextRes) : mParams.positiveText);
            // The caller's listener runs before any dismissal, so it can still read state such as
            // isCheckBoxChecked; with dismissOnButtonClick false the dialog stays open after the
            // click.
            positiveButton.setOnClickListener(v -> {
                if (mParams.positiveListener != null) {
                    mParams.positiveListener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (mParams.dismissOnButtonClick) {
                    dismissAllowingStateLoss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        this.positiveButton = positiveButton;
        boolean showNegativeButton = !TextUtils.isEmpty(mParams.negativeText) || mParams.negativeTextRes != 0;
        if (showNegativeButton) {
            negativeButton.setText(TextUtils.isEmpty(mParams.negativeText) ? getString(mParams.negativeTextRes) : mParams.negativeText);
            negativeButton.setOnClickListener(v -> {
                if (mParams.negativeListener != null) {
                    mParams.negativeListener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (mParams.dismissOnButtonClick) {
                    dismissAllowingStateLoss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
        this.negativeButton = negativeButton;
        // With exactly one button, that button gets the single-button background and the positive
        // text color, and the other button is hidden.
        if (showPositiveButton && !showNegativeButton) {
            positiveButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_alert_dialog_single_light);
            positiveButton.setTextColor(getResources().getColor(R.color.miuisupport_btn_bg_alert_dialog_positive_color));
            negativeButton.setVisibility(View.GONE);
        } else if (!showPositiveButton && showNegativeButton) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setBackgroundResource(R.drawable.miuisupport_btn_bg_alert_dialog_single_light);
            negativeButton.setTextColor(getResources().getColor(R.color.miuisupport_btn_bg_alert_dialog_positive_color));
        } else if (!showPositiveButton && !showNegativeButton) {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            MifiLog.e("no positive button, no negative button, check invocation");
        }
        return dialogView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View view = getView();
        // getView is non-null only after onCreateView has run, so no rebuild is attempted before
        // the first build.
        if (view != null) {
            ViewGroup vg = (ViewGroup) getDialog().getWindow().findViewById(android.R.id.content);
            // The old dialog view is removed before the new one is added, so the window content
            // only ever holds one dialog view.
            vg.removeAllViews();
            vg.addView(createView(getLayoutInflater()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mParams == null) {
            // unexpected re-init:
            // the dialog is not recreated,
            // so let it finish itself
            mParams = new AlertParams();
            // The dismissal is posted to the current thread's looper rather than run now, so it
            // happens after view creation finishes; until then the dialog shows default content
            // built from empty params.
            new Handler().post(() -> {
                dismissAllowingStateLoss();
            });
        }
        return createView(inflater);
    }

    @Override
    public void cancel() {
        // don't cancel this
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The null check covers dismissal before mParams has been set; the caller's listener runs
        // before the fragment's own dismissal handling.
        if (mParams != null && mParams.dismissListener != null) {
            mParams.dismissListener.onDismiss(AlertDialog.this);
        }
        super.onDismiss(dialog);
    }

    public boolean isCheckBoxChecked() {
        // Returns false until the view has been built; after a rebuild it reports the state of the
        // newest check box.
        return checkBox != null && checkBox.isChecked();
    }

    public AlertDialog setMessageFormatter(MessageTextBinder formatter) {
        this.messageFormatter = formatter;
        return this;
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

    /**
     * Each setter writes one or two fields of a single AlertParams object and returns the builder
     * for chaining; when a setter is called twice, the last value wins.
     */
    public static class Builder {
        AlertParams mParams;

        public Builder(Context context) {
            mParams = new AlertParams();
            // Only the application context is kept, and it is used only to resolve message
            // resources right away.
            mParams.context = context.getApplicationContext();
        }

        public Builder setCancelable(boolean cancelable) {
            mParams.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mParams.title = title;
            return this;
        }

        /**
         * The resource is stored and only resolved when the view is built, where it takes priority
         * over any title text.
         */
        public Builder setTitle(int titleRes) {
            mParams.titleRes = titleRes;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mParams.message = message;
            return this;
        }

        /**
         * Unlike the title, the message resource is resolved to a string at once, so it is stored
         * as plain message text.
         */
        public Builder setMessage(int messageRes) {
            return setMessage(mParams.context.getString(messageRes));
        }

        /**
         * Text and resource are kept in separate fields, so text set by the CharSequence overload
         * still wins over this resource; each overload replaces the listener.
         */
        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            mParams.negativeTextRes = textRes;
            mParams.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            mParams.positiveTextRes = textRes;
            mParams.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mParams.negativeText = text;
            mParams.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mParams.positiveText = text;
            mParams.positiveListener = listener;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            return setTitle(titleRes);
        }

        public Builder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        /**
         * Behaves exactly like setCancelable.
         */
        public Builder setCancelable3(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /**
         * The checked value has an effect only when text is non-empty, because createView hides
         * the check box otherwise.
         */
        public Builder setCheckBox(boolean checked, CharSequence text) {
            mParams.checked = checked;
            mParams.checkBoxText = text;
            return this;
        }

        public Builder setDismissOnButtonClick(boolean dismissOnButtonClick) {
            mParams.dismissOnButtonClick = dismissOnButtonClick;
            return this;
        }

        public Builder setCustomView(CustomViewCreator customView) {
            mParams.customView = customView;
            return this;
        }

        public Builder setOrientation(String orientation) {
            mParams.orientation = orientation;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            mParams.showListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mParams.dismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mParams.keyListener = listener;
            return this;
        }

        /**
         * Takes an android.view.Gravity value; BOTTOM also removes the side margins, and the value
         * is not used in the multi-display layout.
         */
        public Builder setGravity(int gravity) {
            mParams.gravity = gravity;
            return this;
        }

        /**
         * The dialog gets this builder's AlertParams object itself, so setters called on the
         * builder after create also change that dialog, and further create calls return dialogs
         * that share it.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog();
            dialog.mParams = mParams;
            return dialog;
        }
    }

    /**
     * Holds every option read by createView; fields left unset mean defaults: null text hides that
     * part, 0 means no resource, and a null orientation gives the horizontal layout.
     */
    private static class AlertParams {
        private Context context;
        private CharSequence title;
        private int titleRes;
        private CharSequence message;
        private CharSequence positiveText;
        private int positiveTextRes;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private int negativeTextRes;
        private DialogInterface.OnClickListener negativeListener;
        private boolean checked;
        private CharSequence checkBoxText;
        private CustomViewCreator customView;
        private String orientation;
        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * By default a dialog can be cancelled, dismisses itself after a button click and is
         * centered.
         */
        private boolean cancelable = true;
        private boolean dismissOnButtonClick = true;
        private int gravity = Gravity.CENTER;
    }

    /**
     * Receives the dialog so that the created view can reach it, for example to dismiss it or read
     * the check box.
     */
    public interface CustomViewCreator {
        View createView(AlertDialog dialog);
    }

    /**
     * When set, it replaces the plain setText call for the message, so the implementation is
     * responsible for putting text on the view.
     */
    public interface MessageTextBinder {
        void bindText(TextView textView, CharSequence charSequence);
    }

    // Body of the error log call that AlertDialogMethodInvoker runs.
    static final void logError(AlertDialog dialog, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Only the message and options are passed to the error logger.
        com.xiaomi.jr.common.utils.MifiLog.e(message, options);
    }
}
