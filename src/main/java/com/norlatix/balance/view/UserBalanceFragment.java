/*
 * Shows the user's balance screen as the view side of the balance contract. doInflateView binds
 * every child view; doActivityCreated then wires click handlers, the function list adapter and the
 * two clickable notices. The presenter created by onCreatePresenter calls showLoading, showBalance
 * or showError. showBalance formats the amount, fills the function list and picks normal or frozen
 * styling from the status. Frozen styling disables recharge, withdraw and record and shows the
 * service-contact notice. Recharge, withdraw and bind-card open with request codes, so the
 * presenter's handleResult can refresh or hide the notice.
 */
package com.norlatix.balance.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatix.balance.BalanceContract.BalanceView;
import com.norlatix.balance.R;
import com.norlatix.balance.component.ListItemView;
import com.norlatix.balance.model.BalanceFunctionItem;
import com.norlatix.balance.model.BalanceInfo;
import com.norlatix.balance.presenter.BalancePresenterImpl;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.wallet.component.AnnouncementView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 账户余额Fragment
 *
 */
public class UserBalanceFragment extends BasePaymentFragment
        implements BalanceView {

    /**
     * Passed with the FAQ entry id when the options menu FAQ item is tapped.
     */
    private static final String FAQ_URL = "https://app.wallet.example?id=norlatix.faq.userBalance&hybrid_up_mode=back";

    private View headerLayout;
    private TextView balanceValueView;
    private CommonErrorView errorView;
    private View normalLayout;

    private TextView noticeView;
    /**
     * Both notices are built once in buildNotices and reused by the style methods, which place one
     * of them in noticeView.
     */
    private SpannableStringBuilder frozenNotice;
    private SpannableStringBuilder noBankCardNotice;

    private AnnouncementView announcementView;

    private ListView functionList;
    private FunctionAdapter adapter;

    private ListItemView rechargeButton;
    private ListItemView withdrawButton;
    private TextView recordButton;
    private TextView headerTitleView;
    private ImageView recordArrow;

    /**
     * Retry handler given to the error view; it reruns the presenter's fetch and reports the click
     * to the analytics auto-track helper.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ((BalancePresenterImpl) getPresenter()).fetchBalance();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Throws when the span would run past the full text, so a mismatch between the hint and the
     * full string fails with all four values in the message.
     */
    private void checkSpanRange(String part, String total, int start, int end) {
        int totalLength = total.length();

        if (start > totalLength || end > totalLength) {
            throw new IllegalStateException("part: " + part + "; total: " + total
                    + "; start: " + start + "; end: " + end);
        }
    }

    /**
     * Each notice is the full localized sentence with the hint substituted in; indexOf locates the
     * hint so that only that part becomes clickable. For example, if the frozen text has 14
     * characters and the hint starts at 8 with length 6, the span covers 8 to 14, which passes
     * checkSpanRange.
     */
    private void buildNotices() {
        // 联系客服的提示语部分
        String contactNoticeHint = getString(R.string.norlatix_user_balance_call_service);
        // 余额冻结的提示内容，其中包含联系客服的提示语
        String noticeTotalString = getString(R.string.norlatix_user_balance_frozen, contactNoticeHint);
        frozenNotice = new SpannableStringBuilder(noticeTotalString);
        int startIndex = noticeTotalString.indexOf(contactNoticeHint);
        int endIndex = startIndex + contactNoticeHint.length();
        checkSpanRange(contactNoticeHint, noticeTotalString, startIndex, endIndex);
        // Tapping the hint dials the service phone. updateDrawState only recolors the text and
        // does not call super, so no underline is applied.
        frozenNotice.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                AppUtils.dialServicePhone(getActivity());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.norlatix_color_user_balance_clickable_notice));
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 绑定银行卡的提示语部分
        String bindCardNoticeHint = getResources().getString(R.string.norlatix_user_balance_bind_card_notice_hint);
        // 未绑卡的提示内容，其中包含绑定银行卡的提示语
        String bindCardNoticeTotalString = getResources().getString(R.string.norlatix_user_balance_no_bank_card_notice_hint, bindCardNoticeHint);
        noBankCardNotice = new SpannableStringBuilder(bindCardNoticeTotalString);
        int bindCardStartIndex = bindCardNoticeTotalString.indexOf(bindCardNoticeHint);
        int bindCardEndIndex = bindCardStartIndex + bindCardNoticeHint.length();
        checkSpanRange(bindCardNoticeHint, bindCardNoticeTotalString, bindCardStartIndex, bindCardEndIndex);
        // Tapping opens the bind-card entry with a miref source value and REQUEST_BIND_CARD, so a
        // successful result makes the presenter call hideNotice. This span does not call super in
        // updateDrawState, so it leaves the color to noticeView and only adds an underline.
        noBankCardNotice.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                Bundle bindCardParams = new Bundle();
                bindCardParams.putString("miref", "userBalance");
                EntryManager.getInstance().enterEntry("norlatix.bindCard",
                        UserBalanceFragment.this, bindCardParams, BalancePresenterImpl.REQUEST_BIND_CARD);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, bindCardStartIndex, bindCardEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Frozen styling darkens text, dims recharge and withdraw to half alpha, and makes them and
     * the record button unclickable, then shows the service-contact notice. It sets the same
     * header, arrow, alpha and clickable properties as applyNormalStyle, so a later refresh can
     * switch styles either way.
     */
    private void applyFrozenStyle() {
        headerLayout.setBackgroundResource(R.drawable.norlatix_user_balance_bg_freeze);
        balanceValueView.setTextColor(getActivity().getResources().getColor(R.color.norlatix_text_color_black_light));
        recordButton.setTextColor(getActivity().getResources().getColor(R.color.norlatix_text_color_black_light));
        recordArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.norlatix_arrow_right));
        recordArrow.setAlpha(1.0f);
        headerTitleView.setTextColor(getActivity().getResources().getColor(R.color.norlatix_text_color_black_light_alpha_45));
        rechargeButton.setAlpha(0.5f);
        withdrawButton.setAlpha(0.5f);
        rechargeButton.setClickable(false);
        withdrawButton.setClickable(false);
        recordButton.setClickable(false);
        noticeView.setTextColor(getActivity().getResources().getColor(R.color.norlatix_text_color_black_light_alpha_70));

        noticeView.setText(frozenNotice);
        noticeView.setVisibility(View.VISIBLE);
    }

    /**
     * The no-bank-card notice appears only when the config reports no card and the balance is
     * above 0. For example, a balance of 0 shows nothing, while 150 without a card shows the
     * notice. Otherwise the notice view is not touched here.
     */
    private void applyNormalStyle(long balance) {
        headerLayout.setBackgroundResource(R.drawable.norlatix_user_balance_bg_normal);
        balanceValueView.setTextColor(getActivity().getResources().getColor(R.color.norlatix_color_white_light));
        headerTitleView.setTextColor(getActivity().getResources().getColor(R.color.norlatix_text_color_white_light_alpha_75));
        rechargeButton.setAlpha(1.0f);
        withdrawButton.setAlpha(1.0f);
        recordButton.setTextColor(getActivity().getResources().getColor(R.color.norlatix_color_white_light));
        recordArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.norlatix_arrow_right_white));
        recordArrow.setAlpha(0.5f);
        rechargeButton.setClickable(true);
        withdrawButton.setClickable(true);
        recordButton.setClickable(true);
        if (!getSession().getUserConfig().hasBankCard() && balance > 0) {
            noticeView.setTextColor(getResources().getColor(R.color.norlatix_text_color_white_light_alpha_75));
            noticeView.setText(noBankCardNotice);
            noticeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loading reuses the error view's progress state and hides the main content until showBalance
     * swaps the two back.
     */
    @Override
    public void showLoading() {
        errorView.setVisibility(View.VISIBLE);
        normalLayout.setVisibility(View.GONE);
        errorView.startProgress();
    }

    @Override
    public void showBalance(BalanceInfo balanceInfo) {
        balanceValueView.setText(AppUtils.formatFenToYuan(balanceInfo.mUserBalance));
        normalLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // Function items are filled before styling. Any status other than NORMAL, which after
        // parsing means FROZEN or CLOSED, gets the frozen style.
        showFunctionItems(balanceInfo.mBalanceMoreFunctionList);

        if (TextUtils.equals(balanceInfo.mUserBalanceStatus,
                BalanceInfo.STATUS_NORMAL)) {
            applyNormalStyle(balanceInfo.mUserBalance);
        } else {
            applyFrozenStyle();
        }

        // An announcement in the response header takes the notice slot: it hides noticeView even
        // if a style method just showed it.
        if (balanceInfo.mResponseHeader != null && balanceInfo.mResponseHeader.hasAnnouncement()) {
            noticeView.setVisibility(View.GONE);
            announcementView.setVisibility(View.VISIBLE);
            announcementView.showAnnouncement(getActivity(),
                    balanceInfo.mResponseHeader.announcement);
        } else {
            announcementView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String errorDesc) {
        // The main content stays hidden from showLoading; the error view shows the message and a
        // retry that calls fetchBalance.
        errorView.showError(errorDesc, refreshListener);
    }

    @Override
    public void onResultOk() {
        // Marks this fragment's result as OK for its caller, then refetches so the new amount
        // shows.
        setResult(RESULT_OK);
        ((BalancePresenterImpl) getPresenter()).fetchBalance();
    }

    @Override
    public void hideNotice() {
        noticeView.setVisibility(View.GONE);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Runs after doInflateView, so every field used here is already bound. buildNotices
        // creates the notices that both style methods place into noticeView.
        setTitle(R.string.norlatix_user_balance_title);

        rechargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    EntryManager.getInstance().enterEntry(
                            "norlatix.balanceRecharge",
                            UserBalanceFragment.this, null, BalancePresenterImpl.REQUEST_RECHARGE);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Uses the presenter's cached amount, which is -1 before any successful fetch, so
                // a toast replaces the withdrawal until a positive balance is loaded. The amount
                // is passed under myBalance.
                long balance = ((BalancePresenterImpl)getPresenter()).getBalance();
                if (balance > 0) {
                    Bundle params = new Bundle();
                    params.putLong("myBalance", balance);
                    EntryManager.getInstance().enterEntry(
                            "norlatix.balanceWithdraw",
                            UserBalanceFragment.this, params, BalancePresenterImpl.REQUEST_WITHDRAW);
                } else {
                    showToast(R.string.norlatix_user_balance_not_enough);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Trade records open with request code -1, which matches none of the
                    // presenter's result cases.
                    EntryManager.getInstance().enterEntry(
                            "norlatix.tradeRecord",
                            UserBalanceFragment.this, null, -1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        adapter = new FunctionAdapter(getActivity());
        functionList.setAdapter(adapter);
        functionList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Tapping an item stores false under its title, so bindView hides its dot from
                // then on. It also hides the dot on the tapped row at once, then opens the item's
                // entry.
                BalanceFunctionItem item = (BalanceFunctionItem) adapter.getItem(position);
                AppUtils.saveBoolean(getActivity(), item.title, false);
                ListItemView listItemView = (ListItemView)view;
                listItemView.setDotVisibility(View.GONE);
                EntryManager.getInstance().enterEntry(UserBalanceFragment.this, item.entry,
                        null, -1);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // A 1-pixel divider is added as a non-selectable footer below the items.
        View dividerView = new View(getActivity());
        dividerView.setBackground(getActivity().getResources().getDrawable(R.drawable.norlatix_list_divider));
        dividerView.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT, 1));
        functionList.addFooterView(dividerView, null, false);

        // LinkMovementMethod makes the clickable spans respond to taps, and the transparent
        // highlight color avoids a colored box on press.
        noticeView.setMovementMethod(LinkMovementMethod.getInstance());
        noticeView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        buildNotices();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is handed back to
        // the fragment base class.
        View view =  inflater.inflate(
                R.layout.norlatix_user_balance, container, false);

        headerLayout = view.findViewById(R.id.header_content_layout);
        balanceValueView = (TextView)view.findViewById(R.id.balance_value);
        errorView = (CommonErrorView) view.findViewById(R.id.error);
        normalLayout = view.findViewById(R.id.normal_layout);
        noticeView = view.findViewById(R.id.balance_notice);
        announcementView = (AnnouncementView) view.findViewById(R.id.announcement);
        functionList = (ListView) view.findViewById(R.id.more_function_list);
        recordButton = (TextView)view.findViewById(R.id.balance_record_button);

        rechargeButton = (ListItemView) view.findViewById(R.id.button_recharge);
        withdrawButton = (ListItemView) view.findViewById(R.id.button_withdraw);

        headerTitleView =  (TextView)view.findViewById(R.id.balance_header_title);
        recordArrow = (ImageView) view.findViewById(R.id.balance_record_button_arrow);

        return view;
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        // The FAQ item opens the FAQ entry with its URL; other items fall through to the base
        // class.
        if (item.getItemId() == R.id.faq_item) {
            EntryManager.getInstance().enterEntry("norlatix.faq.userBalance",
                    this, FAQ_URL, null, -1);
            return true;
        }
        return super.doOptionsItemSelected(item);
    }

    @Override
    public void doPause() {
        super.doPause();
        // Page start and end are recorded in resume and pause, so each visible stretch is tracked
        // as one page view.
        TrackingUtils.recordPageEnd(getActivity(), "UserBalance");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "UserBalance");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.norlatix_faq_menu, menu);
    }

    @Override
    public Presenter onCreatePresenter() {
        return new BalancePresenterImpl();
    }

    /**
     * The list shows only when there is at least one item and the user has a bank card; otherwise
     * it is hidden even if items exist.
     */
    public void showFunctionItems(List<BalanceFunctionItem> items) {
        adapter.setItems(items);

        if (adapter.getCount() > 0 && getSession().getUserConfig().hasBankCard()) {
            functionList.setVisibility(View.VISIBLE);
        } else {
            functionList.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over function items: createView inflates a ListItemView row, and bindView fills it
     * with the item's title, summary and dot state.
     */
    private class FunctionAdapter extends DataAdapter<BalanceFunctionItem> {

        public FunctionAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(Context context, int position, BalanceFunctionItem item,
                ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout's root is expected to be a ListItemView, and the cast checks this when
            // each row is created.
            return (ListItemView)inflater.inflate(
                    R.layout.norlatix_balance_more_function_item, parent, false);
        }

        @Override
        public void bindView(View view, int position, BalanceFunctionItem item) {
            // A row's dot shows only when the server flag is true and the stored per-title flag,
            // true by default, has not been cleared by a tap. For example, a server flag of true
            // with a stored false hides the dot.
            boolean showDot = AppUtils.getBoolean3(getActivity(), item.title, true);
            if (item != null) {
                ListItemView listItemView = (ListItemView) view;
                listItemView.setTitle(item.title);
                listItemView.setSummary(item.summary);
                listItemView.setDotVisibility(item.showDot & showDot ? View.VISIBLE : View.GONE);
            }
        }
    }
}
