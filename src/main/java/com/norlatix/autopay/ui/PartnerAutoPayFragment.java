/*
 * Shows the introduction page for setting up auto-pay with a partner merchant. The page needs
 * requestData, merchantName and goodsName in its arguments, and it closes with error code 7 if any
 * of them is empty. The summary names the merchant, and the cancel merchant falls back to the same
 * merchant when none is given. The agreement text carries a clickable license link, and ticking
 * the agreement enables the confirm button. Confirming opens the partner bank-card chooser with
 * the request data. An OK or error result with data from that chooser is passed back to this
 * page's caller, and the page closes.
 */
package com.norlatix.autopay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.norlatix.autopay.R;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.wallet.component.LinkClickableSpan;
import com.norlatix.wallet.ui.pub.IntroductionFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PartnerAutoPayFragment extends IntroductionFragment {
    /**
     * Request code for the bank-card chooser. doActivityResult only handles this code.
     */
    private static final int REQUEST_CHOOSE_BANK_CARD = 1001;

    private String requestData;

    private String merchantName;
    private String cancelMerchantName;
    private String goodsName;

    /**
     * Ties the confirm button's enabled state to the agreement checkbox, so the user cannot go on
     * without accepting.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setButtonEnabled(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private View.OnClickListener chooseBankCardListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Bundle args = new Bundle();
            // Passes requestData on unchanged. This page does not read or change its contents.
            args.putString("requestData", requestData);
            EntryManager.getInstance().enterEntry(
                    "norlatix.partnerChooseBankCard", PartnerAutoPayFragment.this, args, REQUEST_CHOOSE_BANK_CARD);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_auto_pay_title);
        loadImage(R.drawable.norlatix_auto_pay_header);

        String summary;
        // With no cancel merchant, merchantName fills both placeholders of the description.
        if (TextUtils.isEmpty(cancelMerchantName)) {
            summary = getString(R.string.norlatix_auto_pay_description, merchantName, merchantName);
        } else {
            summary = getString(R.string.norlatix_auto_pay_description, merchantName, cancelMerchantName);
        }
        setText(goodsName);
        setSummary(summary);

        String licenseTitle = getString(R.string.norlatix_auto_pay_license_title);
        String licenseMessage = getString(R.string.norlatix_auto_pay_license_message, licenseTitle);
        // Finds where the license title sits inside the formatted message, so that only that part
        // becomes a link. For example, with the message "Read Terms now" and the title "Terms",
        // the span covers 5 to 10.
        int licenseTitleStart = licenseMessage.indexOf(licenseTitle);
        int licenseTitleEnd = licenseTitleStart + licenseTitle.length();
        LinkClickableSpan licenseClickableSpan = new LinkClickableSpan(
                getActivity(),
                licenseTitle,
                "https://static.pay.example/doc/autoRecharge.html?appendTimestamp=true",
                R.color.airstar_color_blue);
        licenseClickableSpan.setOnLinkClickListener(new LinkClickableSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                // Opens the license URL through the entry manager when the link is tapped. A
                // request code of -1 is passed.
                EntryManager.getInstance().enterUrl("", getActivity(), url, null, -1);
            }
        });
        SpannableStringBuilder agreement = new SpannableStringBuilder(licenseMessage);
        agreement.setSpan(licenseClickableSpan, licenseTitleStart, licenseTitleEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setAgreement(agreement, checkedChangeListener);

        setButton(R.string.norlatix_button_confirm_auto_pay, chooseBankCardListener);
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);

        requestData = args.getString("requestData");

        merchantName = args.getString("merchantName");
        cancelMerchantName = args.getString("cancelMerchantName");
        goodsName = args.getString("goodsName");

        // cancelMerchantName is not checked because it is optional and falls back to merchantName.
        if (!AppUtils.allNotEmpty(requestData, merchantName, goodsName)) {
            // finish with an error result
            markError(7, getString(R.string.norlatix_auto_pay_arguments_illegal));
            finish();
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOOSE_BANK_CARD:
                // Both RESULT_OK and RESULT_ERROR forward the chooser's extras and close the page.
                // Any other result, or a result with null data, leaves this page open so the user
                // can choose again.
                if (RESULT_OK == resultCode && data != null) {
                    setResult(RESULT_OK, data.getExtras());
                    finish();
                } else if (RESULT_ERROR == resultCode && data != null) {
                    setResult(RESULT_ERROR, data.getExtras());
                    finish();
                }

                break;
        }
    }

    @Override
    public void doPause() {
        super.doPause();

        // The tracking page name here matches the one used in doResume.
        TrackingUtils.recordPageEnd(getActivity(), "PartnerAutoPay");
    }

    @Override
    public void doResume() {
        super.doResume();

        TrackingUtils.recordPageStart(getActivity(), "PartnerAutoPay");
    }
}
