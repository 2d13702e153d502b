/*
 * Offers two ways to add a bank card, each button opening a different entry through EntryManager
 * for a result, and closes itself once that entry reports success. doInflateView must run before
 * doActivityCreated, because the click listeners are attached to the buttons it looks up.
 * doActivityResult handles both request codes the same way, so the caller of this screen receives
 * whatever result code the chosen entry returned.
 */
package com.norlatix.wallet.ui.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AddBankCardEntryFragment extends BaseFragment {

    /**
     * Request codes passed to enterEntry; doActivityResult relies on them to tell these results
     * apart from any others routed through the fragment.
     */
    public static final int REQUEST_CODE_BIND_CARD = 1;
    public static final int REQUEST_CODE_BIND_NFC = 2;

    private Button addBankCardButton;
    private Button fastPaymentButton;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_add_bankcard_fragment, container, false);
        addBankCardButton = (Button) root.findViewById(R.id.add_norlatix_bankcard);
        fastPaymentButton = (Button) root.findViewById(R.id.add_fast_payment_bankcard);

        return root;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(getResources().getString(R.string.norlatix_bank_cards_add));
        addBankCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Bundle b = new Bundle();
                // Despite the field name, this button opens the NFC binding entry, with an empty
                // Bundle and the NFC request code.
                EntryManager.getInstance().enterEntry("norlatix.bindNfcCard", AddBankCardEntryFragment.this,
                    b, REQUEST_CODE_BIND_NFC);

                TrackingUtils.recordEvent("norlatix_bind_all_card_intro", "action", "bindNfc");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        fastPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The standard binding entry is opened with no arguments, unlike the NFC entry
                // above.
                EntryManager.getInstance().enterEntry("norlatix.bindCard", AddBankCardEntryFragment.this, null,
                    REQUEST_CODE_BIND_CARD);
                
                TrackingUtils.recordEvent("norlatix_bind_all_card_intro", "action", "bindFast");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        // The result code is forwarded even on cancel, but the screen then stays open so the user
        // can try the other option.
        if (requestCode == REQUEST_CODE_BIND_CARD || requestCode == REQUEST_CODE_BIND_NFC) {
            setResult(resultCode);
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }
}
