/*
 * A dialog fragment that shows the guide text from a PaymentInfo and reports closing to a
 * Listener. ResultFragment constructs it with the info, calls setListener and then show. show also
 * starts a 120-second timer that dismisses the dialog, and onStop cancels that timer.
 * onCreateDialog maps the info onto the views and builds an agreement line whose protocol title is
 * a clickable link to the agreement entry. When the title or url is empty, or the fragment is
 * being restored, the dialog dismisses itself.
 */
package com.norlatix.counter.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.ObjectUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.PaymentInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import view.util.ViewInjector;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户引导弹框
 */

public class ResultPageGuideDialog extends DialogFragment {
    private static final String TAG = "UserRetentionDialog";

    /**
     * Set only by the one-argument constructor, so it is null after the system recreates the
     * fragment through the no-argument one.
     */
    private PaymentInfo guideInfo;

    /**
     * May be null. The cancel handler checks it before calling onCancel.
     */
    Listener listener;

    private Subscription timeoutSubscription;

    public interface Listener {
        void onCancel();

        void onConfirmClicked();
    }

    // dismisses the dialog automatically after 120 seconds
    private void scheduleAutoDismiss() {
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }

        timeoutSubscription = Observable.timer(120L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost guideInfo, so it dismisses at once.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (guideInfo == null) {
            dismiss();
            return null;
        }
        FragmentActivity activity = getActivity();
        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(activity);
        View view = View.inflate(getActivity(), R.layout.norlatix_counter_result_guide_dialog, null);
        TextView titleView = view.findViewById(R.id.title);
        // Each text view is filled only when its field is non-empty. The subtitle and message
        // lines are hidden when empty, while the title keeps its layout text.
        if (ObjectUtils.isNotEmpty(guideInfo.payTypeId)) {
            titleView.setText(guideInfo.payTypeId);
        }
        TextView subTitle = view.findViewById(R.id.sub_title);
        if (ObjectUtils.isNotEmpty(guideInfo.summary)) {
            subTitle.setText(guideInfo.summary);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        TextView msgView = view.findViewById(R.id.message);
        if (ObjectUtils.isNotEmpty(guideInfo.title)) {
            msgView.setText(guideInfo.title);
            msgView.setVisibility(View.VISIBLE);
        } else {
            msgView.setVisibility(View.GONE);
        }
        ImageView fpImg = view.findViewById(R.id.fp_image);
        // position holds a drawable resource id, and 0 means no image.
        if (guideInfo.position != 0) {
            fpImg.setVisibility(View.VISIBLE);
            fpImg.setImageResource(guideInfo.position);
        } else {
            fpImg.setVisibility(View.GONE);
        }
        View cancelButton = view.findViewById(R.id.dialog_close_bt);
        ViewInjector.inject(cancelButton);
        cancelButton.setOnClickListener(cancelClickListener);

        // The agreement line needs both the protocol title and its url. Without them the dialog
        // logs an error and dismisses.
        if (ObjectUtils.isNotEmpty(guideInfo.value) && ObjectUtils.isNotEmpty(guideInfo.url)) {
            TextView fpGuideText = view.findViewById(R.id.fp_guide_text);
            if (ObjectUtils.isNotEmpty(guideInfo.description)) {
                fpGuideText.setText(guideInfo.description);
                // The size comes from a theme attribute as a pixel value, so it is applied in
                // pixel units.
                fpGuideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewInjector.getDimension(activity, R.attr.font_16));
            }

            TextView fpAgreementText = view.findViewById(R.id.fp_agreement_text);
            String agreementText = getResources().getString(R.string.norlatix_counter_fp_agreement_text,
                    guideInfo.value);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(agreementText);
            // The span covers the first occurrence of the title inside the formatted string. For a
            // title of 8 characters found at index 5, indexes 5 to 13 become clickable.
            int startIndex = agreementText.indexOf(guideInfo.value);
            int endIndex = startIndex + guideInfo.value.length();
            stringBuilder.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", guideInfo.value);
                    bundle.putString("url", guideInfo.url);
                    // Opens the agreement entry with the title and url in a bundle, using request
                    // code 110 against this dialog.
                    EntryManager.getInstance().enterEntry("norlatix.agreement",
                            ResultPageGuideDialog.this,
                            guideInfo.url,
                            bundle, 110);
                    WalletLogger.debug(TAG, "click agreement detail");
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the color is set and super is not called, so the link skips the default
                    // styling ClickableSpan would apply.
                    ds.setColor(getResources().getColor(R.color.norlatix_agreement_box));
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the TextView would not pass touches to the
            // ClickableSpan.
            fpAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
            fpAgreementText.setText(stringBuilder);
            Switch fpGuideSwitch = view.findViewById(R.id.fp_guide_switch);
            fpGuideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                WalletLogger.debug(TAG, "ConfirmOnClickListener  onClick");
                // Any change to the switch, on or off, schedules DialogDismissAction 100 ms later
                // on the main thread. This timer is not stored in timeoutSubscription.
                Observable.timer(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DialogDismissAction(this));
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            });
        } else {
            dismiss();
            WalletLogger.error(TAG, "agreementText  is null");
        }
        return builder
                .setView(view)
                .setStyle(STYLE_NO_FRAME)
                .setCancelable(false)
                .create();
    }

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public ResultPageGuideDialog() {
    }

    public ResultPageGuideDialog(PaymentInfo paymentInfo) {
        this.guideInfo = paymentInfo;
    }

    /**
     * Closes the dialog first, then tells the listener. ResultFragment's onCancel also closes the
     * result page.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            WalletLogger.debug(TAG, "CancelOnClickListener  onClick");
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels the auto-dismiss timer, so it cannot fire against a stopped fragment.
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed()) {
            timeoutSubscription.unsubscribe();
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        // The timer starts only through this method, so a dialog shown any other way is not
        // dismissed automatically.
        scheduleAutoDismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This override and the lifecycle overrides below only forward to the Sensors Data fragment
     * tracking helper after calling super.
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
