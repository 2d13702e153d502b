/*
 * A non-cancelable DialogFragment asks the user to continue or leave. Its confirm and cancel
 * buttons each dismiss it and then report to an optional RetentionCallback. Content comes from the
 * RetainActivityInfo given to the constructor: an activity text and image when needRetain is set,
 * otherwise only the best coupon's short description if present, and neither when the info is
 * null. Because the info and listener live only in fields and are never saved, a recreated
 * instance dismisses itself at once. The lifecycle overrides forward page events to the Sensors
 * analytics tracker.
 */
package com.norlatix.counter.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.model.CouponDesc;
import com.norlatix.counter.model.RetainActivityInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class UserRetentionDialog extends DialogFragment {
    private static final String TAG = "UserRetentionDialog";

    /**
     * Sentinel meaning no override was set; the confirm button then shows the continue-pay text.
     */
    private static final int DEFAULT_CONFIRM_RES = -1;

    private RetainActivityInfo retentionInfo;

    private int confirmTextRes = DEFAULT_CONFIRM_RES;

    private RetentionCallback listener;

    public interface RetentionCallback {
        void onConfirmClicked();
        void onCancelClicked();
    }

    /**
     * Must be called before the dialog is created, since the label is read only in onCreateDialog.
     */
    public void setConfirmTextRes(int res) {
        confirmTextRes = res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the framework recreated this fragment without retentionInfo or
        // listener, so it closes rather than show empty content.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();

        NorlatixDialog.AlertDialogBuilder builder = new NorlatixDialog.AlertDialogBuilder(activity);
        View contentView = View.inflate(getActivity(), R.layout.norlatix_counter_user_retention_dialog,
                null);

        //设置Message
        TextView messageView = (TextView) contentView.findViewById(R.id.message);
        //设置对话框按钮
        final Button confirmBtn = (Button) contentView.findViewById(R.id.confirm);
        confirmBtn.setText(confirmTextRes == DEFAULT_CONFIRM_RES ?
                R.string.norlatix_counter_continue_pay : confirmTextRes);
        confirmBtn.setOnClickListener(confirmClickListener);

        final Button cancelBtn = (Button) contentView.findViewById(R.id.cancel);
        cancelBtn.setText(R.string.norlatix_counter_confirm_leave);
        cancelBtn.setOnClickListener(cancelClickListener);

        ImageView imageView = (ImageView) contentView.findViewById(R.id.retention_image);

        if (retentionInfo == null) {
            messageView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            // Activity case: both text and image are shown, and the image is loaded from
            // actImgUrl.
            if(retentionInfo.needRetain) {
                messageView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);

                //设置图和文字
                messageView.setText(retentionInfo.actDesc);
                ImageLoader.with(getActivity()).load(retentionInfo.actImgUrl, true).into(imageView);
            } else {
                CouponDesc couponDesc = retentionInfo.maxCouponInfo;
                // A missing coupon becomes an empty string, which hides the message; for example,
                // maxCouponInfo == null leaves only the two buttons visible.
                String couponDescStr = couponDesc != null ? couponDesc.couponShortDesc : "";
                if (!TextUtils.isEmpty(couponDescStr)) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(couponDescStr);
                } else {
                    messageView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.GONE);
            }
        }


        // Set on both the fragment and the builder, so only the two buttons close it.
        setCancelable(false);
        return builder.setView(contentView).setStyle(2).setCancelable(false).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * No-arg constructor used on recreation; retentionInfo stays null here, which would hide text
     * and image.
     */
    public UserRetentionDialog() {
        super();
    }

    public void setListener(RetentionCallback listener) {
        this.listener = listener;
    }

    public UserRetentionDialog(RetainActivityInfo info) {
        this.retentionInfo = info;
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
     * Dismisses before calling back, so the callback runs with this dialog already closing; a
     * missing listener is simply skipped.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            WalletLogger.debug(TAG, "ConfirmOnClickListener  onClick");
            dismiss();
            if(listener != null) {
                listener.onConfirmClicked();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Mirrors the confirm path, but reports onCancelClicked.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            WalletLogger.debug(TAG, "CancelOnClickListener  onClick");
            dismiss();
            if(listener != null) {
                listener.onCancelClicked();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };
}
