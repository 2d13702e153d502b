/*
 * Introduction screen for the transit card. It sets the title, cover image and summary text, and
 * wires the apply button to open the NFC traffic card entry through EntryManager and then finish.
 */
package com.norlatix.tsm;

import android.os.Bundle;
import android.view.View;

import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.IntroductionFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TrafficIntroFragment extends IntroductionFragment {
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.norlatix_thirdparty_transcard_title);
        showImage(R.drawable.norlatix_traffic_video_cover);
        setSummaryRes(R.string.norlatix_thirdparty_transcard_desc);
        setButton( R.string.norlatix_thirdparty_transcard_apply, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                // This fragment is passed as the caller, together with a null argument and request
                // code -1; the click is tracked after finish is called.
                EntryManager.getInstance().enterEntry("norlatix.nfcTrafficCard",
                        TrafficIntroFragment.this, null, -1);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
