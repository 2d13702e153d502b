/*
 * Shows the bind-card introduction with a title, image and summary, plus a button that opens
 * BindCardEntryFragment in a TranslucentActivity. The button passes this fragment's own arguments
 * along. When that activity returns RESULT_OK under REQUEST_CODE_BIND_CARD, the introduction
 * reports success and closes. Any other outcome leaves it open.
 */
package com.norlatix.bindcard.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlatix.bindcard.R;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.wallet.ui.pub.IntroductionFragment;

/**
 * 绑卡的界面入口类
 */
public class BindCardIntroductionFragment extends IntroductionFragment {
    private static final int REQUEST_CODE_BIND_CARD = 1;

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_bind_card_bank_card_bind_title);
        loadImage(R.drawable.norlatix_bind_bank_card_guide_bg);
        setSummary(R.string.norlatix_bind_card_bank_card_info_hint);

        setButton(R.string.norlatix_bind_card_bank_card_info_bind_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TranslucentActivity.class);
                intent.putExtra("fragment", BindCardEntryFragment.class.getName());
                intent.putExtra("fragmentArguments", getArguments());
                startActivityForResult(intent, REQUEST_CODE_BIND_CARD);
            }
        });
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        // A canceled or failed bind keeps the introduction on screen with no result set, so the
        // button can be tapped again.
        if (requestCode == REQUEST_CODE_BIND_CARD
                && resultCode == BasePaymentFragment.RESULT_OK) {
            setResult(BasePaymentFragment.RESULT_OK);
            finish();
        }
    }
}
