/*
 * Connects web-page calls to electronic-ID services, mostly through the EidInstance obtained for
 * the request's context. Each call reads or acts on that instance, and setEidConf writes into it
 * the configuration that later eID steps use. deleteCard turns the instance's string result into a
 * boolean. setEidConf parses an outer JSON object and a nested faceConfInfo object, then stores
 * five values. isSupport and geteIDSupport answer support through different helpers.
 */
package com.norlatix.hybrid.feature;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.eid.common.EidInstance;
import com.norlatix.eid.util.EidUtils;
import com.xiaomi.jr.common.utils.DeviceUtils2;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridMode.Mode;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import org.json.JSONException;
import org.json.JSONObject;

@HybridFeature2("Eid")
public class Eid extends HybridPlugin {
    private static final String ACTION_SET_EID_CONFIG = "setEidConf";
    private static final String ACTION_DELETE_EID = "deleteCard";
    private static final String ACTION_GET_EID_SN = "geteIDcarrierSn";
    private static final String ACTION_GET_EID_SUPPORT = "geteIDSupport";
    private static final String ACTION_GET_EID_STATUS = "geteIDState";
    private final String TAG = "EID";

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse deleteCard(HybridRequest request) {
        Log.d(TAG, "deleteCard called");
        String result = EidInstance.getInstance(HybridUtils.getContext(request)).deleteCardJs();
        // Only the exact string "0" counts as success; any other value, including null, gives
        // false.
        final boolean isSuccess = TextUtils.equals(result, "0");
        return new HybridResponse(isSuccess);
    }

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse geteIDState(HybridRequest request) {
        Log.d(TAG, "geteIDState called");
        int eidStatus = EidInstance.getInstance(HybridUtils.getContext(request)).geteIDState();
        Log.d(TAG, "eidStatus==" + eidStatus);
        return new HybridResponse(eidStatus);
    }

    @HybridMethod
    public HybridResponse isSupport(HybridRequest request) {
        // Unlike geteIDSupport, this check takes no context and does not go through EidUtils.
        final boolean isSupport = DeviceUtils2.isEidSupported();
        return new HybridResponse(isSupport);
    }

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse geteIDSupport(HybridRequest request) {
        Log.d(TAG, "geteIDSupport called");
        boolean support = EidUtils.checkEidSupport(HybridUtils.getContext(request));
        Log.d(TAG, "support==" + support);
        return new HybridResponse(support);
    }

    @HybridMethod(mode = Mode.SYNC)
    public HybridResponse geteIDcarrierSn(HybridRequest request) {
        Log.d(TAG, "geteIDcarrierSn called");
        String carrierTsn = EidInstance.getInstance(HybridUtils.getContext(request)).geteIDcarrierSn();
        return new HybridResponse(carrierTsn);
    }

    @HybridMethod(mode = Mode.SYNC, paramClazz = String.class)
    public HybridResponse setEidConf(HybridRequest<String> request) {
        Log.d(TAG, "setEidConf called");
        String eidConf = request.getData();
        // Every field defaults to "" so that missing input still sets all five values. Empty or
        // non-object input clears them to "", and optString also yields "" for absent keys.
        String processId = "";
        String walletHelpUrl = "";
        String eidHelpUrl = "";
        String liveVoice = "";
        String liveActType = "";
        try {
            // Only text starting with "{" is parsed; "[...]" or " {" with a leading space skip
            // parsing and keep the defaults.
            if (!TextUtils.isEmpty(eidConf) && eidConf.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(eidConf);
                processId = jsonObject.optString("processId");
                walletHelpUrl = jsonObject.optString("walletHelpUrl");
                eidHelpUrl = jsonObject.optString("eidHelpUrl");
                String faceConfInfo = jsonObject.optString("faceConfInfo");
                // optString returns the text of a nested object as well as a string that encodes
                // one, so faceConfInfo is accepted in either form.
                if (!TextUtils.isEmpty(faceConfInfo) && faceConfInfo.startsWith("{")) {
                    JSONObject faceConfJs = new JSONObject(faceConfInfo);
                    liveVoice = faceConfJs.optString("liveVoice");
                    liveActType = faceConfJs.optString("liveActType");
                }
            }
            // The setters run only when parsing succeeds. Malformed JSON such as "{abc" throws
            // before this point, so no values are stored.
            EidInstance eidInstance = EidInstance.getInstance(HybridUtils.getContext(request));
            eidInstance.setProcessId(processId);
            eidInstance.setLiveActType(liveActType);
            eidInstance.setLiveVoice(liveVoice);
            eidInstance.setEidHelpUrl(eidHelpUrl);
            eidInstance.setWalletHelpUrl(walletHelpUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is an empty string whatever happened above.
        return new HybridResponse("");
    }

}
