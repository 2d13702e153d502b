/*
 * Adds a getApkDistInfo action to the hybrid "Data" feature on top of the base Data feature. It
 * takes a string key from the request and answers with the value ApkDistHelper returns for that
 * key in the caller's context.
 */
package com.xiaomi.jr.app.features;

import android.content.Context;

import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.feature.data.Data;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

@HybridFeature2("Data")
public class MiFiAppData extends Data {
    @HybridMethod(paramClazz = String.class)
    public HybridResponse getApkDistInfo(HybridRequest<String> request) {
        Context context = HybridUtils.getContext(request);
        String distValue = ApkDistHelper.getDistValue(context, request.getData());
        return new HybridResponse(distValue);
    }
}
