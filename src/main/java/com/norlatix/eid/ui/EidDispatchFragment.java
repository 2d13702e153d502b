/*
 * Presents the consent page that starts eID activation and routes the result of each step to the
 * next one. A checkbox gates the Next button, and Next opens the NFC ID reading entry with the
 * process and carrier values held by the shared EidInstance. A successful NFC result launches face
 * liveness, a successful face result stores carrier data and opens EidBindIDFragment, and a
 * successful bind closes the activity. A result other than RESULT_OK also closes the activity
 * while it is still alive, and analytics dots go through the presenter on page creation, Next and
 * back press.
 */
package com.norlatix.eid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.telvotec.service.EidBroadcast;

import com.norlatix.common.base.Presenter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.pub.BaseNfcAdapterFragment;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.eid.R;
import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.presenter.EidContract;
import com.norlatix.eid.presenter.EidPresenter;
import com.norlatix.eid.util.EidDotUtil;
import com.norlatix.eid.util.EidUtils;
import com.norlatix.eid.util.ToolsUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

public class EidDispatchFragment extends BaseNfcAdapterFragment implements
                View.OnClickListener {
    private Button mNext_bt;
    private TextView mPersonalProtocol_tv;
    private TextView mEidProtocol_tv;
    private CheckBox mCheckBox;
    /**
     * Request codes keep the three step results apart in doActivityResult; each must stay
     * distinct.
     */
    private static final int REQUEST_CODE_FACE = 200;
    private static final int REQUEST_CODE_NFC = 100;
    private static final int REQUEST_CODE_BIND = 300;


    @Override
    public Presenter onCreatePresenter() {
        // sendDot() casts this presenter to EidContract.Presenter, so the two must stay compatible
        // or that cast throws ClassCastException.
        return new EidPresenter();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        // Relies on doInflateView having already found the views, since the listeners below are
        // set on those fields.
        super.doActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.open_eID);
        mNext_bt.setOnClickListener(this);
        mEidProtocol_tv.setOnClickListener(this);
        mPersonalProtocol_tv.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mNext_bt.setEnabled(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        // Next stays disabled until the box is checked, and the listener above disables it again
        // when unchecked.
        mNext_bt.setEnabled(false);
        sendDot(EidDotUtil.getTypeParams("DOT_1"));
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);

        // A cancelled or failed step for any request code ends the whole flow, while an OK result
        // with an unknown code does nothing.
        if (resultCode == BasePaymentFragment.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NFC:
                    parseNfc(data);
                    break;
                case REQUEST_CODE_FACE:
                    parseFace(data);
                    break;

                case REQUEST_CODE_BIND:
                    // The activity checks keep finish() from running on an activity that is gone
                    // or already closing.
                    if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                        break;
                    }
                    getActivity().finish();
                    break;

            }
        } else {
            if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
                return;
            }
            getActivity().finish();

        }
    }

    private void parseFace(Intent data) {

        // Only the statuses suc and cleanId act; any other value, including null, leaves this page
        // open.
        String status = data.getStringExtra("status");
        String isXiaomiMobile = data.getStringExtra("isXiaomiMobile");
        String xiaomiCarrierSn = data.getStringExtra("xiaomiCarrierSn");

        if ("suc".equals(status)) {
            // These carrier values are stored on the shared EidInstance before the bind step is
            // started.
            EidInstance.getInstance(getActivity()).setIsXiaomiMobile(isXiaomiMobile);
            EidInstance.getInstance(getActivity()).setXiaomiCarrierSn(xiaomiCarrierSn);
            startFragmentForResult(EidBindIDFragment.class, null, REQUEST_CODE_BIND, "");
        } else if ("cleanId".equals(status)) {
            getActivity().finish();
        }
    }

    private void parseNfc(Intent data) {
        String status = data.getStringExtra("status");
        String processId = data.getStringExtra("processId");
        // The process id is stored before the status check, so even a failed NFC step overwrites
        // it, with null if the extra is absent.
        EidInstance.getInstance(getActivity()).setProcessId(processId);
        if ("suc".equals(status)) {
            Bundle bundle = new Bundle();
            // The live action type, voice and carrier values come from the shared EidInstance; the
            // process id is read back just after being stored.
            String main = EidInstance.getInstance(getActivity()).getLiveActType();
            String minor = EidInstance.getInstance(getActivity()).getLiveVoice();
            String process = EidInstance.getInstance(getActivity()).getProcessId();
            bundle.putString("face_flag", "face_eid");
            bundle.putString("LiveA", main);
            bundle.putString("LiveV", minor);
            bundle.putString("processId", process);
            bundle.putString("carrierSn", EidInstance.getInstance(getActivity()).getCarrierSn());
            // Launched through EntryManager with REQUEST_CODE_FACE, so its result comes back to
            // parseFace() through doActivityResult.
            EntryManager.getInstance().enterEntry("norlatix.faceLive", this, bundle, REQUEST_CODE_FACE);
            EidUtils.sendClickAnalyticsData("norlatix.faceLive");
        } else if ("cleanBind".equals(status)) {
            getActivity().finish();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false flag returns the layout unattached; the fields found here are used later by
        // doActivityCreated().
        View norlatixMainlayout = inflater.inflate(R.layout.norlatix_eid_dispatch, container,
                        false);
        mNext_bt = norlatixMainlayout.findViewById(R.id.protocol_next_ID);
        mCheckBox = norlatixMainlayout.findViewById(R.id.check_ID);
        mEidProtocol_tv = norlatixMainlayout.findViewById(R.id.eid_protocol);
        mPersonalProtocol_tv = norlatixMainlayout.findViewById(R.id.personal_protocol);
        return norlatixMainlayout;// Return layout
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, but still reported to the
        // click tracker before returning.
        if (ToolsUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.protocol_next_ID) {
            sendDot(EidDotUtil.getTypeParams("DOT_2"));
            // The NFC entry receives the process and carrier values currently held by EidInstance,
            // and its result returns via REQUEST_CODE_NFC to parseNfc().
            String processId = EidInstance.getInstance(getActivity()).getProcessId();
            Bundle bundle = new Bundle();
            bundle.putString("processId", processId);
            bundle.putString("carrierSn", EidInstance.getInstance(getActivity()).getCarrierSn());
            EntryManager.getInstance().enterEntry("norlatix.idNfc", this, bundle, REQUEST_CODE_NFC);
            EidUtils.sendClickAnalyticsData("norlatix.idNfc");
        } else if (id == R.id.eid_protocol) {
            //打开协议
            String uri = "https://static.pay.example/doc/eid.html?appendTimestamp=true";
            // Both protocol links open through the deeplink helper with the activity as context
            // and no extra arguments.
            DeeplinkUtils.openDeeplink(getActivity(), null, uri,
                            null, null);
        } else if (id == R.id.personal_protocol) {
            String pl = "https://telvotec.cn/infoprotection.html";
            //打开协议
            DeeplinkUtils.openDeeplink(getActivity(), null, pl,
                            null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void doBackPressed() {
        // Sends the back-press dot and a cancel broadcast before the base class handles the back
        // navigation.
        sendDot(EidDotUtil.getTypeParams("DOT_3"));
        EidBroadcast.sendCancelBroadcast(getActivity());
        super.doBackPressed();
    }

    /**
     * Casts the presenter on each call; the type string comes from EidDotUtil for a named dot.
     */
    private void sendDot(String type) {
        ((EidContract.Presenter) getPresenter()).sendAnalytics(type);
    }

    @Override
    public void doResume() {
        super.doResume();
        // Page start and end are recorded under the same eID name, so each resume is paired with a
        // pause.
        TrackingUtils.recordPageStart(getActivity(), "eID");
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "eID");
    }
}
