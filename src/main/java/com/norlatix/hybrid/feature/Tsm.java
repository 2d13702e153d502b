/*
 * Connects web-page calls to secure-element and card operations in TsmUtils. Each method passes
 * the request context, plus any request body, to TsmUtils and wraps the result unchanged in a
 * response. getCplc and getNorlaTixServiceStatus take timeoutMillis from a TimeoutRequest body.
 * getVersionInfo instead asks PackageManager for one installed package's version.
 */
package com.norlatix.hybrid.feature;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.tsm.model.EnrollRequest;
import com.norlatix.tsm.model.LoadRequest;
import com.norlatix.tsm.model.TimeoutRequest;
import com.xiaomi.jr.hybrid.HybridMode.Mode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

/**
 * Tsm feature
 */

@HybridFeature2("Tsm")
public class Tsm extends HybridPlugin {

    /**
     * Response body for getVersionInfo; Gson writes it with the keys versionName and versionCode.
     */
    private static class VersionInfo {
        @SerializedName("versionName")
        public String versionName;

        @SerializedName("versionCode")
        public int versionCode;
    }

    @HybridMethod(mode = Mode.ASYNC, paramClazz = EnrollRequest.class)
    public HybridResponse addNorlatix(HybridRequest<EnrollRequest> request) {
        // The EnrollRequest body is passed to TsmUtils exactly as it was deserialized.
        return new HybridResponse(TsmUtils.addNorlatixCard(HybridUtils.getContext(request), request.getData()));
    }

    @HybridMethod
    public HybridResponse canOpenBankCardWithoutNfc(HybridRequest request) {
        return new HybridResponse(TsmUtils.isSecureElementType103(HybridUtils.getContext(request)));
    }

    @HybridMethod
    public HybridResponse canOpenCardEmulator(HybridRequest request) {
        return new HybridResponse(TsmUtils.supportsTsmFeature28(HybridUtils.getContext(request)));
    }

    @HybridMethod
    public HybridResponse canOpenNfcBankCard(HybridRequest request) {
        return new HybridResponse(TsmUtils.supportsTsmFeature18(HybridUtils.getContext(request)));
    }

    @HybridMethod
    public HybridResponse canOpenNfcTrafficCard(HybridRequest request) {
        return new HybridResponse(TsmUtils.supportsTsmFeature11(HybridUtils.getContext(request)));
    }

    @HybridMethod(mode = Mode.ASYNC, paramClazz = TimeoutRequest.class)
    public HybridResponse getCplc(HybridRequest<TimeoutRequest> request) {
        // The page supplies the timeout in the request body as timeoutMillis.
        return new HybridResponse(TsmUtils.getCplc(HybridUtils.getContext(request), request.getData().timeoutMillis));
    }

    @HybridMethod(mode = Mode.ASYNC, paramClazz = TimeoutRequest.class)
    public HybridResponse getNorlaTixServiceStatus(HybridRequest<TimeoutRequest> request) {
        return new HybridResponse(TsmUtils.getNorlatixAvailability(HybridUtils.getContext(request), request.getData().timeoutMillis));
    }

    /**
     * Reports the installed version of com.miui.dalmedor; if it is missing or any lookup fails,
     * code 205 is returned.
     */
    @HybridMethod
    public HybridResponse getVersionInfo(HybridRequest request) {
        try {
            // Flags 0 request only the basic PackageInfo; an uninstalled package throws
            // NameNotFoundException.
            PackageInfo packageInfo = request.getContext().getContext().getPackageManager().getPackageInfo("com.miui.dalmedor", 0);

            VersionInfo versionInfo = new VersionInfo();
            versionInfo.versionName = packageInfo.versionName;
            versionInfo.versionCode = packageInfo.versionCode;
            return new HybridResponse(versionInfo);
        } catch (PackageManager.NameNotFoundException e) {
            WalletLogger.debug("NameNotFoundException in getVersion: " + e.toString());
        } catch (Exception e) {
            WalletLogger.debug("Exception in getVersion: " + e.toString());
        }

        // Reached only after one of the catches ran, because success returns inside the try.
        return new HybridResponse(205);
    }

    @HybridMethod(mode = Mode.ASYNC, paramClazz = LoadRequest.class)
    public HybridResponse loadNorlaTixCard(HybridRequest<LoadRequest> request) {
        return new HybridResponse(TsmUtils.loadNorlatixCard2(HybridUtils.getContext(request), request.getData()));
    }
}
