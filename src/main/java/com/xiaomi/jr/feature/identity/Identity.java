package com.xiaomi.jr.feature.identity;

import android.Manifest;
import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.hybrid.FeaturePermissionAspect;
import com.xiaomi.jr.hybrid.HybridMode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.hybrid.annotation.HybridParams;
import com.xiaomi.jr.idcardverifier.IdCardVerifyLauncher;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit2.Response;

/**
 * ID-card verification for web pages: the partner's call is signed by the server, then the ID-card
 * verification flow runs; the answer is an {@link IdentityResultFactory.IdentityVerifyResult}.
 */
@HybridFeature2("Identity")
public class Identity extends HybridPlugin {
    private static final FeaturePermissionAspect PERMISSIONS = new FeaturePermissionAspect();
    private static JoinPoint.StaticPart idCardVerifyPoint;

    static {
        Factory factory = new Factory("Identity.java", Identity.class);
        idCardVerifyPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "idCardVerify",
                "com.xiaomi.jr.feature.identity.Identity", "com.xiaomi.jr.hybrid.HybridRequest", "request", "",
                "com.xiaomi.jr.hybrid.HybridResponse"), 40);
    }

    static class IdCardVerifyRequest {
        @SerializedName("partnerId")
        String partnerId;

        @SerializedName("logId")
        String logId;

        @SerializedName("from")
        String from;
    }

    @HybridMethod(mode = HybridMode.Mode.CALLBACK, paramClazz = IdCardVerifyRequest.class)
    @HybridParams({Manifest.permission.CAMERA})
    public HybridResponse idCardVerify(HybridRequest<IdCardVerifyRequest> request) throws NoSuchMethodException {
        JoinPoint joinPoint = Factory.makeJP(idCardVerifyPoint, this, this, request);
        return PERMISSIONS.aroundExecFeatureNeedPermissionMethod(
                new IdCardVerifyInvocation(new Object[]{this, request, joinPoint}).linkClosureAndJoinPoint(69648),
                Identity.class.getDeclaredMethod("idCardVerify", HybridRequest.class).getAnnotation(HybridParams.class));
    }

    static final Object idCardVerify_aroundBody0(Identity identity, final HybridRequest request, JoinPoint joinPoint) {
        final IdCardVerifyRequest params = (IdCardVerifyRequest) request.getData();
        if (params == null || params.partnerId == null) {
            HybridUtils.sendResponse(request, new HybridResponse.InvalidParamResponse(request));
            return HybridResponse.NO_RESPONSE;
        }
        HybridUtils.runAsync(() -> {
            SignResponse sign = null;
            try {
                Response<ApiResponse<SignResponse>> response = ClientHolder.getClient().create(IdentityApi.class)
                        .sign(params.partnerId, params.logId).execute();
                ApiResponse<SignResponse> body = response.body();
                sign = body != null && body.getSuccess() ? body.getValue() : null;
            } catch (Exception e) {
                // answered as a failed sign below
            }
            final SignResponse signed = sign;
            final Activity activity = HybridUtils.getActivity(request);
            if (signed == null || activity == null) {
                HybridUtils.sendResponse(request, new HybridResponse(HybridResponse.CODE_ERROR, "sign failed"));
                return;
            }
            activity.runOnUiThread(() -> new IdCardVerifyLauncher.IdCardVerifyBuilder()
                    .setActivity(activity)
                    .setPartnerId(params.partnerId)
                    .setLogId(params.logId)
                    .setFrom(params.from)
                    .setSign(signed.sign)
                    .setSignTimeStamp(signed.timeStamp)
                    .setCallback(success -> {
                        IdentityResultFactory.IdentityVerifyResult result = IdentityResultFactory.createDefault();
                        result.verifyResult = success ? 1 : 0;
                        HybridUtils.sendResponse(request, new HybridResponse(result));
                    })
                    .start());
        });
        return HybridResponse.NO_RESPONSE;
    }
}
