/*
 * Lets the user type, scan or pick a bank card and hands the number to InputCardNumPresenter,
 * which answers through the BindCardView methods. doInflateView finds the views and initView wires
 * the listeners. Typing updates the check button and triggers a card-type lookup at ten digits,
 * and the check button sends the number to setCardNo. Recommended banks open
 * BindCardSelectCardTypeFragment, and the camera button passes through a permission aspect before
 * the OCR entry opens. handleProgress raises a mask over the form while a check runs, and
 * identityPending lets doStop end that progress once identity verification has opened.
 */
package com.norlatix.bindcard.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlatix.bindcard.R;
import com.norlatix.bindcard.adapter.RecommendBankListAdapter;
import com.norlatix.bindcard.model.CheckBankCardResult;
import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.bindcard.presenter.BindCardContract;
import com.norlatix.bindcard.presenter.InputCardNumPresenter;
import com.norlatix.bindcard.view.NewInputNumberView;
import com.norlatix.common.autosave.AutoSaveMarkers;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.ComponentRegistry;
import com.norlatix.common.data.CardNumUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.error.NetworkException;
import com.norlatix.common.ui.pub.NorlatixDialog;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.api.VerifyIdentityUtils;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import braneto.view.TitleBar;

/**
 * BindCardInputCardNumberFragment(入口) -> BindCardCheckInfoFragment(验证身份和卡信息)
 * BindCardInputCardNumberFragment -> BindCardSelectCardTypeFragment(选择卡类型)
 * scan -> norlatix.ocr
 */
public class BindCardInputCardNumberFragment extends BasePaymentProcessFragment implements BindCardContract.BindCardView,
        AutoSaveMarkers {
    private static final String TAG = "BindCardInputCardNumber";

    private static final String OCR_ENTRY_ID = "norlatix.ocr";

    private static final int REQUEST_CODE_OCR_SCAN = 1;

    private TitleBar titleBar;
    private ScrollView scrollView;
    private NewInputNumberView cardNumberInput; // 绑定银行卡号
    private View checkButton; // 验证银行卡号
    private View maskView;
    private View guideView; // 输入银行卡号标题
    private ListView recommendList; // 推荐银行列表
    private RecommendBankListAdapter recommendAdapter;
    private View recommendContainer;
    private TextView supportBanksCountText; // 支持银行的文字

    @AutoSaveMarkers.AutoSave
    private QuerySupportBanksResult supportBanksResult;

    /**
     * Set when identity verification is launched; doStop clears it and ends the progress state.
     */
    private boolean identityPending = false;
    /**
     * Time of the last accepted recommended-bank click, read and written by the item listener's
     * fast-click check.
     */
    private long lastItemClickTime;
    /**
     * Unformatted length seen by the previous text change, so the listener can tell when the input
     * grows to ten digits.
     */
    private int lastCardLength = 0;
    /**
     * Unformatted digit count needed before the check button is enabled.
     */
    private final int minCardNumLength = 10;
    /**
     * Message 1 moves focus to the card number field; scrollToTop posts it and doDestroy removes
     * any that are pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                cardNumberInput.focusInput();
            }
        }
    };

    private void trackAction(String action) {
        TrackingUtils.recordEvent("bindCard", action);
    }

    /**
     * Formatting is stripped before counting, so "6222 0212 34" counts as 10 digits and enables
     * the button. Type info is cleared only when the enabled state flips, not on every keystroke.
     */
    private void updateCheckButton(String inputText) {
        inputText = CardNumUtils.removeFormat(inputText, CardNumUtils.CardType.TYPE_BANK_CARD);
        boolean enable = inputText.length() >= minCardNumLength;
        if (enable != checkButton.isEnabled()) {
            checkButton.setEnabled(enable);
            cardNumberInput.setTypeInfo("","",false);
        }
    }

    /**
     * The dialog is built on every call but shown only when the fragment is resumed, so a tap
     * while paused shows nothing.
     */
    private void showFaqDialog(String msg, String hintText) {
        Dialog dialog = new NorlatixDialog.AlertDialogBuilder(getActivity())
                .setTitle(msg)
                .setMessage(hintText)
                .setPositiveButton(R.string.norlatix_i_know, null)
                .create();
        if (isResumed()) {
            dialog.show();
        }
    }

    private void initView() {
        WalletLogger.debug(TAG, "processId is null ? " + (getProcessId() == null));
        // The button starts disabled, since an empty string has fewer than minCardNumLength
        // digits.
        updateCheckButton("");
        // Giving the mask a click listener makes it take the taps that land on it while it is
        // shown during a check, so the form beneath does not receive them.
        maskView.setOnClickListener(v -> WalletLogger.debug(TAG, "duplicate click"));

        cardNumberInput.setFormatterType(CardNumUtils.CardType.TYPE_BANK_CARD);
        cardNumberInput.setClearClickListener(v -> {
            WalletLogger.debug(TAG, "clear button clicked");
            cardNumberInput.setInputText("");
            cardNumberInput.setClearVisible(false);
            cardNumberInput.setNormalStyle(true);
            cardNumberInput.setHighlightStyle(false);
        });
        cardNumberInput.setOnTextChangeListener((editText, oldInput, newInput) -> {
            // The clear button and styles are reset only when the input moves between empty and
            // non-empty, not on every keystroke, because the visibility check guards each change.
            if (newInput.length() > 0) {
                // 如果clearView隐藏了
                if (cardNumberInput.getClearViewVisibility() != View.VISIBLE) {
                    cardNumberInput.setNormalStyle(true);
                    cardNumberInput.setHighlightStyle(false);
                    cardNumberInput.setClearVisible(true);
                }
                String rawText = CardNumUtils.removeFormat(newInput, CardNumUtils.CardType.TYPE_BANK_CARD);
                int inputLength = rawText.length();
                // The lookup fires only when the unformatted length reaches exactly 10 while
                // growing. Typing the tenth digit after nine triggers it; deleting from 11 to 10
                // or pasting from 8 straight to 16 digits does not.
                if (inputLength == 10 && lastCardLength < inputLength) {
                    // card type auto recognize
                    WalletLogger.debug(TAG, "CardNumber ++ ,request card type");
                    ((BindCardContract.BindCardPresenter) getPresenter()).checkCardType(rawText);
                }
                // Updated only for non-empty input; the empty branch leaves the previous length in
                // place.
                lastCardLength = inputLength;
            } else {
                if (cardNumberInput.getClearViewVisibility() == View.VISIBLE) {
                    cardNumberInput.setNormalStyle(true);
                    cardNumberInput.setHighlightStyle(false);
                    cardNumberInput.setClearVisible(false);
                }
            }
            updateCheckButton(newInput);
            // Any edit clears a warning set earlier by showError.
            cardNumberInput.setErrMsgWarning(false);
        });

        cardNumberInput.setCameraClickListener(v -> {
            WalletLogger.debug(TAG, "scan button clicked");
            requestOpenOCRWithPermission();
        });
        cardNumberInput.setFaqClickListener((title, hint) -> {
            WalletLogger.debug(TAG, "faq button clicked");
            // Installment processes show the FAQ text in a local dialog. Other process types open
            // the presenter's support-bank page, or only log when it has no URL.
            if (ProcessInfo.isInstallmentPay(getSession().getProcessData().getString(getProcessId(), "processType"))) {
                WalletLogger.debug(TAG, "installment");
                showFaqDialog(title, hint);
            } else {
                String supportBankUrl = ((BindCardContract.BindCardPresenter) getPresenter()).getSupportBankUrl();
                if (!TextUtils.isEmpty(supportBankUrl)) {
                    EntryManager.getInstance().enterEntry("norlatix.supportBankUrl", getActivity(), supportBankUrl, null, -1);
                } else {
                    WalletLogger.debug(TAG, "support bank url is null");
                }
            }
        });
        // The field text goes to setCardNo as it is shown, without removing the formatting.
        checkButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "check bank card number button clicked");
                ((BindCardContract.BindCardPresenter) getPresenter()).setCardNo(cardNumberInput.getInputText());
            }
        });

        recommendAdapter = new RecommendBankListAdapter(getContext());
        recommendList.setAdapter(recommendAdapter);
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A click within 1000 ms of the last accepted one is ignored, and the time is updated
            // only on accepted clicks. Clicks at 0 ms and 600 ms keep 0 ms as the reference, so
            // the next click is accepted from 1000 ms on.
            private boolean isFastClick() {
                long curTime = System.currentTimeMillis();
                if (curTime - lastItemClickTime < 1000) {
                    return true;
                }
                lastItemClickTime = curTime;
                return false;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WalletLogger.debug(TAG, "click recommend bank " + position);
                if (isFastClick()) {
                    WalletLogger.debug(TAG, "fast click, ignore");
                    return;
                }
                // The list may end with the "more" entry added by showBankInfo. Picking it
                // replaces the short list with every bank and shows the guide. A real bank opens
                // the card-type screen with this process id and the whole support-bank result.
                SupportBank supportBank = (SupportBank) recommendAdapter.getItems().get(position);
                if (supportBank.isMore()) {
                    recommendAdapter.setItems(supportBanksResult.mSupportOneClickBindBanks);
                    guideView.setVisibility(View.VISIBLE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("processId", ((BindCardContract.BindCardPresenter) getPresenter()).getProcessId());
                    bundle.putSerializable("supportBankInfo", supportBank);
                    bundle.putSerializable("supportBanksTaskResult", supportBanksResult);
                    startFragmentForResult(BindCardSelectCardTypeFragment.class,
                            bundle,
                            29,
                            null, BindCardActivity.class);
                }
            }
        });

        titleBar.setOnRightClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                EntryManager.getInstance().enterEntry("norlatix.supportBankUrl",
                        getActivity(),
                        "https://help.example/?app=com.norlatix.wallet#/p/30",
                        null,
                        -1);
            }
        });
        titleBar.setOnLeftClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                WalletLogger.debug(TAG, "back clicked");
                doBackPressed();
            }
        });
    }

    private void scrollToTop() {
        WalletLogger.debug(TAG, "scroll to top");
        scrollView.smoothScrollTo(0, 0);
        // The 300 ms delay focuses the field after the smooth scroll has had time to run.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    public void showCardNo(String cardNum) {
        // While the mask is up a check is in progress, so a card number arriving then is dropped
        // and does not replace the text being checked.
        if (maskView.getVisibility() != View.VISIBLE) {
            cardNumberInput.setInputText(CardNumUtils.formatNumber(cardNum,CardNumUtils.CardType.TYPE_BANK_CARD));
            // The cursor moves to the end of the formatted text, and any earlier card type is
            // cleared.
            cardNumberInput.setInputSelection(cardNumberInput.getInputLength());
            cardNumberInput.setTypeInfo("","",false);
        }
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        hideActionBar();
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        WalletLogger.debug(TAG, "init smart card reader, isMiui : " + MiuiUtils.isMiui());
        // The smart card reader is set up only when MiuiUtils.isMiui() is true;
        // doNewActivityIntent applies the same check before forwarding tags.
        if (MiuiUtils.isMiui()) {
            ((BindCardContract.BindCardPresenter) getPresenter()).initSmartCardReader(getActivity());
        }
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        // Removes a pending focus message so it cannot run once the views are gone, and clears the
        // ComponentRegistry callback.
        handler.removeCallbacksAndMessages(null);
        ComponentRegistry.setCallback(null);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup parent, Bundle saveInstanceState) {
        View content = inflater.inflate(R.layout.norlatix_bind_card_input_card_number, parent, false);
        titleBar = content.findViewById(R.id.title_bar_bind_card);
        scrollView = content.findViewById(R.id.sv_root_bind_card);
        cardNumberInput = content.findViewById(R.id.inv_bind_card);
        checkButton = content.findViewById(R.id.rl_check_card_number_bind_card);
        maskView = content.findViewById(R.id.v_mask_bind_card);
        recommendContainer = content.findViewById(R.id.recommend_list_container_bind_card);
        supportBanksCountText = content.findViewById(R.id.tv_support_banks_count_bind_card);
        guideView = content.findViewById(R.id.tv_input_num_guide_bind_card);
        // Tapping the guide title scrolls back to the input and then focuses it.
        guideView.setOnClickListener(v -> {
            scrollToTop();
        });
        recommendList = content.findViewById(R.id.ll_recommend_list_bind_card);
        // initView uses all the views found above, so it must run after every findViewById.
        initView();
        return content;
    }

    @Override
    public void doNewActivityIntent(Intent intent) {
        super.doNewActivityIntent(intent);
        WalletLogger.debug(TAG, "do new intent, isMiui : " + MiuiUtils.isMiui());
        if (MiuiUtils.isMiui() && intent != null) {
            // The tag is forwarded even when the intent carries no tag extra, in which case it is
            // null.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            ((BindCardContract.BindCardPresenter) getPresenter()).onNfcTag(tag);
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "BindCard");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "BindCard");
    }

    @Override
    public void doStop() {
        super.doStop();
        // The flag makes this run once: the progress left by the card check ends when the
        // verification screen covers this one. With isStart false, any id hides both the mask and
        // the dialog.
        if (identityPending) {
            identityPending = false;
            WalletLogger.debug(TAG, "doStop check card num success");
            handleProgress(32, false);
        }
    }

    @Override
    public void handleError(int errorCode, String message, Throwable e) {
        WalletLogger.debug(TAG, "handleError errorCode : " + errorCode + " ; errorDesc : " + message);
        markError(errorCode, message);
        // A network failure keeps the screen open behind the expired dialog; any other error shows
        // a toast and closes the screen.
        if (e instanceof NetworkException) {
            showExpiredDialog();
        } else {
            showToast(message);
            finish();
        }
    }

    @Override
    public void handleProgress(int what, boolean isStart) {
        WalletLogger.debug(TAG, "handleProgress : " + isStart);
        // Only progress id 32 raises the mask, but stopping any progress hides both the mask and
        // the dialog.
        if (isStart) {
            if (what == 32) {
                maskView.setVisibility(View.VISIBLE);
            }
            showProgressDialog(R.string.norlatix_handle_loading);
        } else {
            maskView.setVisibility(View.INVISIBLE);
            dismissProgressDialog();
        }
    }

    @Override
    public void showError(String error) {
        WalletLogger.debug(TAG, "card number invalid : " + error);
        cardNumberInput.setErrMsg(error);
        cardNumberInput.setErrMsgWarning(true);
        cardNumberInput.setTypeInfo("","",false);
    }

    @Override
    public void showHint(String hint) {
        cardNumberInput.setInputHint(hint);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new InputCardNumPresenter();
    }

    @Override
    public void showVerifyFailedDialog(String processId, String title, String message) {
        // Confirming the quit dialog finishes this fragment.
        VerifyIdentityUtils.showConfirmQuitDialog(this, title, message, processId, true,
                false, null, 28, (dialog, which) -> {
                    finish();
                });
    }

    @Override
    public void showCardType(String bankIconUrl, String typeText) {
        // Skipped when the input view has not been inflated.
        if (cardNumberInput != null) {
            cardNumberInput.setTypeInfo(bankIconUrl, typeText,true);
        }
    }

    @Override
    public void finishWithResult(int resultCode, Bundle data) {
        WalletLogger.debug(TAG, "return result, res : " + resultCode);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void navigateToIdentityVerify(String bizId, CheckBankCardResult result) {
        WalletLogger.debug(TAG, "navigateToIdentityVerify");
        // Set before the screen opens, so the next doStop clears the progress left by the card
        // check.
        identityPending = true;
        Bundle bundle = new Bundle();
        bundle.putString("processId", bizId);
        bundle.putSerializable("cardNumInfo", result);
        startFragmentForResult(BindCardCheckInfoFragment.class,
                bundle,
                22,
                null, BindCardActivity.class);
    }

    @Override
    public void showBankInfo(QuerySupportBanksResult result) {
        // A null, missing or empty bank list hides the recommendation block and leaves any earlier
        // supportBanksResult unchanged.
        if (result == null || result.mSupportOneClickBindBanks == null ||
                result.mSupportOneClickBindBanks.size() == 0) {
            recommendContainer.setVisibility(View.GONE);
            return;
        }
        supportBanksResult = result;
        supportBanksCountText.setText(getResources().getString(R.string.norlatix_bind_card_support_banks_count,
                String.valueOf(result.mSupportOneClickBindBanks.size())));
        // Five or fewer banks are listed in full with the guide shown. More are cut to the first
        // five plus a "more" entry; for example, 8 banks give 6 rows until "more" is tapped.
        if (result.mSupportOneClickBindBanks.size() <= 5) {
            recommendAdapter.setItems(result.mSupportOneClickBindBanks);
            guideView.setVisibility(View.VISIBLE);
        } else {
            List<SupportBank> subList = new ArrayList<>();
            subList.addAll(result.mSupportOneClickBindBanks.subList(0, 5));
            SupportBank moreBank = new SupportBank();
            moreBank.setMore(true);
            subList.add(moreBank);
            recommendAdapter.setItems(subList);
        }
    }

    // Runs requestOpenOCR through the permission aspect, which asks for the camera first.
    private void requestOpenOCRWithPermission() {
        GrantState[] states = new GrantState[0];
        // The aspect gets a closure holding this fragment, an empty GrantState array and the join
        // point. It also gets the NeedPermission annotation, read by reflection from
        // requestOpenOCR. A missing method is rethrown as IllegalStateException.
        JoinPoint joinPoint = Factory.makeJP(OPEN_OCR_JOIN_POINT, this, this, (Object) states);
        try {
            PermissionAspect.aspectOf().aroundCallNeedPermissionMethod(
                    new BindCardInputCardNumberCall(new Object[]{this, this, states, joinPoint})
                            .linkClosureAndJoinPoint(4112),
                    BindCardInputCardNumberFragment.class.getDeclaredMethod("requestOpenOCR", GrantState[].class)
                            .getAnnotation(NeedPermission.class));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Static description of the call to requestOpenOCR (private, taking a GrantState array,
     * returning void), handed to the aspect with each request.
     */
    private static final JoinPoint.StaticPart OPEN_OCR_JOIN_POINT = new Factory(
            "BindCardInputCardNumberFragment.java", BindCardInputCardNumberFragment.class).makeSJP(
            "method-call", new Factory("BindCardInputCardNumberFragment.java",
                    BindCardInputCardNumberFragment.class).makeMethodSig("2", "requestOpenOCR",
                    "com.norlatix.bindcard.ui.BindCardInputCardNumberFragment",
                    "[Lcom.xiaomi.jr.permission.GrantState;", "state", "", "void"), 0);

    // The body the permission aspect runs once the camera request has an outcome.
    static void handleGrantResult(BindCardInputCardNumberFragment target,
            BindCardInputCardNumberFragment fragment, GrantState[] states, JoinPoint joinPoint) {
        // Takes the same four values that requestOpenOCRWithPermission places in the closure array
        // and runs requestOpenOCR on the fragment.
        fragment.requestOpenOCR(states);
    }

    @NeedPermission(Manifest.permission.CAMERA)
    private void requestOpenOCR(GrantState... state) {
        // If the camera is refused, the method returns quietly; only a grant opens the OCR entry
        // and records the tracking event.
        if (!GrantState.isGranted(state)) {
            WalletLogger.debug(TAG, "permission denied");
            return;
        }
        WalletLogger.debug(TAG, "permission grant");
        EntryManager.getInstance().enterEntry(OCR_ENTRY_ID, this, null, 27);
        trackAction("startRecognizeCardNumber");
    }
}
