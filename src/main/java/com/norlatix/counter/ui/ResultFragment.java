/*
 * Shows the outcome of a payment step and can then offer to switch on fingerprint or password-free
 * payment. handleArguments reads the status, texts, amounts and promotions from the fragment
 * arguments, plus a "preSwitch" flag from session storage keyed by the process id.
 * doActivityCreated then fills the views through refreshContent and offers the guide through
 * showGuideDialog. Confirming the guide stores "entrance" and "preSwitch" for the process, then
 * launches a verify or bind fragment. That fragment's result returns through doFragmentResult,
 * which may call startPwdFreePayment. doDestroy resets both session keys.
 */
package com.norlatix.counter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.checkout.PaymentInfo;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.counter.model.PromotionInfo;
import com.norlatix.counter.response.CounterApi;
import com.norlatix.fingerprint.common.FingerprintUtils;
import com.norlatix.fingerprint.ui.BindFingerprintFragment;
import com.norlatix.fingerprint.ui.VerifyFingerPrintFragment;
import com.norlatix.wallet.component.JRDigitalView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ResultFragment extends BasePaymentProcessFragment {
    private static final String TAG = "counter_result";

    /**
     * Request codes passed to startFragmentForResult from the guide dialog's confirm handler and
     * matched again in doFragmentResult.
     */
    public static final int REQUEST_VERIFY_FINGERPRINT = 1001;
    public static final int REQUEST_PWD_FREE_VERIFY = 1002;
    public static final int REQUEST_BIND_FINGERPRINT = 1003;

    private int status;
    private String summary;
    private String subSummary;

    private String actualAmount;
    private String guidePayType;
    private String protocolTitle;
    private String protocolUrl;
    private PayDisplayInfo amountDetail;
    /**
     * Read once from session storage in handleArguments. Storing true later on confirm does not
     * change this field, so it keeps the value seen when the page was created.
     */
    private boolean preSwitch;

    private JRDigitalView amountView;
    private ImageView iconView;
    private TextView statusSummaryView;
    private TextView subSummaryView;

    private View detailsGroup;
    private TextView originAmountTitleView;
    private TextView originAmountValueView;
    private View discountGroup;
    private TextView discountTitleView;
    private TextView discountValueView;
    private View extraGroup;
    private TextView extraTitleView;
    private TextView extraValueView;

    private ImageView bannerView;
    private Button actionButton;

    /**
     * Both promotions are optional serializable arguments. Only the banner promotion affects the
     * views; updateButton reads the button one just for its log line.
     */
    private PromotionInfo.Promotion bannerPromotion;
    private PromotionInfo.Promotion buttonPromotion;

    /**
     * Built only while null, so as long as it is kept, info built by a later showGuideDialog call
     * is not applied to it. onConfirmClicked clears it.
     */
    private ResultPageGuideDialog guideDialog;

    /**
     * Hides the banner when there is no promotion or its image is empty. Otherwise it loads the
     * image with the dimension-based corner radius, and a click opens the promotion's entry data
     * with no extras and request code -1.
     */
    private void updateBanner() {
        if (bannerPromotion == null || TextUtils.isEmpty(bannerPromotion.mImage)) {
            bannerView.setVisibility(View.GONE);
            return;
        }
        bannerView.setVisibility(View.VISIBLE);
        ImageLoader.with(getActivity())
                .load(bannerPromotion.mImage)
                .transform(new ImageLoader.RoundedCorners(
                        getResources().getDimensionPixelOffset(R.dimen.counter_result_banner_corner))
                )
                .into(bannerView);
        bannerView.setOnClickListener((view) -> {
            WalletLogger.debug(TAG, "click banner");
            EntryManager.getInstance().enterEntry(this, bannerPromotion.mEntryData,
                    null,
                    -1);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * The label is always the fixed finish string, and a click only closes the page.
     */
    private void updateButton() {
        WalletLogger.debug(TAG, "update button, has promotion: " + (buttonPromotion != null));
        actionButton.setText(R.string.norlatix_button_finish);
        actionButton.setOnClickListener((view) -> {
            ResultFragment.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * A null amountDetail hides the whole detail group. The coupon row and the extra-discount row
     * are each shown only when PayDisplayInfo reports that info, so an order without discounts
     * shows just the original amount row.
     */
    private void updateOrderDetail() {
        WalletLogger.debug(TAG, "update order detail");
        if (amountDetail == null) {
            detailsGroup.setVisibility(View.GONE);
            return;
        }
        detailsGroup.setVisibility(View.VISIBLE);
        originAmountTitleView.setText(amountDetail.getOrderTitle());
        originAmountValueView.setText(amountDetail.getOrderValue());

        if (amountDetail.hasCouponInfo()) {
            WalletLogger.debug(TAG, "has coupon");
            discountGroup.setVisibility(View.VISIBLE);
            discountTitleView.setText(amountDetail.getCouponTitle());
            discountValueView.setText(amountDetail.getCouponValue());
        } else {
            discountGroup.setVisibility(View.GONE);
        }

        if (amountDetail.hasExtraInfo()) {
            WalletLogger.debug(TAG, "has extra discount");
            extraGroup.setVisibility(View.VISIBLE);
            extraTitleView.setText(amountDetail.getExtraTitle());
            extraValueView.setText(amountDetail.getExtraValue());
        } else {
            extraGroup.setVisibility(View.GONE);
        }
    }

    // status: 1 success, 2 failed, 3 waiting
    private void updateStatusIcon() {
        WalletLogger.debug(TAG, "result status: " + status);
        if (status == 1) {
            iconView.setImageResource(R.drawable.norlatix_counter_result_success);
        } else if (status == 2) {
            iconView.setImageResource(R.drawable.norlatix_result_icon_failed);
        } else if (status == 3) {
            iconView.setImageResource(R.drawable.norlatix_counter_result_waiting);
        }
    }

    /**
     * Fills every view from the argument fields, then acts on the preSwitch flag. Status 3, or a
     * false flag, ends after the views are filled.
     */
    private void refreshContent() {
        updateStatusIcon();

        statusSummaryView.setText(summary);

        // The amount view appears only for a non-empty amount string; null and "" both hide it.
        if (!TextUtils.isEmpty(actualAmount)) {
            amountView.setVisibility(View.VISIBLE);
            amountView.setDigit(actualAmount);
        } else {
            amountView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(subSummary)) {
            subSummaryView.setVisibility(View.GONE);
        } else {
            subSummaryView.setVisibility(View.VISIBLE);
            subSummaryView.setText(subSummary);
        }

        updateOrderDetail();

        updateBanner();

        updateButton();

        // With preSwitch set, a successful result goes straight to opening password-free payment,
        // with no dialog step.
        if (status == 1) {
            if (preSwitch) {
                startPwdFreePayment();
            }
        } else if (status == 2) {
            if (preSwitch) {
                // A failed result reads the PayGuide stored under "guideOpen" for this process. If
                // none is stored, no toast is shown.
                PayGuide payGuide =
                        (PayGuide) getSession().getStorage().getObject(getProcessId(), "guideOpen");
                if (payGuide == null) {
                    return;
                }
                // isPwdFree picks which failure message appears: password-free when true,
                // fingerprint otherwise.
                showToast(payGuide.isPwdFree()
                        ? getResources().getString(R.string.norlatix_counter_open_freepwd_failed)
                        : getResources().getString(R.string.norlatix_counter_open_finger_failed));
            }
        }
    }

    /**
     * Shows a progress dialog and sends the process id and stored entrance (empty when unset) to
     * CounterApi.openPwdFreePayment through RxUtils. Both callbacks dismiss the progress dialog
     * and show a toast.
     */
    private void startPwdFreePayment() {
        WalletLogger.debug(TAG, "start do pwdFreePayment");
        showProgressDialog(R.string.norlatix_handle_loading);

        String entrance = getSession().getStorage().getStringOr(getProcessId(), "entrance", "");

        RxUtils.executeCall(ServiceCache.getInstance(CounterApi.class)
                .openPwdFreePayment(getProcessId(), entrance), new ApiCallback<NorlatixResponse>(getContext()) {
            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable t) {
                super.handleError(errorCode, errorDesc, t);
                WalletLogger.debug(TAG, "pwdFreePayment failed common error, errorCode: "
                        + errorCode + ", errorDesc: " + errorDesc);
                dismissProgressDialog();
                showToast(getResources().getString(R.string.norlatix_counter_open_freepwd_failed));
                // The page closes by itself only when preSwitch was false at creation. With the
                // flag set, the page stays open after the toast.
                if (!preSwitch) {
                    finish();
                }
            }

            @Override
            protected void handleSuccess(NorlatixResponse response) {
                super.handleSuccess(response);
                WalletLogger.debug(TAG, "pwdFreePayment success");
                dismissProgressDialog();
                showToast(getResources().getString(R.string.norlatix_counter_open_freepwd_sucess));
                if (!preSwitch) {
                    // RESULT_OK is set only on success, so a failed call closes the page without
                    // that result.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Builds the dialog content for the guide type given in the arguments. Any other type, or
     * fingerprint on a device where FingerprintUtils reports no fingerprint available, returns
     * without a dialog or exposure tracking.
     */
    private void showGuideDialog() {
        PaymentInfo info = null;
        if ("FINGER_PRINT".equals(guidePayType)
                && FingerprintUtils.isFingerprintAvailable(getContext())) {
            // The payTypeId field carries the dialog title, value the protocol title and position
            // a drawable id. The dialog shows that image only when position is non-zero, so the
            // password-free branch shows none.
            info = new PaymentInfo.Builder()
                    .setPayTypeId(getString(R.string.norlatix_counter_fp_guide_dialog_title))
                    .setSummary(getString(R.string.norlatix_counter_fp_guide_dialog_massage))
                    .setDescription(getString(R.string.norlatix_counter_open_fingerprint))
                    .setValue(protocolTitle)
                    .setUrl(protocolUrl)
                    .setPosition(R.drawable.norlatix_counter_fp_guide_img)
                    .build();

        } else if ("PWD_FREE".equals(guidePayType)) {
            // The password-free message goes into title rather than summary. The dialog shows
            // title as its message line and summary as its subtitle.
            info = new PaymentInfo.Builder()
                    .setPayTypeId(getString(R.string.norlatix_counter_pwdfree_guide_dialog_title))
                    .setTitle(getString(R.string.norlatix_counter_pwdfree_guide_dialog_massage))
                    .setDescription(getString(R.string.norlatix_counter_open_freepwd))
                    .setValue(protocolTitle)
                    .setUrl(protocolUrl)
                    .build();
        } else {
            return;
        }

        if (guideDialog == null) {
            guideDialog = new ResultPageGuideDialog(info);
        }

        // The listener is set on every call, so even a reused dialog reports to handlers that read
        // the current guidePayType.
        guideDialog.setListener(new ResultPageGuideDialog.Listener() {
            @Override
            public void onConfirmClicked() {
                guideDialog = null;
                WalletLogger.debug(TAG, "click button guideDialog");
                Bundle fragmentArgs = new Bundle();
                fragmentArgs.putString("processId", getProcessId());
                // Both session values are stored before the child fragment starts. A result page
                // created later in the same process sees preSwitch as true until doDestroy clears
                // it.
                getSession().getStorage()
                        .put(getProcessId(), "entrance", "PAY_RESULT_PAGE");
                getSession().getStorage().put(getProcessId(), "preSwitch", true);
                if ("FINGER_PRINT".equals(guidePayType)) {
                    // When passwordless use can be enabled for this session, the user verifies an
                    // existing fingerprint. Otherwise they go through binding, and each path uses
                    // its own request code.
                    boolean canEnable = FingerprintUtils.canEnablePasswordless(getActivity(), getSession().getSessionId());
                    fragmentArgs.putString("miref",
                            "\u652f\u4ed8\u7ed3\u679c\u9875_\u6307\u7eb9_\u6307\u7eb9\u9a8c\u8bc1");
                    if (canEnable) {
                        startFragmentForResult(VerifyFingerPrintFragment.class, fragmentArgs,
                                ResultFragment.REQUEST_VERIFY_FINGERPRINT, null, TranslucentActivity.class);
                    } else {
                        startFragmentForResult(BindFingerprintFragment.class, fragmentArgs,
                                ResultFragment.REQUEST_BIND_FINGERPRINT, null, TranslucentActivity.class);
                    }
                } else if ("PWD_FREE".equals(guidePayType)) {
                    fragmentArgs.putString("miref",
                            "\u652f\u4ed8\u7ed3\u679c\u9875_\u514d\u5bc6_\u6307\u7eb9\u9a8c\u8bc1");
                    // Password-free also goes through fingerprint verification, but its result
                    // code makes doFragmentResult call startPwdFreePayment instead of setting the
                    // fingerprint flag.
                    startFragmentForResult(VerifyFingerPrintFragment.class, fragmentArgs,
                            ResultFragment.REQUEST_PWD_FREE_VERIFY, null, TranslucentActivity.class);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling the guide closes the result page as well as the dialog, and records a
                // close event for the matching guide type.
                ResultFragment.this.finish();
                if ("FINGER_PRINT".equals(guidePayType)) {
                    EventTracker.trackAppExpose("\u652f\u4ed8\u7ed3\u679c\u9875_\u6307\u7eb9_\u5f15\u5bfc\u5f39\u7a97",
                            "resultpage_pay_finger_popup",
                            "\u5173\u95ed\u6309\u94ae", "1");
                } else if ("PWD_FREE".equals(guidePayType)) {
                    EventTracker.trackAppExpose("\u652f\u4ed8\u7ed3\u679c\u9875_\u514d\u5bc6_\u5f15\u5bfc\u5f39\u7a97",
                            "resultpage_pay_freepassword_popup",
                            "\u5173\u95ed\u6309\u94ae", "1");
                }
            }
        });
        // An exposure event is recorded only after show, and only for the two known guide types.
        guideDialog.show(getChildFragmentManager(), "guideDialog");
        WalletLogger.debug(TAG, "show guideDialog dialog");
        if ("FINGER_PRINT".equals(guidePayType)) {
            EventTracker.trackAppExpose("\u652f\u4ed8\u7ed3\u679c\u9875_\u6307\u7eb9_\u5f15\u5bfc\u5f39\u7a97",
                    "resultpage_pay_finger_popup",
                    "\u5f39\u7a97", "1");
        } else if ("PWD_FREE".equals(guidePayType)) {
            EventTracker.trackAppExpose("\u652f\u4ed8\u7ed3\u679c\u9875_\u514d\u5bc6_\u5f15\u5bfc\u5f39\u7a97",
                    "resultpage_pay_freepassword_popup",
                    "\u5f39\u7a97", "1");
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_counter_title);
        // The views must be filled before the guide dialog is shown over the page.
        refreshContent();

        showGuideDialog();
    }

    @Override
    public void doDestroy() {
        // Both keys are reset before super runs, so the next result page in this process starts
        // with no pre-switch state and an empty entrance.
        getSession().getStorage().put(getProcessId(), "preSwitch", false);
        getSession().getStorage().put(getProcessId(), "entrance", "");
        super.doDestroy();
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "handle fragment result, requestCode: " + requestCode +
                "resultCode: " + resultCode);
        // Only password-free verification goes on to a network
        // call; the fingerprint results toast and close straight away.
        if (requestCode == REQUEST_PWD_FREE_VERIFY) {
            if (resultCode == RESULT_OK) {
                startPwdFreePayment();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_VERIFY_FINGERPRINT) {
            if (resultCode == RESULT_OK) {
                // Only the verify path marks passwordless payment enabled for the session. Bind
                // success just shows the toast.
                FingerprintUtils.setPasswordlessPaymentEnabled(getActivity(), getSession().getSessionId(), true);
                showToast(getResources().getString(R.string.norlatix_counter_open_finger_sucess));
            } else {
                showToast(getResources().getString(R.string.norlatix_counter_open_finger_failed));
            }
            finish();
        } else if (requestCode == REQUEST_BIND_FINGERPRINT) {
            if (resultCode == RESULT_OK) {
                showToast(getResources().getString(R.string.norlatix_counter_open_finger_sucess));
            } else {
                showToast(getResources().getString(R.string.norlatix_counter_open_finger_failed));
            }
            finish();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup must happen here, because refreshContent and the update methods use
        // these fields without null checks.
        View view = inflater.inflate(R.layout.norlatix_counter_result, container, false);
        iconView = view.findViewById(R.id.icon);
        statusSummaryView = view.findViewById(R.id.status_summary);
        subSummaryView = view.findViewById(R.id.sub_summary);
        detailsGroup = view.findViewById(R.id.ll_details_group);
        originAmountTitleView = view.findViewById(R.id.origin_amount_title);
        originAmountValueView = view.findViewById(R.id.origin_amount_value);
        discountGroup = view.findViewById(R.id.discount_group);
        discountTitleView = view.findViewById(R.id.discount_title);
        discountValueView = view.findViewById(R.id.discount_value);
        extraGroup = view.findViewById(R.id.extra_group);
        extraTitleView = view.findViewById(R.id.extra_title);
        extraValueView = view.findViewById(R.id.extra_value);
        bannerView = view.findViewById(R.id.banner);
        actionButton = view.findViewById(R.id.button);
        amountView = view.findViewById(R.id.amount);
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // The page name matches the one in doResume, so start and end are recorded as a pair.
        TrackingUtils.recordPageEnd(getActivity(), "CounterResultFg");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "CounterResultFg");
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        // A missing status becomes -1 and is rejected like any other value outside 1 to 3. For
        // example, an argument bundle without "status" throws IllegalArgumentException here.
        status = arguments.getInt("status", -1);
        if (status != 1
                && status != 2
                && status != 3) {
            throw new IllegalArgumentException("status is wrong, " + status);
        }
        // The remaining string and serializable arguments may be absent and then stay null. The
        // update methods treat null as "hide".
        summary = arguments.getString("summary");
        subSummary = arguments.getString("subSummary");
        actualAmount = arguments.getString("actualAmount");
        guidePayType = arguments.getString("guidePayType");
        protocolTitle = arguments.getString("protocolTitle");
        protocolUrl = arguments.getString("protocolUrl");
        amountDetail = (PayDisplayInfo) arguments.getSerializable("amountDetail");
        bannerPromotion = (PromotionInfo.Promotion) arguments.getSerializable("bannerPromotion");
        buttonPromotion = (PromotionInfo.Promotion) arguments.getSerializable("buttonPromotion");

        preSwitch = getSession().getStorage().getBoolean(getProcessId(), "preSwitch", false);
    }
}
