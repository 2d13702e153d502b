/*
 * Hybrid plugin that starts Alipay withholding authorization from a web request. withholding
 * copies the request data into the auth parameters, reads the Alipay scheme from the app's
 * manifest meta-data, and starts an OpenAuthTask of type Deduct. It returns an empty response at
 * once, and the real result reaches the page later through AlipayWithholdingCallback. The scheme
 * lookup runs through AspectJ: getAlipayScheme builds a join point and an AlipaySchemeClosure and
 * hands both to AvoidANRAspect's around advice, and the closure's run calls getAlipaySchemeBody.
 */
package com.xiaomi.jr.alipay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.sdk.app.OpenAuthTask;
import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.opt.AvoidANR;
import com.xiaomi.jr.common.opt.AvoidANRAspect;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

@HybridFeature2("Alipay")
public class Alipay extends HybridPlugin {

    private static final String ALIPAY_SCHEME_META = "ALIPAY_WITHHOLDING_SCHEME";

    private AlipayWithholdingCallback mAlipayOpenAuthCallback;

    /**
     * Result sent back to the page, with the SerializedName keys fixing its JSON field names.
     */
    static class WithholdingResult {
        @SerializedName("message")
        String message;

        @SerializedName("resultCode")
        int resultCode;
    }

    @HybridMethod(paramClazz = Map.class)
    public HybridResponse withholding(HybridRequest<Map<String, String>> request) throws NoSuchMethodException {
        // The data is copied into a fresh map, so the auth task gets its own map rather than the
        // request's.
        Map<String, String> params = new HashMap<>();
        params.putAll(request.getData());

        mAlipayOpenAuthCallback = new AlipayWithholdingCallback(request);

        OpenAuthTask authTask = new OpenAuthTask(HybridUtils.getActivity(request));
        String scheme = getAlipayScheme(request);
        // A null or empty scheme, including the null returned when the lookup fails, yields
        // response code 204, and no auth task is started.
        if (TextUtils.isEmpty(scheme)) {
            return new HybridResponse(Integer.valueOf(204));
        }
        authTask.execute(scheme, OpenAuthTask.BizType.Deduct, params,
                mAlipayOpenAuthCallback, true);

        return HybridResponse.EMPTY;
    }

    // Runs getAlipaySchemeBody through AvoidANRAspect
    @AvoidANR
    private String getAlipayScheme(HybridRequest<Map<String, String>> request) throws NoSuchMethodException {
        // The join point carries this object as target and the request as its argument for the
        // advice.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, request);
        AvoidANRAspect aspect = AvoidANRAspect.aspectOf();
        ProceedingJoinPoint proceedingJoinPoint = new AlipaySchemeClosure(
                new Object[]{this, request, joinPoint})
                .linkClosureAndJoinPoint(69648);
        Annotation annotation = ajc$anno$0;
        // The AvoidANR annotation is found by reflection once and cached in a static field;
        // getDeclaredMethod is why NoSuchMethodException propagates up to withholding.
        if (annotation == null) {
            annotation = Alipay.class.getDeclaredMethod("getAlipayScheme", HybridRequest.class)
                    .getAnnotation(AvoidANR.class);
            ajc$anno$0 = annotation;
        }
        return (String) aspect.aroundExecAvoidANRMethod(proceedingJoinPoint, (AvoidANR) annotation);
    }

    private static Annotation ajc$anno$0;

    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * Builds the static part of the join point once at class load, describing getAlipayScheme's
     * signature for every later makeJP call.
     */
    private static void ajc$preClinit() {
        Factory factory
                = new Factory("Alipay.java", Alipay.class);
        ajc$tjp_0 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "getAlipayScheme", "com.xiaomi.jr.alipay.Alipay", "com.xiaomi.jr.hybrid.Request", "request", "", "java.lang.String"),
                60);
    }

    final static String getAlipaySchemeBody(final Alipay this_, HybridRequest request, JoinPoint ajc$this_) {
        Context context = HybridUtils.getContext(request);
        String scheme = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data entry gives null. If the app has no meta-data at all, metaData
            // is null, and the resulting exception is caught, which also returns null.
            scheme = appInfo.metaData.getString(ALIPAY_SCHEME_META, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheme;
    }

}
