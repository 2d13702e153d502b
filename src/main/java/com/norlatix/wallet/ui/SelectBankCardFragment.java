/*
 * Lets the user pick a bank card in the find-password flow. The card list comes from BankCardApi,
 * and the screen swaps between a normal layout and a progress or error view; a retry runs the same
 * fetch again. Tapping a card opens VerifyBankCardInfoFragment with that card, and its result
 * comes back through doJumpBackResult, which passes RESULT_OK upward and always finishes. The
 * bottom notice holds a clickable span that opens an audit entry with a staging or production
 * address.
 */
package com.norlatix.wallet.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.data.BaseConfig;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.api.FindPasswordBankCardTask;
import com.norlatix.wallet.service.BankCardApi;
import com.norlatix.wallet.platform.R;
import com.norlatix.wallet.ui.item.BankCardListItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SelectBankCardFragment extends BasePaymentProcessFragment {
    private static final String TAG = "SelectBankCardFragment";

    /**
     * BaseConfig.STAGING chooses between this and the staging constant when the notice link is
     * tapped.
     */
    private static final String PAYPASS_URL = "https://wallet.example/paypassClean";
    private static final String STAGING_PAYPASS_URL = "http://staging.wallet.example/paypassClean";

    private BankCardAdapter adapter;

    private ListView listView;
    private TextView bottomNoticeView;
    private View normalLayout;
    private CommonErrorView errorView;

    /**
     * createView inflates a row and binds its child views once per new view; bindView then fills a
     * row, new or reused, with the card at that position.
     */
    public class BankCardAdapter extends DataAdapter<BankCard> {

        private LayoutInflater inflater;

        public BankCardAdapter(Context context) {
            super(context);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(Context context, int position, BankCard data, ViewGroup parent) {
            BankCardListItem item = (BankCardListItem) inflater
                    .inflate(R.layout.norlatix_bank_card_item, parent, false);
            item.bindViews();

            return item;
        }

        @Override
        public void bindView(View view, int position, BankCard data) {
            BankCardListItem item = (BankCardListItem) view;
            item.bindCard(data);
        }
    }


    /**
     * Runs the full fetch again, which hides the normal layout and shows progress until the
     * callback responds.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            fetchBankCardList();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows whose id is -1 or lower open nothing; the click is only tracked.
            if (id <= -1) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            BankCard bankCard = (BankCard) adapter.getItem(position);

            Bundle bundle = new Bundle();
            bundle.putSerializable("bankCard", bankCard);
            // The card travels under the "bankCard" key; the next screen's result comes back
            // through doJumpBackResult.
            startFragment(VerifyBankCardInfoFragment.class, bundle, null, CommonActivity.class);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    private void setupBottomNotice() {
        bottomNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the link text from being tinted when tapped.
        bottomNoticeView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        String auditText = getString(R.string.norlatix_find_password_aduit);
        String totalText = getString(R.string.norlatix_find_password_select_card_bottom_notice,
                auditText);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalText);

        // Finds the audit text inside the formatted notice; if it starts at index 10 and is 4
        // characters long, the span covers 10 to 14.
        int startIndex = totalText.indexOf(auditText);
        int endIndex = startIndex + auditText.length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                String url = BaseConfig.STAGING ? STAGING_PAYPASS_URL : PAYPASS_URL;

                EntryManager.getInstance().enterEntry(
                        "norlatix.findPassword.audit",
                        getActivity(), url, null, -1);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super sets only the colour, so the default link
                // underline is not applied.
                ds.setColor(
                        getResources()
                                .getColor(R.color.norlatix_find_password_select_card_bottom_notice_clickable));
            }
        };

        spannableStringBuilder
                .setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        bottomNoticeView.setText(spannableStringBuilder);
    }

    private ApiCallback<FindPasswordBankCardTask> bankCardListCallback = new ApiCallback<FindPasswordBankCardTask>(
            BundleActivator.getAppContext()) {
        @Override
        protected void handleSuccess(FindPasswordBankCardTask response) {
            super.handleSuccess(response);
            WalletLogger.debug(TAG, "fetch bank card list success");
            errorView.stopProgress();
            errorView.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
            // The normal layout becomes visible only on success, and the adapter then shows the
            // returned cards.
            adapter.setItems(response.mBankCards);
        }

        @Override
        protected void handleError(int code, String desc, Throwable tr) {
            super.handleError(code, desc, tr);
            WalletLogger
                    .debug(TAG, "fetch bank card list failed code : " + code + " ; errDesc : " + desc, tr);
            errorView.stopProgress();
            // The error view shows the server description with a retry button tied to
            // retryClickListener.
            errorView.showError(desc, retryClickListener);
        }
    };

    private void fetchBankCardList() {
        WalletLogger.debug(TAG, "start fetch bank card list");
        // The list stays hidden while loading and reappears only in handleSuccess.
        normalLayout.setVisibility(View.GONE);
        errorView.startProgress();
        RxUtils.executeCall(ServiceCache.getInstance(
                BankCardApi.class).listFindbackCards(), bankCardListCallback);
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_setting_forget_password);

        addFlag("verifybankinfo");

        adapter = new BankCardAdapter(getActivity());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        setupBottomNotice();

        // Runs after the adapter is attached, because the success callback writes its items into
        // that adapter.
        fetchBankCardList();
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.norlatix_select_bank_card, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        bottomNoticeView = (TextView) view.findViewById(R.id.bottom_notice);
        normalLayout = view.findViewById(R.id.normal_layout);
        errorView = (CommonErrorView) view.findViewById(R.id.empty);

        return view;
    }

    @Override
    public void doJumpBackResult(int resultCode, Bundle bundle) {
        super.doJumpBackResult(resultCode, bundle);

        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, bundle);
        }

        finish();
    }

    @Override
    public void doPause() {
        super.doPause();

        TrackingUtils.recordPageEnd(getActivity(), "FindPasswordByBankCard");
    }

    @Override
    public void doResume() {
        super.doResume();

        // Pairs with doPause, which records the end of the same page name.
        TrackingUtils.recordPageStart(getActivity(), "FindPasswordByBankCard");
    }
}
