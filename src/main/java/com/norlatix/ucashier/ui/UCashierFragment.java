/*
 * Drives the main checkout screen. The presenter pushes an order into showCashier, which fills a
 * top list and an optional bottom list of pay types, starts the header countdown and slides the
 * page in. The top list also holds the wallet entry, with its card and coupon pickers. Taps in
 * either list go through one shared select listener, which keeps a single selection across both
 * lists in selectedPayType. Pressing pay first requests the presenter's bind ids as permissions;
 * once they are granted, the selection pair from the list holding the pick goes back to the
 * presenter. Results arrive in showMessage, which stores them and slides the page out before
 * finishing the activity.
 */
package com.norlatix.ucashier.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.channel.Function;
import com.norlatix.sdk.common.base.IPresenter;
import com.norlatix.sdk.common.base.ProgressDialogFragment;
import com.norlatix.sdk.common.data.PermissionUtils;
import com.norlatix.sdk.common.decorator.AutoSave;
import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.sdk.util.StatusBarUtils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.component.MarqueeView;
import com.norlatix.ucashier.component.PayTypeItemHeader;
import com.norlatix.ucashier.component.RetentionLayout;
import com.norlatix.ucashier.component.UCashierAlertDialog;
import com.norlatix.ucashier.component.UCashierButton;
import com.norlatix.ucashier.data.CardListInfo;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.data.IntPair;
import com.norlatix.ucashier.data.Order;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.data.ThemeConfig;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.listener.ResultListener;
import com.norlatix.ucashier.presenter.CashierContract;
import com.norlatix.ucashier.presenter.CashierPresenter;
import com.norlatix.ucashier.utils.ResultUtils;
import com.norlatix.ucashier.viewholder.PayTypeListAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class UCashierFragment extends BaseUCashierFragment implements CashierContract.CashierView, AutoSave {
    private static final String LOG_TAG = "UCashier_MainFragment";

    private View rootView;
    private ImageView backView;
    private ImageView helpView;
    private RecyclerView topListView;
    private RecyclerView bottomListView;
    private UCashierButton payButton;
    private RetentionLayout retentionLayout;
    private PayTypeListAdapter topAdapter;
    private PayTypeListAdapter bottomAdapter;
    private PayTypeItemHeader headerView;
    /**
     * Created lazily by showProgress and set to null by hideProgress, so each show after a hide
     * builds a new dialog.
     */
    private ProgressDialogFragment progressDialog;
    /**
     * Built on the first showToast and reused afterwards, with only its message changing; it is
     * released in doDestroy.
     */
    private UCashierAlertDialog errorDialog;
    private UCashierAlertDialog faqDialog;
    @AutoSave.AutoSavable
    private boolean errorDialogShown;
    @AutoSave.AutoSavable
    private String errorMessage;
    private MarqueeView marqueeView;
    /**
     * Last pay type picked in either list. The select listener compares it with the new pick to
     * reset the other list and to switch the retention strip, and getPayTypeInfo reads it.
     */
    private PayType selectedPayType;
    /**
     * Kept only so that slideOutView can ignore calls while a slide-out is still running.
     */
    private ObjectAnimator slideAnimator;

    /**
     * The listeners are final fields, so all of them are built here, before doActivityCreated
     * hands them to the adapters.
     */
    public UCashierFragment() {
        amountListener = (title, tips) -> showFaqDialog(title, tips);
        /**
         * 钱包余额块点击
         */
        walletClickListener = new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                openWalletChooser();
            }
        };
        /**
         * 优惠片点击
         */
        couponClickListener = new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                openCouponChooser();
            }
        };
        // One listener serves both adapters, so a pick in one list has to clear the other list's
        // selection by hand.
        payTypeClickListener = new PayTypeListAdapter.OnSelectListener() {
            @Override
            public void onSelected(PayType payType, PayType prevPayType) {
                ((CashierPresenter) getPresenter()).setPayList(payType);
                CommonLog.d(LOG_TAG, "pay type clicked : " + payType.payName);
                // Example: the old pick sits in the bottom list and the user taps a top item. The
                // top list holds the new pick but not the old one, so the bottom selection is
                // cleared. Picks within the same list touch neither adapter.
                if (topAdapter.containsPayType(payType) && !topAdapter.containsPayType(selectedPayType)) {
                    bottomAdapter.resetSelection();
                } else if (bottomAdapter.containsPayType(payType) && !bottomAdapter.containsPayType(selectedPayType)) {
                    topAdapter.resetSelection();
                }
                // 只在切换时弹
                if (selectedPayType != null) {
                    // Leaving a wallet-type pay type for another kind shows a strip for the coupon
                    // chosen on its default card, and switching back hides the strip. A switch
                    // between two pay types of the same kind changes nothing.
                    if (selectedPayType.isNorlatix() && !payType.isNorlatix()) {
                        // 之前是小米支付 现在不是
                        WalletCard card = ((CardListInfo) selectedPayType).getDefaultCard();
                        if (card != null) {
                            Coupon coupon = card.getSelectedCoupon();
                            if (coupon != null) {
                                retentionLayout.showCouponRetention(coupon); // 留客逻辑
                            }
                        }
                    } else if (!selectedPayType.isNorlatix() && payType.isNorlatix()) {
                        retentionLayout.hideRetention(); // 不显示留客条
                    }
                }
                // Updated last so that the checks above compare against the previous pick.
                selectedPayType = payType;
            }
        };
    }

    private void hideHelpIcon() {
        helpView.setVisibility(View.GONE);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Only the top adapter gets the wallet and coupon click listeners, because
        // openWalletChooser and openCouponChooser read the wallet from it.
        topAdapter = new PayTypeListAdapter(getActivity(), payTypeClickListener);
        topAdapter.setAllSubClickListener(walletClickListener);
        topAdapter.setChooseCouponClickListener(couponClickListener);
        topAdapter.setFaqListener(amountListener);
        topListView.setAdapter(topAdapter);
        topListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bottomAdapter = new PayTypeListAdapter(getActivity(), payTypeClickListener);
        bottomAdapter.setFaqListener(amountListener);
        bottomListView.setAdapter(bottomAdapter);
        bottomListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        retentionLayout.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                CommonLog.d(LOG_TAG, "retention clicked");
                topAdapter.notifyWalletChanged(5);
            }
        });
        // Paying starts with the permission request; the actual submission happens in
        // onPermissionGranted.
        payButton.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                CommonLog.d(LOG_TAG, "pay clicked");
                requestPayPermissions();
            }
        });
        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                CommonLog.d(LOG_TAG, "back arrow clicked");
                doBackPressed();
            }
        });

        StatusBarUtils.setStatusColor(getActivity(), true, true, Color.WHITE);

        // AutoSave fills errorDialogShown and errorMessage back in; the dialog is rebuilt through
        // showToast, which stores the message again.
        if (savedInstanceState != null && errorDialogShown) {
            if (!TextUtils.isEmpty(errorMessage)) {
                // 恢复之前显示的错误弹窗
                showToast(errorMessage);
            }
        }
        ((CashierPresenter) getPresenter()).selectCard(getActivity().getTaskId());
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed on to the presenter.
        super.doActivityResult(requestCode, resultCode, data);
        ((CashierContract.CashierPresenter) getPresenter()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doBackPressed() {
        // When there is no order, or the order asks for no exit tip, back exits at once.
        Order order = ((CashierContract.CashierPresenter) getPresenter()).getCashierData();
        if (order == null || !order.isShowExitTip()) {
            CommonLog.d(LOG_TAG, "tradeInfo is null or no need to show retain dialog, do finish");
            super.doBackPressed();
            return;
        }
        // Minutes left are the remaining seconds minus the seconds since creation, divided by 60
        // and rounded. Example: 900 s remaining and created 300 s ago gives 600 / 60 = 10, and the
        // dialog shows 10. With 29 s left, 0.48 rounds to 0 and the page exits.
        long now = System.currentTimeMillis();
        long createTime = order.getCreateTime();
        int remainedTime = Math.round((order.getRemainingTime() -
                ((now - createTime) / 1000f)) / 60f);
        if (remainedTime <= 0) { // 到期自动退出
            CommonLog.d(LOG_TAG, "order timeout, do finish");
            super.doBackPressed();
        } else { // 显示留客弹窗
            showRetentionDialog(order, remainedTime);
        }
    }

    @Override
    public void doDestroy() {
        // ThemeHolder holds the theme that the pay button and every dialog here read; it is
        // cleared only after the dialogs have been released.
        releaseDialog(errorDialog);
        releaseDialog(faqDialog);
        ThemeHolder.clear();
        super.doDestroy();
    }

    @Override
    public void doDestroyView() {
        super.doDestroyView();
        // 当前页面销毁时停止计时
        if (headerView != null) {
            headerView.stopCountdown();
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.doFragmentResult(requestCode, resultCode, data);
        // 1001 is the request code openWalletChooser uses and 2001 the one openCouponChooser uses;
        // both pickers return the chosen position under "index".
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                int selected = data.getInt("index");
                CardListInfo curWallet = topAdapter.getWallet();
                if (curWallet == null) {
                    return;
                }
                if (selected != curWallet.getSelectedPosition()) {
                    // 有变化才刷新
                    curWallet.setSelectedPosition(selected);
                    topAdapter.notifyWalletChanged(3);
                }
                // Picking a card of type zero pays right away. The call is posted to the root view
                // with a 100 ms delay and follows the same permission path as the pay button.
                if (curWallet.cardList.get(selected).isTypeZero()) {
                    rootView.postDelayed(() -> requestPayPermissions(), 100);
                }
            }
        } else if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                int selected = data.getInt("index");
                // setPayList is called again only when the wallet's default index equals its
                // selected index; otherwise the coupon change stays in the adapter.
                topAdapter.setWalletChoice(selected);
                CardListInfo wallet = topAdapter.getWallet();
                if (wallet != null && wallet.getDefaultIndex() == wallet.getSelectedIndex()) {
                    ((CashierPresenter) getPresenter()).setPayList(wallet);
                }
            }
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views; doActivityCreated wires adapters and listeners later and relies on
        // these fields being set.
        rootView = inflater.inflate(R.layout.ucashier_main, container, false);
        backView = rootView.findViewById(R.id.back);
        helpView = rootView.findViewById(R.id.help);
        headerView = rootView.findViewById(R.id.ptih_ucashier);
        topListView = rootView.findViewById(R.id.ferv_list_top_ucashier);
        bottomListView = rootView.findViewById(R.id.ferv_list_bottom_ucashier);
        payButton = rootView.findViewById(R.id.button_text);
        retentionLayout = rootView.findViewById(R.id.retention_layout);
        marqueeView = rootView.findViewById(R.id.marquee);
        return rootView;
    }

    @Override
    public void doPause() {
        super.doPause();
        if (headerView != null) {
            if (headerView.isCountdownActive()) {
                headerView.pauseCountdown();
            }
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        if (headerView != null) {
            // On resume the header is released only when its countdown is not active.
            if (!headerView.isCountdownActive()) {
                headerView.release();
            }
        }
    }

    @Override
    public void finish() {
        // When the page is visible, finishing waits for the slide-out to end, then hides the root
        // view and finishes with the stored result; otherwise it finishes at once.
        if (rootView.getVisibility() == View.VISIBLE) {
            slideOutView(rootView, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.INVISIBLE);
                    finishWithResult();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            finishWithResult();
        }
    }

    @Override
    public void handleProgress(int type, boolean isStart) {
        CommonLog.d(LOG_TAG, "handleProgress, isStart : " + isStart);
        // The type is passed through to showProgress, where 0 shows the dialog at once and 1 shows
        // it after 500 ms.
        if (isStart) {
            showProgress(type, getString(R.string.ucashier_loading));
        } else {
            hideProgress();
        }
    }

    @Override
    public IPresenter onCreatePresenter() {
        return new CashierPresenter(getTaskManager());
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();

        // Sorts the denied permissions: phone state clears one flag, and either storage permission
        // clears the other. Both denied gives the combined message, phone state alone gives its
        // own message, and every other case gives the storage message.
        String[] allPermissions = PermissionUtils.getPayPermissionList();
        String[] rejectPermissions = PermissionUtils.getUngrantedPermissions(getActivity(), allPermissions);

        boolean privilegedPermission = true;
        boolean storagePermission = true;

        for (String permission : rejectPermissions) {
            if (TextUtils.equals(permission, "android.permission.READ_PHONE_STATE")) {
                privilegedPermission = false;
            } else if (TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE") ||
                    TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")) {
                storagePermission = false;
            }
        }
        String permissionMessage = "";
        if (!privilegedPermission && !storagePermission) {
            permissionMessage = getString(R.string.ucashier_permission_phone_state_storage);
        } else if (!privilegedPermission) {
            permissionMessage = getString(R.string.ucashier_permission_phone_state);
        } else {
            permissionMessage = getString(R.string.ucashier_permission_storage);
        }
        Toast.makeText(getActivity(), getString(R.string.ucashier_toast_permission, permissionMessage), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPermissionGranted() {
        // Only after permissions are granted is the current selection from getPayTypeInfo sent to
        // the presenter; the selection is null when nothing is selected.
        super.onPermissionGranted();
        ((CashierContract.CashierPresenter) getPresenter()).setCashierInfo(getPayTypeInfo());
    }

    @Override
    public void start(Function<Fragment> onFragmentCreate) {
        // Hands this fragment to the caller's callback synchronously.
        onFragmentCreate.call(this);
    }

    private void showMarquee(String tips) {
        // Null or empty tips hide the marquee instead of showing a blank bar.
        if (TextUtils.isEmpty(tips)) {
            marqueeView.setVisibility(View.GONE);
        } else {
            marqueeView.setText(tips);
            marqueeView.setVisibility(View.VISIBLE);
        }
    }

    private void onErrorDialogClick(DialogInterface dialog, int which) {
        errorDialogShown = false;
        dialog.dismiss();
    }

    /**
     * Returns the selection pair of the list that holds selectedPayType. The top list counts only
     * when the pick is a CardListInfo; otherwise the bottom list is checked. Returns null when
     * nothing is selected or neither case matches.
     */
    private IntPair getPayTypeInfo() {
        if (selectedPayType != null) {
            if (topAdapter != null && topAdapter.containsPayType(selectedPayType) && selectedPayType instanceof CardListInfo) {
                return topAdapter.getCouponSelection();
            } else if (bottomAdapter.containsPayType(selectedPayType)) {
                IntPair info = bottomAdapter.getCouponSelection();
                if (info != null) {
                    CommonLog.d(LOG_TAG, "term: " + info.first + " ; inn : " + info.second);
                }
                return info;
            }
        }
        return null;
    }

    private void openCouponChooser() {
        CardListInfo wallet = topAdapter.getWallet();
        if (wallet == null) {
            CommonLog.d(LOG_TAG, "wallet pay type is null");
            return;
        }
        WalletCard selectedCard = wallet.getSelectedCard();
        Bundle couponArgs = new Bundle();
        couponArgs.putInt("index", selectedCard.getSelectedPosition());
        couponArgs.putSerializable("couponList", selectedCard.getCoupons());
        // Opens the coupon picker in a dialog activity with the selected card's coupons and
        // current coupon position; the choice comes back in doFragmentResult under 2001.
        startFragmentForResult(ChooseCouponFragment.class, couponArgs, 2001,
                null, UCashierDialogActivity.class);
    }

    private void disablePayButton() {
        payButton.setEnabled(false);
    }

    private void requestPayPermissions() {
        // The presenter's bind ids are what gets requested; the outcome lands in
        // onPermissionGranted or onPermissionDenied.
        requestPermissions(((CashierContract.CashierPresenter) getPresenter()).getBindIds());
    }

    /**
     * Reuses one non-cancelable progress dialog and updates its message. Type 0 shows it at once,
     * type 1 defers it by 500 ms through showDelayed, and any other type only builds or updates
     * it.
     */
    protected void showProgress(int type, String message) {
        if (progressDialog == null) {
            ProgressDialogFragment.ProgressDialogFragmentBuilder builder = new ProgressDialogFragment.ProgressDialogFragmentBuilder();
            progressDialog = builder.setMessage(message).create();
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setMessage(message);
        }
        if (type == 0) {
            progressDialog.show(getFragmentManager(), "UCashierDialog");
        } else if (type == 1) {
            progressDialog.showDelayed(this, 500);
        }
    }

    @Override
    public void showCashier(Order tradeInfo) {
        // Called once the presenter has the order. It themes the pay button and slides the page in
        // from the right, then fills the marquee, the header, the top list with its extra pay
        // types, and the bottom list.
        payButton.setThemeInfo(ThemeHolder.getTheme());
        rootView.setVisibility(View.VISIBLE);
        slideInView(rootView);
        showMarquee(tradeInfo.getNoticeMessage());
        updateHeader(tradeInfo.getThemeInfo(), tradeInfo.getRemainingTime(), tradeInfo.getCreateTime());
        hideHelpIcon();
        topAdapter.setPayTypes(tradeInfo.getPayTypes(), tradeInfo.getMorePayTypes());
        showBottomList(tradeInfo.getBottomPayTypes());
    }

    private void finishWithResult() {
        // Skipped when the fragment is detached or the activity is already finishing, so repeated
        // finish calls set the result once.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(getResultCode(), ResultUtils.toIntent(getResultData()));
            getActivity().finish();
        }
    }

    public void openWalletChooser() {
        CardListInfo wallet = topAdapter.getWallet();
        if (wallet == null) {
            CommonLog.d(LOG_TAG, "wallet pay type is null");
            return;
        }
        // The wallet picker receives the pay amount, the current position and the card list; its
        // choice returns in doFragmentResult under 1001.
        long payAmount = ((CashierPresenter) getPresenter()).getPayAmount();
        Bundle walletChooserArgs = new Bundle();
        walletChooserArgs.putLong("amount", payAmount);
        walletChooserArgs.putInt("index", wallet.getSelectedPosition());
        walletChooserArgs.putSerializable("payTypes", wallet.cardList);
        startFragmentForResult(ChooseWalletPayTypeFragment.class, walletChooserArgs, 1001,
                null, UCashierDialogActivity.class);

    }

    protected void hideProgress() {
        if (progressDialog != null) {
            // dismissAllowingStateLoss lets this run after state is saved, and clearing the field
            // makes the next showProgress build a fresh dialog.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }

    private void updateHeader(ThemeConfig themeInfo, long time, long createTime) {
        ThemeConfig.ThemeColors colors = null;
        // Colors follow night mode; without a theme or colors, the header keeps its own number
        // color.
        if (themeInfo != null) {
            colors = themeInfo.getTheme(Utils.isNightMode(getActivity()));
        }
        if (colors != null) {
            headerView.setNumColor(colors.getOrderFeeColor());
        }
        // Integer.MIN_VALUE is treated as no countdown, and the header shrinks to its no-count
        // height. Otherwise the seconds already elapsed are subtracted. Example: time 600 and
        // created 125,400 ms ago gives 600 - round(125.4) = 475 s. When the countdown runs out,
        // the pay button is disabled.
        if (time != Integer.MIN_VALUE) {
            long newTime = time - Math.round((System.currentTimeMillis() - createTime) / 1000f);
            headerView.startCountdown(newTime, () -> disablePayButton());
        } else {
            headerView.getLayoutParams().height = getResources()
                    .getDimensionPixelOffset(R.dimen.ucashier_header_content_height_no_count);
        }
    }

    @SensorsDataInstrumented
    private void onRetentionNegative(DialogInterface dialog, int which) {
        CommonLog.d(LOG_TAG, "retention dialog negative btn clicked, do finish");
        // Leaving from the retention dialog goes through finish, so the slide-out and the result
        // handling still apply.
        finish();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    @SensorsDataInstrumented
    private static void onRetentionPositive(DialogInterface dialog, int which) {
        // Staying only logs and tracks the click.
        CommonLog.d(LOG_TAG, "retention dialog positive btn clicked, stay");
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    private void showBottomList(List<PayType> bottomList) {
        // A null or empty list hides the bottom list; the bottom adapter never gets a list of
        // extra pay types.
        if (bottomList == null || bottomList.isEmpty()) {
            CommonLog.d(LOG_TAG, "bottom list is empty");
            bottomListView.setVisibility(View.GONE);
        } else {
            bottomListView.setVisibility(View.VISIBLE);
            bottomAdapter.setPayTypes(bottomList, null);
        }
    }

    @Override
    public void updateProgress(long countDown, long payAmount) {
        // headerView is null until doInflateView runs, so an early update is only logged.
        if (headerView == null) {
            CommonLog.e(LOG_TAG, "mHeaderView is null");
            return;
        }
        headerView.setAmount(countDown, payAmount);
        payButton.setText(getString(R.string.ucashier_confirm_button_text, Utils.getFullPrice(payAmount)));
    }

    @Override
    public void showToast(String message) {
        // Shows a blocking error dialog rather than a toast. The message is stored first for
        // AutoSave, and its HTML is rendered.
        errorMessage = message;

        if (errorDialog == null) {
            errorDialog = new UCashierAlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.ucashier_pre_pay_error_dialog_title))
                    .setMessage(Html.fromHtml(message))
                    .setStyle(UCashierAlertDialog.STYLE_CENTER)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ucashier_pre_pay_error_btn_text),
                            (dialog, which) -> onErrorDialogClick(dialog, which)).create();
            errorDialog.setOnShowListener(dialog -> onErrorDialogShown(dialog));
        } else {
            errorDialog.setMessage(Html.fromHtml(message));
        }
        errorDialog.show();
        errorDialog.setThemeInfo(ThemeHolder.getTheme());
    }

    private void onErrorDialogShown(DialogInterface dialog) {
        errorDialogShown = true;
    }

    private void showFaqDialog(String title, String tips) {
        CommonLog.d(LOG_TAG, "show faq dialog");
        UCashierAlertDialog.Builder builder;
        // One FAQ dialog is reused, with its title and HTML tips replaced on later calls; the
        // amount listener of either list opens it.
        if (faqDialog == null) {
            builder = new UCashierAlertDialog.Builder(getActivity());
            faqDialog = builder.setTitle(title)
                    .setMessage(Html.fromHtml(tips))
                    .setCancelable(false)
                    .setStyle(UCashierAlertDialog.STYLE_SHEET)
                    .setPositiveButton(getResources().getString(R.string.ucashier_pre_pay_error_btn_text),
                            (dialog, which) -> onFaqDismiss(dialog, which))
                    .create();
        } else {
            faqDialog.setTitle(title);
            faqDialog.setMessage(Html.fromHtml(tips));
        }
        faqDialog.show();
        faqDialog.setThemeInfo(ThemeHolder.getTheme());
    }

    @SensorsDataInstrumented
    private static void onFaqDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    @Override
    public void showMessage(int resultCode, String msg, String info) {
        CommonLog.d(LOG_TAG, "UCashier return result, code: " + resultCode + ", message: " + msg);
        // The presenter's code is mapped to an activity result code and data, which
        // finishWithResult later hands to the activity.
        setResult(ResultUtils.toResultCode(resultCode), ResultUtils.buildResultData(resultCode, msg, info));
        finish();
    }

    private void showRetentionDialog(Order order, int remainedTime) {
        String message;
        // The order's own exit tip takes precedence; otherwise a default message with the minutes
        // computed in doBackPressed is used.
        if (TextUtils.isEmpty(order.getTipsWhenExit())) {
            message = getResources().getString(R.string.ucashier_retention_dia_msg, String.valueOf(remainedTime));
        } else {
            message = order.getTipsWhenExit();
        }
        // Built fresh on each back press rather than kept in a field like the error and FAQ
        // dialogs.
        UCashierAlertDialog dialog = new UCashierAlertDialog.Builder(getActivity())
                .setStyle(UCashierAlertDialog.STYLE_CENTER)
                .setTitle(getResources().getString(R.string.ucashier_retention_dia_title))
                .setMessage(message)
                .setNegativeButton(R.string.ucashier_retention_dia_negative_btn_text,
                        (dialogInterface, which) -> onRetentionNegative(dialogInterface, which))
                .setPositiveButton(R.string.ucashier_retention_dia_positive_btn_text,
                        (dialogInterface, which) -> onRetentionPositive(dialogInterface, which)).create();
        dialog.show();
        dialog.setThemeInfo(ThemeHolder.getTheme());
    }

    private void slideInView(final View view) {
        // Moves the view from one width to the right back to its place over 300 ms.
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(view, "translationX",
                /*start*/view.getWidth(), /*end*/0);
        inAnimator.setInterpolator(new DecelerateInterpolator());
        inAnimator.setDuration(300);
        inAnimator.start();
    }

    private void slideOutView(View view, Animator.AnimatorListener listener) {
        // A second call made while the slide-out runs is ignored together with its listener, so
        // only the first caller's onAnimationEnd finishes the activity.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            return;
        }
        slideAnimator = ObjectAnimator.ofFloat(view, "translationX", /*start*/0, /*end*/view.getWidth());
        slideAnimator.setDuration(300);
        slideAnimator.addListener(listener);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.start();

    }

    /**
     * 监听器
     **/
    private final ResultListener amountListener;
    private final View.OnClickListener walletClickListener;
    private final View.OnClickListener couponClickListener;
    /**
     * Shared by both adapters, so it handles selection across the two lists.
     */
    private final PayTypeListAdapter.OnSelectListener payTypeClickListener;

}
