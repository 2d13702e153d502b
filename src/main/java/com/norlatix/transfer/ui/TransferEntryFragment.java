/*
 * Routing fragment with no view of its own. On first creation it opens the recent-users screen for
 * a result when the "phoneNumbers" argument is missing or empty, and otherwise passes that list on
 * to the phone-number screen. It relays any fragment result and then closes.
 */
package com.norlatix.transfer.ui;

import android.os.Bundle;

import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.CommonPadActivity;

import java.util.ArrayList;

public class TransferEntryFragment extends BasePaymentFragment {

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        // A restored instance returns early so the next screen is not started a second time when
        // the page is recreated.
        if (savedInstanceState != null) {
            return;
        }

        ArrayList phoneNumbers = (ArrayList) getArguments().getSerializable("phoneNumbers");
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            startFragmentForResult(TransferRecentUserFragment.class, null, -1, null, CommonPadActivity.class);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("phoneNumbers", phoneNumbers);
            startFragment(TransferPhoneNumberFragment.class, bundle);
        }
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle args) {
        super.doFragmentResult(requestCode, resultCode, args);
        // Any result code is passed upward unchanged, and this page then closes.
        setResult(resultCode);
        finish();
    }
}
