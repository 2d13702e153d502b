/*
 * Shows a wallet info page with a balance, a bank-card count, a list of NFC cards and a "more
 * settings" entry, filled in through the view callbacks of NorlatixInfoContract by a
 * NorlatixInfoPresenter. doInflateView picks an error layout or the main layout from the agreement
 * state, and initView and showUnsupported each touch only the views of one of those layouts. Taps
 * on the areas go through one throttled listener. It asks for login when there is no account, and
 * otherwise opens a deeplink or entry with the shared request code. The returning
 * ActivityResultEvent then triggers a presenter reload. The isStandalone flag for freeform windows
 * decides whether the toolbar title or the in-page title is shown, and in the normal case the
 * scroll position cross-fades the two.
 */
package com.norlatix.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.helper.widget.Layer;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.base.pub.BaseActivity;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.common.util.ObjectUtils;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.eventbus.EventBusUtils;
import com.norlatix.common.data.track.EventTracker;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.info.R;
import com.norlatix.info.adapter.NFCCardsAdapter;
import com.norlatix.info.model.UserWalletInfo;
import com.norlatix.info.model.NfcCardInfo;
import com.norlatix.info.event.ActivityResultEvent;
import com.norlatix.info.presenter.NorlatixInfoContract;
import com.norlatix.info.presenter.NorlatixInfoPresenter;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.account.AccountCallbacks;
import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.account.ChildAccountDialogHelper;
import com.xiaomi.jr.scaffold.cta.CtaPrefs;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;

import com.norlatix.sdk.util.StatusBarUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NorlatixInfoFragment extends BaseFragment implements NorlatixInfoContract.NorlatixInfoView {

    private static final String TAG = "NorlatixInfoFragment";
    private TextView balanceNum;
    private TextView bankCardNum;
    private Layer balanceClickArea;
    private Layer bankCardClickArea;
    private Layer moreSettingClickArea;
    private RecyclerView nfcCardsRecycler;
    private NFCCardsAdapter nfcCardsAdapter;
    private Group nfcInfoGroup;
    /**
     * True when MiuiUtils reports the activity intent as a freeform window. It is set in doCreate
     * and read again on configuration change, and it decides title visibility, the back arrow and
     * whether navigations add FLAG_ACTIVITY_NEW_TASK.
     */
    private boolean isStandalone;
    private TextView toolbarTitle;
    private ScrollView scrollView;
    private TextView titleView;
    /**
     * Filled in by a runnable posted in setupScrollBehavior once the title has been laid out.
     * Until then it is 0, so the fade and snap math relies on it being set by the first real
     * scroll.
     */
    private int titleHeight;
    private TextView moreSettingTitle;
    private Button confirmButton;
    private ImageView errorView;

    /**
     * One instance serves the balance, bank-card and more-settings areas, and the branch is chosen
     * by the id of the view that was tapped.
     */
    private ThrottledClickListener areaClickListener = new ThrottledClickListener() {
        @Override
        protected void onThrottledClick(View v) {
            super.onThrottledClick(v);
            if (AccountUtils.getAccount() == null) {
                startXiaomiLogin();
            } else {
                ChildAccountDialogHelper.showChildAccountDialog(getActivity().getApplicationContext());
                // 所有跳转的requestCode都使用这个，方便更新
                Bundle options = new Bundle();
                // Every navigation from this page uses REQUEST_CODE, and onEvent reloads only for
                // that code. A new destination must reuse it, or the page will not refresh when the
                // user returns.
                options.putInt("__mifi_request_code", NorlatixInfoContract.REQUEST_CODE);
                // In a freeform window the destination is started with FLAG_ACTIVITY_NEW_TASK,
                // passed through the options bundle.
                if (isStandalone) {
                    options.putInt("__mifi_intent_flags",
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // May be null before the presenter has loaded wallet data. Each branch below then
                // falls back to a fixed URL or entry.
                UserWalletInfo info = ((NorlatixInfoPresenter) getPresenter()).getWalletInfo();

                int id = v.getId();
                if (id == R.id.balance_click_area) {
                    WalletLogger.debug(TAG, "balanceClickArea click");
                    // The fixed BALANCE_URL is used unless the server info supplies a non-empty
                    // balanceUrl.
                    String balanceUrl = UrlConstants.BALANCE_URL;
                    if (info != null && !TextUtils.isEmpty(info.balanceUrl)) {
                        balanceUrl = info.balanceUrl;
                    }
                    DeeplinkUtils.openDeeplink(getActivity(), getResources().getString(R.string.norlatix_info_balance),
                            balanceUrl, null, options);
                    EventTracker.trackViewClick("balance_click_view", "NorlatixInfo");
                } else if (id == R.id.bank_card_click_area) {
                    WalletLogger.debug(TAG, "bankCardArea click");
                    // A non-empty server URL opens as a deeplink. Otherwise the
                    // "norlatix.cardList" entry is started from this fragment with the same
                    // request code, so the reload on return still happens.
                    if (info != null && !TextUtils.isEmpty(info.bankCardListUrl)) {
                        String cardListUrl = info.bankCardListUrl;
                        DeeplinkUtils.openDeeplink(getActivity(), getResources().getString(R.string.norlatix_info_payment_card),
                                cardListUrl, null, options);
                    } else {
                        EntryManager.getInstance().enterEntry("norlatix.cardList",
                                NorlatixInfoFragment.this, options, NorlatixInfoContract.REQUEST_CODE);
                    }
                    EventTracker.trackViewClick("bankcard_click_view", "NorlatixInfo");
                } else if (id == R.id.more_setting_click_area) {
                    WalletLogger.debug(TAG, "moreSettingArea click");
                    boolean hasExtra = ((NorlatixInfoPresenter) getPresenter()).hasExtraInfo();
                    // The extra URL is used only when the info is present and the presenter
                    // reports extra info. The same hasExtraInfo check sets the title in
                    // updateMoreSetting, so the label and the destination match.
                    if (info == null || !hasExtra) {
                        DeeplinkUtils.openDeeplink(getActivity(), null, UrlConstants.MORE_SETTINGS_URL, null, options);
                    } else {
                        DeeplinkUtils.openDeeplink(getActivity(), null, info.extraUrl, null, options);
                    }
                    EventTracker.trackViewClick("moresetting_click_view", "NorlatixInfo");
                }
            }

        }
    };

    /**
     * Receives the result of the login started by startXiaomiLogin when an area is tapped without
     * an account.
     */
    private AccountCallbacks.LoginCallback loginCallback = new AccountCallbacks.LoginCallback() {
        @Override
        public void onResult(int resultCode) {
            // Any other code than RESULT_OK, including cancel, only logs and leaves the page as
            // it is.
            if (resultCode == Activity.RESULT_OK) {
                WalletLogger.debug(TAG, "xiaomi account login success");
                ((NorlatixInfoContract.Presenter) getPresenter()).reload();
            } else {
                WalletLogger.debug(TAG, "xiaomi account login failed, code: " + resultCode);
            }
        }
    };

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        // Registered here and unregistered in doDestroy so ActivityResultEvent events reach this
        // fragment for its whole lifetime.
        EventBusUtils.register(this);

        // Reads the intent of the hosting activity, so it needs the fragment to be attached here.
        isStandalone = MiuiUtils.isFreeformWindow(getActivity().getIntent());
    }

    @Override
    public void doDestroy() {
        super.doDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 未签署协议情况下
        View view;
        // When the agreement has not been passed, only confirmButton, errorView and titleView are
        // bound. Every other view field stays null, so the wallet and NFC callbacks must not run
        // in this state.
        if (!CtaPrefs.getPassed()) {
            view = inflater.inflate(R.layout.norlatix_info_error, container, false);
            confirmButton = view.findViewById(R.id.confirm_authorize);
            errorView = view.findViewById(R.id.error_view);
            titleView = view.findViewById(R.id.title);
        } else {
            view = inflater.inflate(R.layout.norlatix_info, container, false);
            // The cast assumes the root of norlatix_info is a ScrollView; setupScrollBehavior relies
            // on it.
            scrollView = (ScrollView) view;
            balanceNum = view.findViewById(R.id.balance_num);
            bankCardNum = view.findViewById(R.id.bank_card_num);
            balanceClickArea = view.findViewById(R.id.balance_click_area);
            bankCardClickArea = view.findViewById(R.id.bank_card_click_area);
            moreSettingClickArea = view.findViewById(R.id.more_setting_click_area);
            nfcCardsRecycler = view.findViewById(R.id.nfc_cards_rv);
            nfcInfoGroup = view.findViewById(R.id.nfc_info_group);
            titleView = view.findViewById(R.id.title);
            moreSettingTitle = view.findViewById(R.id.more_setting_title);
        }
        return view;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Page-end tracking uses the same agreement check as page-start in doResume, so start and
        // end records come in pairs.
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageEnd(getActivity(), "NorlatixInfo");
        }
    }

    @Override
    public void doResume() {
        super.doResume();
        boolean isDarkMode = AppUtils.isDarkMode();
        // The status bar style is applied on every resume, so a change of dark mode while the page
        // is paused is picked up.
        StatusBarUtils.setTranslucentStatusMode(getActivity(), isDarkMode
                ? StatusBarUtils.FLAG_WINDOW_TRANSLUCENT_STATUS_DARK : StatusBarUtils.FLAG_WINDOW_TRANSLUCENT_STATUS_LIGHT);
        if (CtaPrefs.getPassed()) {
            TrackingUtils.recordPageStart(getActivity(), "NorlatixInfo");
        }
        CtaPrefs.setForced(false);
    }

    @Override
    public void showNfcError(int errCode) {
        WalletLogger.debug(TAG, "handleCardInfoError :" + errCode);
        // On any NFC error code the whole NFC section is hidden, not just the list.
        nfcInfoGroup.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        setupToolbar();
        // setupToolbar has already set the title visibility. This branch also decides whether the
        // scroll-driven fade is installed, which only happens when not standalone.
        if(isStandalone){
            titleView.setVisibility(View.GONE);
        }else {
            setupScrollBehavior();
            toolbarTitle.setAlpha(0);
        }
        // Only two areas get the listener here. The more-settings area is bound later in
        // updateMoreSetting, after a wallet result or error arrives, so it is not tappable before
        // then.
        bindClickListeners();
    }

    @Override
    public void showUnsupported() {
        // Runs against the error layout, where confirmButton exists. setupToolbar also uses
        // titleView, which that layout provides too.
        setupToolbar();

        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                super.onThrottledClick(v);
                // Restarts this same page in a new NorlatixInfoActivity and closes the current one,
                // so the new instance can inflate the normal layout once the agreement has been
                // passed.
                startFragmentForResult(NorlatixInfoFragment.class, null, 0, null, NorlatixInfoActivity.class);
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 在freeform模式下，修改了布局，这时候重新判定一下
        isStandalone = MiuiUtils.isFreeformWindow(getActivity().getIntent());
        setupToolbar();
        // errorView is non-null only when the error layout was inflated. Its top margin is read
        // again from the dimension resource so it takes the value for the new configuration.
        if (errorView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) errorView.getLayoutParams();
            params.setMargins(params.leftMargin, getResources().getDimensionPixelSize(R.dimen.norlatix_info_logo_margin_top),
                    params.rightMargin, params.bottomMargin);
            errorView.setLayoutParams(params);
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new NorlatixInfoPresenter();
    }

    @Override
    protected boolean isTransNavSupported() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityResultEvent data) {

        WalletLogger.debug(TAG, "receive event : " + this);

        int requestCode = data.getRequestCode();
        // Events with any other request code are ignored, since only navigations started from this
        // page use REQUEST_CODE.
        if (requestCode == NorlatixInfoContract.REQUEST_CODE) {
            ((NorlatixInfoContract.Presenter) getPresenter()).reload();
        }
    }

    /**
     * 更新NFC卡信息
     */
    @Override
    public void showNfcCards(List<NfcCardInfo> list) {
        WalletLogger.debug(TAG, "updateNFCCardInfo");
        // When ObjectUtils.isEmpty reports the list as empty, the section is hidden and the
        // existing adapter is left untouched.
        if (ObjectUtils.isEmpty(list)) {
            nfcInfoGroup.setVisibility(View.GONE);
            return;
        }
        nfcInfoGroup.setVisibility(View.VISIBLE);
        // The layout manager, spacing decoration and adapter are created only for the first
        // non-empty list. Later lists go through setCards, so the decoration is never added twice,
        // which would stack its offsets.
        if (nfcCardsAdapter == null) {
            nfcCardsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            nfcCardsRecycler.addItemDecoration(new LinearSpacingItemDecoration());
            nfcCardsAdapter = new NFCCardsAdapter(getActivity(), list);
            nfcCardsRecycler.setAdapter(nfcCardsAdapter);
        } else {
            nfcCardsAdapter.setCards(list);
        }
    }

    @Override
    public void showWalletInfo(UserWalletInfo walletInfo) {
        WalletLogger.debug(TAG, "updatePayInfo");
        // A null result hides both numbers and does not call updateMoreSetting, so the
        // more-settings area stays as it was.
        if (walletInfo == null) {
            balanceNum.setVisibility(View.GONE);
            bankCardNum.setVisibility(View.GONE);
        } else {
            // An empty balance or card count leaves its view untouched, so an earlier value or the
            // layout's default visibility remains.
            if (!TextUtils.isEmpty(walletInfo.balance)) {
                balanceNum.setVisibility(View.VISIBLE);
                balanceNum.setText(walletInfo.balance);
                balanceClickArea.setContentDescription(getResources().getString(R.string.norlatix_info_balance) + walletInfo.balance);
            }
            if (!TextUtils.isEmpty(walletInfo.bankcardNum)) {
                bankCardNum.setVisibility(View.VISIBLE);
                bankCardNum.setText(walletInfo.bankcardNum);
                bankCardClickArea.setContentDescription(getResources().getString(R.string.norlatix_info_payment_card) + walletInfo.bankcardNum);
            }
            updateMoreSetting(((NorlatixInfoPresenter) getPresenter()).hasExtraInfo());
        }
    }

    @Override
    public void showWalletError(int errCode, String errMsg) {
        // On error the area is still shown and bound, with the layout's default title. A tap then
        // goes to MORE_SETTINGS_URL because hasExtraInfo is passed as false here.
        updateMoreSetting(false);
    }

    private void setupScrollBehavior() {
        // Nested scrolling is turned off so the RecyclerView moves with the outer ScrollView
        // instead of scrolling on its own.
        nfcCardsRecycler.setNestedScrollingEnabled(false);

        // Posted so the height is read after the title has been measured and laid out.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                titleHeight = titleView.getHeight();
            }
        });

        // Both listeners are installed only on API 23 and up. Below that the titles keep the
        // alphas set in initView and setupToolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                float alpha = 0;
                if (scrollY <= titleHeight) {
                    // The title fades linearly over its own height. For example, with titleHeight
                    // 100 and scrollY 30, alpha is 0.7, so the page title shows at 0.7 and the
                    // toolbar title at 0.3. At scrollY 97 the raw 0.03 drops to 0, so the toolbar
                    // title is fully shown.
                    alpha = (titleHeight - scrollY) * 1f / titleHeight;
                    if (alpha < 0.05f) {
                        // 过小的透明度直接置为0
                        alpha = 0;
                    }
                    // The clamp covers negative scrollY, for example from overscroll, where the
                    // raw value would exceed 1.
                    if (alpha > 1) {
                        alpha = 1;
                    }
                    toolbarTitle.setAlpha(1 - alpha);
                    titleView.setAlpha(alpha);
                } else {
                    toolbarTitle.setAlpha(1f);
                    titleView.setAlpha(0);
                }
            });
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The snap runs only on finger release while the scroll is inside the title
                    // zone. It is posted so it reads the scroll position after the ScrollView has
                    // handled the release.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && scrollView.getScrollY() <= titleHeight) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int y = scrollView.getScrollY();
                                // The scroll snaps to whichever end is nearer. With titleHeight
                                // 100, y 60 snaps to 100 and y 40 snaps to 0.
                                if (y >= titleHeight / 2) {
                                    y = titleHeight;
                                } else {
                                    y = 0;
                                }
                                scrollView.smoothScrollTo(0, y);
                            }
                        });
                    }
                    // Returning false lets the ScrollView still receive and handle every touch
                    // event.
                    return false;
                }
            });
        }
    }

    private void startXiaomiLogin() {
        // 账号登录
        AccountManager2.getInstance().login(getActivity(), loginCallback);
    }

    private void bindClickListeners() {
        balanceClickArea.setOnClickListener(areaClickListener);
        bankCardClickArea.setOnClickListener(areaClickListener);
    }

    private void setupToolbar() {
        // Only the title styling is skipped when the fragment has no activity. The toolbar code
        // below calls getActivity() again.
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity!=null) {
            activity.setTitle(R.string.norlatix_info_title);
            toolbarTitle = activity.getToolbarTitleText();
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.norlatix_info_text_size_title));
            toolbarTitle.setTextColor(getResources().getColor(R.color.norlatix_text_color_black_alpha_80_daynight));
            // If Typeface.create throws, the exception is only printed and the title keeps its
            // previous typeface.
            try {
                toolbarTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In a freeform window the toolbar title stays fully visible. Otherwise it starts
            // hidden and is faded in by the scroll listener.
            if (isStandalone) {
                toolbarTitle.setAlpha(1);
            }else{
                toolbarTitle.setAlpha(0);
            }
        }

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // 设置高度
        toolbar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.norlatix_info_toolbar_height));
        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.norlatix_color_white_daynight));

        if (isStandalone) {
            // freeform 模式固定展示tab头
            titleView.setVisibility(View.GONE);
            // In a freeform window there is no up arrow. Otherwise the back icon finishes the
            // activity and also reports the click to the analytics helper.
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            titleView.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.norlatix_action_bar_back);
            toolbar.setNavigationOnClickListener(view -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }

    /**
     * 更新更多设置信息
     */
    private void updateMoreSetting(boolean hasExtra) {
        // The area is shown on every call. Its title is replaced by extraTitle only when wallet
        // info exists and hasExtra is true, so otherwise the layout's text, or an earlier
        // extraTitle, remains.
        moreSettingClickArea.setVisibility(View.VISIBLE);
        UserWalletInfo info = ((NorlatixInfoPresenter) getPresenter()).getWalletInfo();
        if (info != null && hasExtra) {
            moreSettingTitle.setText(info.extraTitle);
            moreSettingClickArea.setContentDescription(info.extraTitle);
        }
        moreSettingClickArea.setOnClickListener(areaClickListener);
    }

    /**
     * RecyclerView布局间距管理类
     */
    public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the top offset is set: the first item gets the 8 margin and every later item
            // gets the 12 margin, read from dimension resources on each layout pass.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.norlatix_info_margin_8);
            } else {
                outRect.top = getResources().getDimensionPixelOffset(R.dimen.norlatix_info_margin_12);
            }
        }
    }

}
