/*
 * Builds and shows a bottom-anchored prompt dialog for the eID flow from a map of strings. Callers
 * must call createDialog() first, then setParams(), which inflates one of two layouts by keyType,
 * sizes it and has setType() bind the views, and finally show(). Button taps are passed to the
 * DialogCallback instead of closing the dialog; only the protocol link closes it itself. destory()
 * dismisses the dialog and clears the context, after which setParams() would fail because mContext
 * is null.
 */
package com.norlatix.eid.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.component.GroupButton;
import com.norlatix.common.util.AppUtils;
import com.norlatix.eid.R;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.presenter.DialogCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Map;

public class EidDialog {
    /**
     * keyType values read from the params map; any value other than TYPE_FINGER, including
     * TYPE_DEF or null, uses the standard layout, where TYPE_PROTORL adds the consent row and
     * TYPE_NO_CANCEL hides the cancel button.
     */
    public static final String TYPE_DEF = "1";
    public static final String TYPE_PROTORL = "3";
    public static final String TYPE_NO_CANCEL = "5";
    public static final String TYPE_FINGER = "6";

    /**
     * Null until createDialog(); setParams() and setType() dereference it without a check, while
     * cancel(), destory() and show() skip when it is null.
     */
    private Dialog mDialog;

    private Context mContext;
    private LinearLayout mCheckLL;
    private CheckBox mCheckBox;
    private TextView mTitle;
    private TextView mMessage;
    private GroupButton mCancel;
    private GroupButton mConfirm;
    private TextView mProtocol;
    private DialogCallback mCallbackListener;

    /**
     * Texts copied from the params map in setParams() before setType() applies them; a missing key
     * leaves null text.
     */
    private String mTitleStr;
    private String mMsgStr;
    private String mCancelStr;
    private String mConfirmStr;

    public EidDialog(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Binds views from the inflated layout for keyType and applies the stored texts. The finger
     * layout only has message, cancel and confirm, so the title and checkbox fields stay unset
     * there and confirm is hidden.
     */
    private void setType(final View view, String keyType, int gravity) {
        if (TYPE_FINGER.equals(keyType)) {
            mMessage = view.findViewById(R.id.message_ID);
            mCancel = view.findViewById(R.id.cancel_ID);
            mConfirm = view.findViewById(R.id.confirm_ID);

            mMessage.setText(mMsgStr);
            mCancel.setText(mCancelStr);
            mConfirm.setVisibility(View.GONE);
            // Overrides the caller's gravity, so finger dialogs are always centered;
            // Gravity.CENTER is 17, which passes the gravity > 0 test below.
            gravity = Gravity.CENTER;
        } else {
            mCheckLL = view.findViewById(R.id.ckeck_ll_ID);
            mCheckBox = view.findViewById(R.id.check_ID);
            mProtocol = view.findViewById(R.id.eid_protocol_ID);
            mTitle = view.findViewById(R.id.title_ID);
            mMessage = view.findViewById(R.id.message_ID);
            mCancel = view.findViewById(R.id.cancel_ID);
            mConfirm = view.findViewById(R.id.confirm_ID);

            if (TYPE_PROTORL.equals(keyType)) {
                mCheckLL.setVisibility(View.VISIBLE);
                // Confirm starts enabled only if the checkbox is already checked; the click
                // listener below keeps it in step afterwards.
                mConfirm.setEnabled(mCheckBox.isChecked());
            } else {
                mCheckLL.setVisibility(View.GONE);
            }
            if (TYPE_NO_CANCEL.equals(keyType)) {
                mCancel.setVisibility(View.GONE);
            }

            mTitle.setText(mTitleStr);
            mMessage.setText(mMsgStr);
            mCancel.setText(mCancelStr);
            mConfirm.setText(mConfirmStr);

            // onClick runs after the box has toggled, so isChecked() is the new state: checking
            // enables confirm, unchecking disables it.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    mConfirm.setEnabled(mCheckBox.isChecked());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            mProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Tapping the protocol link records the flag on the shared EidInstance, closes
                    // this dialog and reports it as a cancel, not a confirm.
                    EidInstance.getInstance(mContext).setProtocol(true);
                    cancel();
                    if (mCallbackListener != null) {
                        mCallbackListener.onCancel();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // Zero or a negative value leaves the window's default gravity; for example, passing
        // Gravity.BOTTOM (80) anchors the dialog at the bottom.
        if (gravity > 0) {
            mDialog.getWindow().setGravity(gravity);
        }
        mDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    public void cancel() {
        if (mDialog != null) {
            // Dialog.cancel() also fires any cancel listener set on the dialog, unlike the
            // dismiss() used in destory().
            mDialog.cancel();
        }
    }

    public void createDialog() {
        // Must run before setParams(), which calls setContentView on this dialog; calling it again
        // replaces the reference without closing the earlier dialog.
        mDialog = new Dialog(mContext, R.style.BottomDialog);
    }

    public void destory() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // With the context cleared, a later setParams() throws, so a new EidDialog is needed to
        // show again.
        mContext = null;
    }

    /**
     * Reads the string keys titleStr, msgStr, cancelStr, confirmStr and keyType; each value is
     * cast to String, so a non-string value throws ClassCastException. isCanel controls whether a
     * back press or an outside touch can close the dialog.
     */
    public void setParams(Map params, int gravity, boolean isCanel, DialogCallback callbackListener) {
        mCallbackListener = callbackListener;
        mTitleStr = (String) params.get("titleStr");
        String msg = (String) params.get("msgStr");
        // The fingerprint prompt text is kept as given even offline; any other message is swapped
        // for the network error text when no connection is found, so an offline confirm dialog
        // shows the network error instead of msgStr.
        if (TextUtils.equals(msg, mContext.getResources().getString(R.string.finger_verify_des))) {
            mMsgStr = msg;
        } else {
            mMsgStr = !AppUtils.isNetworkConnected(mContext) ? mContext.getResources()
                            .getString(R.string.norlatix_error_network) : msg;
        }
        mCancelStr = (String) params.get("cancelStr");
        mConfirmStr = (String) params.get("confirmStr");

        String keyType = (String) params.get("keyType");
        View view;
        if (TYPE_FINGER.equals(keyType)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.norlatix_dialog_circle_finger, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.norlatix_dialog_circle, null);
        }

        mDialog.setContentView(view);
        mDialog.setCancelable(isCanel);

        view.setBackgroundResource(R.drawable.shape_dialog_prompt);
        // 宽度为屏幕宽度减去 16dp，底部留出 8dp 边距
        ViewGroup.MarginLayoutParams dp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: a 1080 px wide screen at density 3 gives 1080 - 48 = 1032 px width and a 24 px
        // bottom margin. The cast needs the content view to carry margin-capable params after
        // setContentView.
        dp.width = mContext.getResources().getDisplayMetrics().widthPixels - AppUtils
                        .dpToPx(mContext, 16.0F);
        dp.bottomMargin = AppUtils.dpToPx(mContext, 8.0F);
        view.setLayoutParams(dp);
        // setType() must run before the listeners below because it assigns mCancel and mConfirm
        // for the chosen layout.
        setType(view, keyType, gravity);

        // The buttons only notify the callback; dismissing the dialog is left to the callback's
        // owner.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mCallbackListener != null) {
                    mCallbackListener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void show() {
        // Skips when already visible, so repeated calls do not show it twice.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
