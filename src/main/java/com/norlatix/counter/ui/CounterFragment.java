/*
 * Runs the checkout page of a payment flow and acts as the view for a CounterPresenter.
 * doInflateView binds every view field, so it must run before doActivityCreated and before any
 * show* or set* call from the presenter, all of which use those fields. doActivityCreated wires
 * the title bar and a FingerPayMethodModel: its verify-state LiveData drives the fingerprint
 * dialog built in showBottomSheet, and its pay-pass LiveData hands the token, finger set and bind
 * id to presenter().onPayConfirm. Two flags are shared across the methods. progressing, set by
 * handleProgress, makes click handlers and doPause return early. hasNavigated is set by the start*
 * overrides and cleared by result callbacks, and doPause uses it to decide whether leaving the
 * page means the payment was abandoned.
 */
package com.norlatix.counter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.pub.StepFragment;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.ContainerHost;
import com.norlatix.common.base.FragmentHost;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.NorlatixDialog.AlertDialogBuilder;
import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterResults;
import com.norlatix.counter.checkout.FragmentAction;
import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.component.pub.AgreementCheckBox;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.RetainActivityInfo;
import com.norlatix.counter.presenter.CounterContract;
import com.norlatix.counter.presenter.CounterPresenter;
import com.norlatix.counter.viewmodel.ViewModelFactory;
import com.norlatix.counter.viewmodel.order.CounterPageState;
import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.callback.FingerprintVerifyCallback;
import com.norlatix.fingerprint.component.FingerprintVerifyLayout;
import com.norlatix.fingerprint.viewmodle.FingerPayMethodModel;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.norlatix.wallet.component.JRDigitalView;
import com.norlatix.wallet.component.LeftDrawableProgressButton;
import com.norlatix.wallet.ui.BottomSheetActivity;
import com.norlatix.wallet.ui.pub.CouponCombinationFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.base.settings.SettingsUtils;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;

import java.util.List;

import braneto.view.NoticeView;
import braneto.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CounterContract.View, so the presenter pushes order, coupon, agreement and
 * fingerprint state in through the show* and set* methods. User actions go back out through
 * presenter(), which casts whatever onCreatePresenter returned.
 */
public class CounterFragment extends BasePaymentFragment implements CounterContract.View, AutoSaveMarkers {
    private static final String TAG = "counter_fragment";
    private TextView recommendButton;
    private TextView termTipsView;

    private AgreementCheckBox agreementCheckBox;

    /**
     * Stays null until showBottomSheet first builds the pay dialog; showFingerprint drops state
     * updates until then.
     */
    private FingerprintVerifyLayout fingerprintVerifyLayout;

    // 用户中断提示（挽留弹窗）
    private UserRetentionDialog userRetentionDialog;

    // 指纹验证弹窗
    private Dialog payDialog;

    /**
     * Created only in restoreState from the saved bundle; doDestroy resets it and drops the
     * reference.
     */
    private TermPayDialogController pendingProcess;

    // 检测支持的验证模式，并返回密码（指纹验证码或密码）给presenter层
    private FingerPayMethodModel fingerPayMethodModel;

    /**
     * Its visibility and enabled state follow the agreement checkbox through setLoading and
     * updatePayButtonState, and handleProgress swaps it between progress and text.
     */
    private LeftDrawableProgressButton payButton;

    /**
     * Holds the last isProgress passed to handleProgress, but only while the pay button is
     * visible. Every click handler here and doPause return early while it is true, so taps during
     * a running request do nothing.
     */
    private boolean progressing;

    /**
     * Becomes true once the user taps the positive button of the hint dialog; after that, showHint
     * ignores every further hint.
     */
    private boolean termDialogShown;

    /**
     * The whole inflated layout, kept so setPayEnabled can hide the entire page with GONE.
     */
    private View rootView;
    private TitleBar titleBar;

    private NoticeView noticeView;
    private JRDigitalView amountView;
    private TextView descriptionView;
    //支付方式title
    private TextView payTypeTitleView;
    private ImageView payTypeIconView;
    private TextView payTypeDescriptionView;
    private TextView subSummaryView;
    private ImageView payTypeArrowView;
    private ImageView cardSchemeIconView;
    private Layer payTypeClickArea;
    private TextView orderTitleView;
    private TextView orderValueView;
    private TextView couponTitleView;
    private TextView couponValueView;
    private ImageView couponArrowView;
    private Layer couponClickArea;
    private TextView extraTitleView;
    private TextView extraValueView;
    private Group discountOrderGroup;
    private Group couponGroup;
    private Group extraGroup;
    private View recommendContainer;
    private TextView recommendDescView;

    // 已经调起过，用于判断pause / resume 时是否用户操作导致
    // used to determine whether the operation is caused by
    // a user operation when pause / resume
    @AutoSave
    private boolean hasNavigated = false;

    /**
     * Shows the button and enables it only when the agreement box is checked. For example, an
     * unchecked box leaves the button visible but disabled.
     */
    private void updatePayButtonState() {
        payButton.setVisibility(View.VISIBLE);
        payButton.setEnabled(agreementCheckBox.isChecked());
    }

    /**
     * Only request code 106 switches to the return animator, pairing with the forward animator
     * that startFragmentForResult sets for the same code.
     */
    private void setAnimatorForRequest(int requestCode) {
        if (requestCode == 106) {
            setAnimatorFactory(new StepFragment.ReturnAnimatorFactory());
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The back arrow is hidden only when settings mode and isFingerprintAvailable are both
        // true; any other combination shows it.
        titleBar.setLeftImageVisible(!SettingsUtils.isSettingsMode(getActivity()) || !isFingerprintAvailable());
        titleBar.setTitle(R.string.norlatix_counter_title);
        titleBar.setOnLeftClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "action bar left clicked, isProgress: " + progressing);
                // A tap during a running request must not reach doBackPressed, which can cancel
                // the checkout and finish it.
                if (progressing) {
                    return;
                }
                doBackPressed();
            }
        });

        // The view lifecycle owner lets the observers below stop when the view is destroyed, not
        // when the fragment is.
        LifecycleOwner owner = getViewLifecycleOwner();
        // The model is scoped to this fragment and built by a factory given the current session.
        fingerPayMethodModel = new ViewModelProvider(this, new ViewModelFactory(getSession()))
                .get(FingerPayMethodModel.class);
        fingerPayMethodModel.getVerifyViewData().observe(owner, this::showFingerprint);
        // The dialog is dismissed first so it does not stay over the next step. Dismissing it also
        // stops the model's listening through the dismiss listener set in showBottomSheet.
        fingerPayMethodModel.getPayPassData().observe(owner, (payResult) -> {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            presenter().onPayConfirm(payResult.getToken(), payResult.getFingerSet(), payResult.getBindId());
        });

        payButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                presenter().onBackPressed();
            }
        });
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        // hasNavigated is cleared before super handles the result, so a later pause is again
        // treated as the user leaving on their own.
        setAnimatorForRequest(requestCode);
        setNavigated(false);
        super.doActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when user click pressed button on action bar or device.
     */
    @Override
    public void doBackPressed() {
        // Finishes with a cancel result only when the presenter reports the page is not
        // switchable; otherwise this back press does nothing here.
        if (!presenter().isSwitchable()) {
            WalletLogger.debug(TAG, "pressed back, finish with cancel");
            cancelAndFinish();
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        WalletLogger.debug(TAG, "do destroy");
        // The model is released before the pending controller, and the controller is nulled so
        // nothing keeps it after destroy.
        fingerPayMethodModel.release();

        if (pendingProcess != null) {
            pendingProcess.reset();
            pendingProcess = null;
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        setAnimatorForRequest(requestCode);
        setNavigated(false);
        super.doFragmentResult(requestCode, resultCode, result);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        // Inflated with attachToRoot false; the returned view is stored as rootView below and
        // handed back to the host.
        View view = inflater.inflate(R.layout.norlatix_counter_main, container, false);

        titleBar = view.findViewById(R.id.title_bar);

        noticeView = view.findViewById(R.id.notice_view);
        amountView = view.findViewById(R.id.amount);
        descriptionView = view.findViewById(R.id.description);
        payTypeTitleView = view.findViewById(R.id.pay_type_title);
        payTypeIconView = view.findViewById(R.id.pay_type_icon);
        payTypeDescriptionView = view.findViewById(R.id.pay_type_description);
        cardSchemeIconView = view.findViewById(R.id.iv_card_scheme_icon);
        subSummaryView = view.findViewById(R.id.sub_summary);
        payTypeArrowView = view.findViewById(R.id.pay_type_arrow);

        payTypeClickArea = view.findViewById(R.id.payType_click_area);

        orderTitleView = view.findViewById(R.id.order_title);
        orderValueView = view.findViewById(R.id.order_value);

        extraTitleView = view.findViewById(R.id.extra_title);
        extraValueView = view.findViewById(R.id.extra_value);
        couponTitleView = view.findViewById(R.id.coupon_title);
        couponValueView = view.findViewById(R.id.coupon_value);
        couponArrowView = view.findViewById(R.id.coupon_arrow);

        couponClickArea = view.findViewById(R.id.coupon_click);

        couponGroup = view.findViewById(R.id.coupon_group);
        extraGroup = view.findViewById(R.id.extra_group);
        discountOrderGroup = view.findViewById(R.id.discount_order_group);

        recommendContainer = view.findViewById(R.id.recommend_container);
        recommendDescView = view.findViewById(R.id.recommend_desc);
        recommendButton = view.findViewById(R.id.recommend_button);

        agreementCheckBox = view.findViewById(R.id.agreement);
        payButton = view.findViewById(R.id.btn_next);

        termTipsView = view.findViewById(R.id.term_tips);

        rootView = view;
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        WalletLogger.debug(TAG, "on pause");
        // Page-end tracking is recorded before the early return, so it happens even while a
        // request is in progress.
        TrackingUtils.recordPageEnd(getActivity(), "counter");

        // A pause during a request leaves the flow untouched.
        if (progressing) {
            return;
        }

        // A pause not caused by this fragment's own startActivity or startFragment calls counts as
        // the user leaving. For example, pressing Home while idle tells the presenter the
        // fingerprint is invalid, and if no password is required it also cancels and finishes.
        if (!hasNavigated) {
            presenter().onFingerprintInvalid();

            if (!hasPendingNavigation()) {
                cancelAndFinish();
            }
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        WalletLogger.debug(TAG, "on resume, hasnavigated: " + hasNavigated + ", isProcessing: " + progressing);
        TrackingUtils.recordPageStart(getActivity(), "counter");
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The same bundle that carries processId is given to the controller, which is then shown
        // on this fragment for that process.
        String processId = savedInstanceState.getString("processId");
        pendingProcess = new TermPayDialogController(savedInstanceState);
        pendingProcess.show(this, processId);
    }

    /**
     * The cast holds because onCreatePresenter always returns a CounterPresenter.
     */
    public CounterPresenter presenter() {
        return (CounterPresenter) getPresenter();
    }

    @Override
    public void setLoading(boolean useFinger) {
        WalletLogger.debug(TAG, "update valid method, useFinger: " + useFinger);
        // Any open fingerprint dialog is closed first. A visible but unchecked agreement box
        // leaves the button disabled and returns before stopListen. Otherwise the button is
        // enabled, listening stops, and a visible, now necessarily checked, box re-applies the
        // same enabled state. useFinger is only logged.
        dismissPayDialog();
        if (agreementCheckBox.getVisibility() == View.VISIBLE && !agreementCheckBox.isChecked()) {
            updatePayButtonState();
            return;
        }

        payButton.setVisibility(View.VISIBLE);

        payButton.setEnabled(true);
        fingerPayMethodModel.stopListen();

        if (agreementCheckBox.getVisibility() == View.VISIBLE) {
            updatePayButtonState();
        }
    }

    @Override
    public void handleProgress(int progress, boolean isProgress) {
        // When the button is hidden, progressing keeps its previous value.
        if (payButton.getVisibility() == View.VISIBLE) {
            progressing = isProgress;
            if (isProgress) {
                payButton.showProgress();
            } else {
                payButton.showText();
            }
        }

        WalletLogger.debug(TAG, "progress loading: " + isProgress);
    }

    @Override
    public void setPayEnabled(boolean enabled) {
        // Disabling pay hides the whole page, not just the button.
        rootView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackEnabled(boolean enabled) {
        // Passing true does nothing. Passing false finishes with a cancel result unless the
        // presenter still requires a password.
        if (!enabled && !hasPendingNavigation()) {
            cancelAndFinish();
        }
    }

    @Override
    public void showBottomSheet() {
        // The dialog and its layout are built once and reused. Being non-cancelable, the dialog
        // closes only through code: a pass result, onClose, dismissPayDialog or
        // setNavigated(true). Each of those stops the model's listening through this dismiss
        // listener.
        if (payDialog == null) {
            payDialog = new AlertDialogBuilder(getActivity())
                    .setView(fingerprintVerifyLayout = (FingerprintVerifyLayout)
                            View.inflate(getActivity(), R.layout.norlatix_verify_fp_layout, null))
                    .setCancelable(false)
                    .create();
            payDialog.setOnDismissListener((dialog) -> fingerPayMethodModel.stopListen());
        }
        // The callback and the initial identify state are set again on every show, so a reused
        // dialog starts fresh. Listening starts only after the dialog is visible, using the
        // presenter's current pay type.
        fingerprintVerifyLayout.setUsePassCallBack(fingerprintCallback);
        fingerprintVerifyLayout.setFingerprintState(FingerprintState.STATE_IDENTIFY_INIT);
        payDialog.show();
        fingerPayMethodModel.startListen(presenter().getPayType());
    }

    @Override
    public Presenter onCreatePresenter() {
        return new CounterPresenter();
    }

    @Override
    public void showTip(String tip) {
        descriptionView.setText(tip);
        WalletLogger.debug(TAG, "update order description");
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // Marked navigated after the launch so the pause that follows is not treated as
        // abandonment; setNavigated(true) also closes the pay dialog.
        super.startActivity(intent, options);
        setNavigated(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        setNavigated(true);
    }

    @Override
    public void startFragmentForResult(Class<? extends FragmentHost> targetFragmentType, Bundle args, int requestCode, String extra, Class<? extends ContainerHost> targetActivityType) {
        // Request code 106 gets the forward animator before launching, matching
        // setAnimatorForRequest on return.
        if (requestCode == 106) {
            setAnimatorFactory(new StepFragment.ForwardAnimatorFactory());
        }
        super.startFragmentForResult(targetFragmentType, args, requestCode, extra, targetActivityType);
        setNavigated(true);
    }

    @Override
    public void showNotice(String notice) {
        payButton.setText(notice);
    }

    @Override
    public void showHint(String hint) {
        // An empty hint, or one arriving after the user already acknowledged a hint dialog, is
        // ignored.
        if (TextUtils.isEmpty(hint) || termDialogShown) {
            return;
        }

        try {
            // The hint must be a JSON object with title, content and button strings. For example,
            // {"title":"A","content":"B","button":"OK"} shows a dialog titled A. Invalid JSON or a
            // missing key throws JSONException, which is only logged, so no dialog appears.
            JSONObject jsonObject = new JSONObject(hint);
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(jsonObject.getString("title"));
            builder.setMessage(jsonObject.getString("content"));
            builder.setPositiveButton(jsonObject.getString("button"), (dialog, which) -> {
                // The dialog is non-cancelable, so this button is the only way out, and it marks
                // the hint as seen.
                termDialogShown = true;
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            });
            builder.setCancelable(false);
            Dialog dialog = builder.create();
            dialog.show();
            WalletLogger.debug(TAG, "show term pay dialog");
        } catch (JSONException e) {
            WalletLogger.debug(TAG, "show term pay dialog prompt not a json object: " + hint, e);
        }
    }

    @Override
    public void showUrl(String url) {
        // An empty url hides the help icon. Otherwise the icon gets a click handler that opens the
        // faq.payTypeList entry with this url and request code 111, ignored while progressing.
        if (TextUtils.isEmpty(url)) {
            titleBar.setRightImageVisible(false);
        } else {
            WalletLogger.debug(TAG, "show faq");
            titleBar.setRightImageVisible(true);
            titleBar.setRightImageResource(R.drawable.miui_pub_action_bar_help);
            titleBar.setRightImageContentDescription(getResources().getString(R.string.norlatix_setting_faq));
            titleBar.setOnRightClickListener(new ThrottledClickListener() {

                @Override
                protected void onThrottledClick(View v) {
                    WalletLogger.debug(TAG, "faq click, isProgress: " + progressing);
                    if (progressing) {
                        return;
                    }

                    EntryManager.getInstance().enterEntry("faq.payTypeList", CounterFragment.this, url, null, 111);
                }
            });
        }
    }

    @Override
    public void showCards(List<Agreement> agreements) {
        // A null or empty list hides the checkbox; listeners are attached only when agreements
        // exist.
        if (agreements == null || agreements.isEmpty()) { // 不需要显示
            agreementCheckBox.setVisibility(View.GONE);
            WalletLogger.debug(TAG, "update agreement, no agreement");
        } else { // 需要展示协议
            WalletLogger.debug(TAG, "update agreement show agreement, size: " + agreements.size());
            agreementCheckBox.setVisibility(View.VISIBLE);
            agreementCheckBox.setCancelable(true);
            agreementCheckBox.setAgreement(agreements);
            agreementCheckBox.setOnCheckedChangeListener((checked) -> {
                WalletLogger.debug(TAG, "agreement checked, status: " + checked + ", isProgress: " + progressing);

                // The button state is recomputed on every change, even during progress, so
                // enablement always follows the box. Only the unchecked case outside progress
                // opens the reminder dialog.
                setLoading(presenter().isFingerprintReady());
                if (progressing) {
                    return;
                }

                if (!checked) {
                    showAgreementDialog();
                }
            });
            agreementCheckBox.setOnAgreementClickedListener((title, url) -> {
                Bundle args = new Bundle();
                args.putString("title", title);
                args.putString("url", url);
                // Title and url travel in the args, and the result comes back under
                // CounterContract.REQUEST_AGREEMENT.
                EntryManager.getInstance().enterEntry("norlatix.agreement", this, url, args, CounterContract.REQUEST_AGREEMENT);
                WalletLogger.debug(TAG, "click agreement detail");
            });
        }
    }

    @Override
    public void showCountdown(long amount) {
        // The raw amount goes through AppUtils.formatFenToYuan before it reaches the digit view.
        amountView.setDigit(AppUtils.formatFenToYuan(amount));
        WalletLogger.debug(TAG, "update order amount");
    }

    @Override
    public void showTitle(final String noticeInfo) {
        // An empty notice hides the bar. Otherwise the arrow opens the full text in an
        // announcement dialog, unless a request is in progress.
        if (TextUtils.isEmpty(noticeInfo)) {
            noticeView.setVisibility(View.GONE);
            WalletLogger.debug(TAG, "note info message is empty");
        } else {
            WalletLogger.debug(TAG, "show note info message");
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(noticeInfo);
            noticeView.setContentMode(false, 2);
            noticeView.setRightImageResource(R.drawable.norlatix_counter_notice_right_arrow);
            String rightString = getString(R.string.norlatix_counter_note_action_text);
            noticeView.setRightImageContentDescription(rightString);
            noticeView.setOnRightClickListener(v -> {
                WalletLogger.debug(TAG, "click note action, ,isProgress: " + progressing);
                if (progressing) {
                    // The click is tracked on both paths, including the ignored one.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                showAnnouncementDialog(noticeInfo);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    @Override
    public void showMessage(String actionId, String message) {

        // 没有message不展示actionBar 和 desc
        if (TextUtils.isEmpty(message)) {
            recommendContainer.setVisibility(View.GONE);
            WalletLogger.debug(TAG, "no recommend info");
            return;
        }

        recommendContainer.setVisibility(View.VISIBLE);
        recommendDescView.setText(message);
        if (TextUtils.isEmpty(actionId)) {// 没有actionId，不展示Actionbar
            recommendButton.setVisibility(View.GONE);
        } else {// 有actionId，展示并绑定点击
            recommendButton.setVisibility(View.VISIBLE);
            // The action id captured here is passed to onCardSelected, unless a request is in
            // progress.
            recommendButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    WalletLogger.debug(TAG, "recommend action, isProgress: " + progressing);
                    if (progressing) {
                        return;
                    }
                    presenter().onCardSelected(actionId);
                }
            });
        }

        WalletLogger.debug(TAG, "show recommend view, id: " + actionId);
    }

    @Override
    public void showOrder(CounterPageState data) {
        // Each image view is hidden when its url is empty and loaded otherwise.
        if (TextUtils.isEmpty(data.getLogoUrl())) {
            payTypeIconView.setVisibility(View.GONE);
        } else {
            payTypeIconView.setVisibility(View.VISIBLE);
            ImageLoader.with(getActivity()).load(data.getLogoUrl()).into(payTypeIconView);
        }
        WalletLogger.debug(TAG, "update payType, logoUrl: " + data.getLogoUrl());
        payTypeDescriptionView.setText(data.getSubtitle());
        if (!TextUtils.isEmpty(data.getCardSchemeIcon())) {
            cardSchemeIconView.setVisibility(View.VISIBLE);
            ImageLoader.with(getActivity()).load(data.getCardSchemeIcon()).into(cardSchemeIconView);
        } else {
            cardSchemeIconView.setVisibility(View.GONE);
        }
        payTypeClickArea.setContentDescription(data.getSubtitle());

        if (TextUtils.isEmpty(data.getPayTypeDesc())) {
            // INVISIBLE rather than GONE keeps the summary's space in the layout when there is no
            // description.
            subSummaryView.setVisibility(View.INVISIBLE);
        } else {
            subSummaryView.setVisibility(View.VISIBLE);
            subSummaryView.setText(data.getPayTypeDesc());
        }

        // 加载定期支付时，箭头不可点击
        if (data.isTermPay()) {
            payTypeArrowView.setVisibility(View.INVISIBLE);
            // Removing the listener, not just hiding the arrow, makes term-pay rows untappable.
            payTypeClickArea.setOnClickListener(null);
        } else {
            payTypeArrowView.setVisibility(View.VISIBLE);
            payTypeClickArea.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    WalletLogger.debug(TAG, "payType view clicked, isProgress: " + progressing);
                    if (progressing) {
                        return;
                    }
                    // Non-term rows open the pay-type step with request code 101 and the order's
                    // extras.
                    presenter().navigateForward(101, data.getExtras());
                }
            });
        }

        // An empty pay type name keeps whatever title was shown before.
        if (!TextUtils.isEmpty(data.getPayTypeName())) {
            payTypeTitleView.setText(data.getPayTypeName());
        }

        if (TextUtils.isEmpty(data.getTermTips())) {
            termTipsView.setVisibility(View.GONE);
        } else {
            termTipsView.setVisibility(View.VISIBLE);
            termTipsView.setText(data.getTermTips());
        }


        // Order matters here: showCards sets the checkbox visibility that setLoading then reads.
        // The pay type id and name go to showMessage as its action id and message.
        showCards(data.getAgreements());
        showMessage(data.getPayTypeId(), data.getPayTypeName());
        setLoading(data.isFingerprintEnabled());
    }

    @Override
    public void showPayChannel(PayDisplayInfo payInfo) {
        // With no payInfo, or with neither coupon nor extra info, the whole discount block is
        // hidden.
        if (payInfo == null || (!payInfo.hasCouponInfo() && !payInfo.hasExtraInfo())) {
            hideOrderExtras();
        } else {
            discountOrderGroup.setVisibility(View.VISIBLE);
            // When the server sends no order title, a local string resource is used.
            if (TextUtils.isEmpty(payInfo.getOrderTitle())) {
                orderTitleView.setText(R.string.norlatix_counter_order_amount_title);
            } else {
                orderTitleView.setText(payInfo.getOrderTitle());
                WalletLogger.debug(TAG, "set order title from server");
            }
            orderValueView.setText(payInfo.getOrderValue());

            if (payInfo.hasCouponInfo()) {
                couponGroup.setVisibility(View.VISIBLE);
                couponTitleView.setText(payInfo.getCouponTitle());
                couponValueView.setText(payInfo.getCouponValue());

                // Combination coupons take precedence over a selectable coupon: the row opens
                // CouponCombinationFragment in a BottomSheetActivity, with the list serialized
                // under "couponList".
                if (payInfo.hasCombinationCoupons()) {
                    couponArrowView.setVisibility(View.VISIBLE);
                    couponClickArea.setVisibility(View.VISIBLE);
                    couponClickArea.setOnClickListener(new ThrottledClickListener() {

                        @Override
                        protected void onThrottledClick(View v) {
                            WalletLogger.debug(TAG, "combination coupon view clicked, isProgress: " + progressing);
                            if (progressing) {
                                return;
                            }
                            Bundle args = new Bundle();
                            args.putSerializable("couponList", payInfo.getCombinationCouponList());
                            startFragment(CouponCombinationFragment.class, args, null, BottomSheetActivity.class);
                        }
                    });
                } else if (payInfo.isCouponSelectable()) {
                    couponArrowView.setVisibility(View.VISIBLE);
                    couponTitleView.setClickable(true);
                    couponClickArea.setVisibility(View.VISIBLE);
                    couponClickArea.setOnClickListener(new ThrottledClickListener() {

                        @Override
                        protected void onThrottledClick(View v) {
                            WalletLogger.debug(TAG, "coupon view clicked, isProgress: " + progressing);
                            if (progressing) {
                                return;
                            }
                            presenter().navigateForward(102, payInfo.getCouponListArgs());
                        }
                    });

                    couponArrowView.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        protected void onThrottledClick(View v) {
                            WalletLogger.debug(TAG, "coupon view clicked, isProgress: " + progressing);
                            if (progressing) {
                                return;
                            }
                            presenter().navigateForward(102, payInfo.getCouponListArgs());
                        }
                    });
                } else {
                    // Neither case applies, so listeners are cleared and the arrow hidden, leaving
                    // the row display-only.
                    couponClickArea.setOnClickListener(null);
                    couponArrowView.setOnClickListener(null);
                    couponTitleView.setClickable(false);
                    couponArrowView.setVisibility(View.GONE);
                }
            } else {
                // Without coupon info, only the extra row can show inside the discount block.
                couponGroup.setVisibility(View.GONE);
                couponArrowView.setVisibility(View.GONE);
                couponClickArea.setVisibility(View.GONE);
            }

            if (payInfo.hasExtraInfo()) {
                extraGroup.setVisibility(View.VISIBLE);
                extraTitleView.setText(payInfo.getExtraTitle());
                extraValueView.setText(payInfo.getExtraValue());
            } else {
                extraGroup.setVisibility(View.GONE);
            }

            WalletLogger.debug(TAG, "show coupon item: " + payInfo.hasCouponInfo()
                    + ", show extra: " + payInfo.hasExtraInfo());
        }
    }

    @Override
    public void showFingerprint(FingerprintState state) {
        // Updates before showBottomSheet has built the layout are logged and dropped.
        if (fingerprintVerifyLayout == null) {
            WalletLogger.debug(TAG, "update finger state but view is null, state: " + state);
            return;
        }
        fingerprintVerifyLayout.setFingerprintState(state);
    }

    @Override
    public void showPayResult(RetainActivityInfo result) {
        // When the presenter requires no password, no retention dialog is shown and the checkout
        // is cancelled at once.
        if (!hasPendingNavigation()) {
            cancelAndFinish();
            return;
        }
        // One dialog instance is reused, but its listener is replaced on each call. Cancel
        // finishes the checkout. Confirm drops the instance and stores retainActId under the
        // current process id in session storage.
        if (userRetentionDialog == null) {
            userRetentionDialog = new UserRetentionDialog(result);
        }
        userRetentionDialog.setListener(new UserRetentionDialog.RetentionCallback() {
            @Override
            public void onCancelClicked() {
                cancelAndFinish();
            }

            @Override
            public void onConfirmClicked() {
                userRetentionDialog = null;
                getSession().getStorage().put(presenter().getProcessId(), "retainActId", result.retainActId);
            }
        });
        // The isAdded check keeps a second call from showing the same dialog twice.
        if (!userRetentionDialog.isAdded()) {
            userRetentionDialog.show(getChildFragmentManager(), "infoDialog");
        }
        WalletLogger.debug(TAG, "show retention dialog");
    }

    @Override
    public void acceptNavigation(FragmentAction action) {
        // Having already navigated is only logged; the action is still shown, and its result is
        // logged.
        if (hasNavigated) {
            WalletLogger.debug(TAG, "call navigate, but has navigated");
        }
        WalletLogger.debug(TAG, "call navigate, result: " + action.show(this));
    }

    /**
     * Installed on the fingerprint layout each time showBottomSheet runs. Each handler that calls
     * the presenter first checks isAdded, so a late callback after detach does nothing.
     */
    private final FingerprintVerifyCallback fingerprintCallback = new FingerprintVerifyCallback() {
        @Override
        public void onVerifyRequested(ValidateReason reason) {
            WalletLogger.debug(TAG, "onUsePass: " + reason.getDesc());
            if (!isAdded()) {
                return;
            }
            // Navigation to password validation is requested before the dialog is dismissed.
            presenter().navigateToValidatePass(reason);
            dismissPayDialog();
        }

        @Override
        public void onClose() {
            // payDialog is non-null here, because this callback is only attached after
            // showBottomSheet creates the dialog.
            payDialog.dismiss();

            if (!hasPendingNavigation()) {
                cancelAndFinish();
            }
        }

        @Override
        public void onFingerprintInvalid() {
            WalletLogger.debug(TAG, "onFingerInvalid: ");
            if (!isAdded()) {
                return;
            }
            // The presenter is told the fingerprint is invalid before it is sent to password
            // validation with an ERROR reason described as fingerInvalid.
            presenter().onFingerprintInvalid();
            presenter().navigateToValidatePass(ValidateReason.ERROR.setDesc("fingerInvalid"));
        }
    };

    private void dismissPayDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    private void cancelAndFinish() {
        // Every cancel path in this class finishes through here, with RESULT_CANCELED and the same
        // result bundle; the retention dialog reference is dropped first.
        setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(2, "canceled"));
        userRetentionDialog = null;
        finish();
    }

    /**
     * Setting true also closes the pay dialog, whose dismiss listener then stops fingerprint
     * listening.
     */
    private void setNavigated(boolean isNavigated) {
        hasNavigated = isNavigated;
        if (isNavigated) {
            dismissPayDialog();
        }
    }

    /**
     * Hides every row of the discount block, including the coupon arrow and its click area.
     */
    private void hideOrderExtras() {
        discountOrderGroup.setVisibility(View.GONE);
        couponGroup.setVisibility(View.GONE);
        extraGroup.setVisibility(View.GONE);
        couponArrowView.setVisibility(View.GONE);
        couponClickArea.setVisibility(View.GONE);
    }

    private boolean isFingerprintAvailable() {
        // True only when MiuiUtils.IS_CETUS is set and the split-screen helper reports a
        // small-screen layout.
        return MiuiUtils.IS_CETUS && MiuiSplitScreenUtils.isSmallScreenLayout();
    }

    private boolean hasPendingNavigation() {
        // Every "finish unless pending" check in this class reduces to the presenter's
        // isPasswordRequired.
        return presenter().isPasswordRequired();
    }

    // 协议未勾选提示
    private void showAgreementDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.norlatix_agreement_dialog_title));
        builder.setMessage(getString(R.string.norlatix_agreement_dialog_message));
        // Agreeing re-checks the box, which fires the checked listener and so runs setLoading
        // again. Cancel leaves the checkout with a cancel result.
        builder.setPositiveButton(R.string.norlatix_button_agree, (dialog, which) -> {
            dialog.dismiss();
            agreementCheckBox.setChecked(true);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).setNegativeButton(R.string.norlatix_button_cancel, (dialog, which) -> {
            dialog.dismiss();
            setResult(Activity.RESULT_CANCELED, CounterResults.buildResultBundle(2, "canceled"));
            cancelAndFinish();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.create().show();
        WalletLogger.debug(TAG, "show announcement dialog");
    }

    // 公告信息
    private void showAnnouncementDialog(final String noticeInfo) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(getString(R.string.norlatix_honey_tip));
        builder.setMessage(noticeInfo);
        builder.setPositiveButton(R.string.norlatix_i_know, (dialog, which) -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        // Unlike the other dialogs here, this one can be dismissed with back or an outside tap.
        builder.setCancelable(true);
        builder.create().show();
        WalletLogger.debug(TAG, "show announcement dialog");
    }

}
