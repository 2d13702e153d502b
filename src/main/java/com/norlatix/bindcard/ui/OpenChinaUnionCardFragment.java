/*
 * Tells the user their card must be opened for union pay, with a link to the page the caller
 * supplies, and reports back when they confirm. The link title and URL come from the arguments,
 * and both must be non-empty. The part of the summary that matches the title becomes a clickable
 * span, and the span opens the URL through EntryManager. The confirm button sets RESULT_OK and
 * finishes; CheckSmsFragment takes that result as its signal to retry the bind.
 */
package com.norlatix.bindcard.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlatix.bindcard.R;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BasePaymentProcessFragment;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.component.LinkClickableSpan;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class OpenChinaUnionCardFragment extends BasePaymentProcessFragment {
    private String mUnionPayTitle;
    private String mUnionPayUrl;
    private TextView mSummaryText;
    private ProgressButton mConfirmButton;

    private View.OnClickListener mConfirmClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only the confirm button produces RESULT_OK; leaving any other way gives the caller
            // no OK result, so no retry follows.
            setResult(RESULT_OK);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        super.handleArguments(savedInstanceState);

        mUnionPayTitle = savedInstanceState.getString("chinaUnionPayTitle");
        mUnionPayUrl = savedInstanceState.getString("chinaUnionPayUrl");
        // If either value is missing, this throws and the page is not built, because the summary
        // and the link both depend on them.
        if (!AppUtils.allNotEmpty(new String[]{mUnionPayTitle, mUnionPayUrl})) {
            throw new IllegalArgumentException("unionPayLinkText or unionPayLinkUrl is null");
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_open_china_union_card, container,
                false);
        mSummaryText = root.findViewById(R.id.summary);
        mConfirmButton = root.findViewById(R.id.button);

        return root;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_wallet_app_name);

        String summary = getString(R.string.norlatix_bind_card_bank_card_need_open_china_union_card,
                mUnionPayTitle);
        // The link covers the first occurrence of the title in the formatted summary. For example,
        // an 8-character title found at index 20 gives a span from 20 to 28.
        int linkStartIndex = summary.indexOf(mUnionPayTitle);
        int linkEndIndex = linkStartIndex + mUnionPayTitle.length();
        SpannableStringBuilder spannable = new SpannableStringBuilder(summary);
        LinkClickableSpan linkSpan = new LinkClickableSpan(
                getActivity(),
                mUnionPayTitle,
                mUnionPayUrl,
                R.color.norlatix_text_color_china_union_link);
        linkSpan.setOnLinkClickListener(url ->
                EntryManager.getInstance().enterEntry("", getActivity(), url, null, -1));
        spannable.setSpan(linkSpan, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSummaryText.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass touches to the clickable span, and
        // the link would not respond.
        mSummaryText.setMovementMethod(LinkMovementMethod.getInstance());

        mConfirmButton.setOnClickListener(mConfirmClickListener);
    }
}
