/*
 * Implements the verification provider through three server calls made in order. authorize posts
 * the caller's credentials and keeps the returned process id. detectLiveness asks which data
 * source to use and copies its SDK settings into a RouteResult. startVerification sends the token
 * under a fresh AES key and maps the commit reply into a VerifyRequest. The context, partner id,
 * process id and API-version flag set by authorize are shared instance state, so authorize must
 * run before the other two calls. Every failure is logged through MifiLogAspect and returned as a
 * value rather than thrown.
 */
package com.xiaomi.jr.genericverification;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.cert.http.CertHttpManager;
import com.xiaomi.jr.cert.http.CertResponse;
import com.xiaomi.jr.ciphersuite.CipherSuite;
import com.xiaomi.jr.ciphersuite.PassEncryptor;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.cert.config.CertConstants;
import com.xiaomi.jr.cert.config.CertResponseParser;
import com.xiaomi.jr.verification.RouteResult;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.verification.VerificationProvider;
import com.xiaomi.jr.verification.token.VerifyRequest;
import com.xiaomi.jr.verification.token.VerifyToken;
import com.xiaomi.jr.verification.params.VerifyParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import okhttp3.FormBody;
import okhttp3.Request;

public class GenericVerificationAdapter implements VerificationProvider<VerifyRequest> {
    private static final String permissionUrlV2;
    private static final String permissionUrlV3;
    private static final String routeUrlV2;
    private static final String routeUrlV3;
    private static final String commitUrlV2;
    private static final String commitUrlV3;

    static {
        // initLogJoinPoints runs first so the static log sites exist before any method can log.
        // All six URLs are built once at class load from CertConstants.baseUrl, so a later change
        // to that value does not reach them.
        initLogJoinPoints();
        permissionUrlV2 = CertConstants.baseUrl + "face/v2/getPermissionSDK";
        permissionUrlV3 = CertConstants.baseUrl + "face/v3/getPermissionSDK";
        routeUrlV2 = CertConstants.baseUrl + "face/getRouteSDK";
        routeUrlV3 = CertConstants.baseUrl + "face/v3/getRouteSDK";
        commitUrlV2 = CertConstants.baseUrl + "face/v2/commitSDK";
        commitUrlV3 = CertConstants.baseUrl + "face/v3/commitSDK";
    }

    private Context appContext;
    /**
     * Set to true only by a successful authorize and never reset here, so isEnabled stays true
     * even if a later authorize fails.
     */
    private boolean authorized;
    /**
     * Stored on each authorize call; it selects the v2 or v3 URL and request shape for all three
     * server calls.
     */
    private boolean useV2Api;
    private String partnerId;
    /**
     * Issued by the permission endpoint and sent with the route and commit requests; it is null
     * until authorize succeeds.
     */
    private String processId;

    /**
     * Posts the four credentials as a form to the permission endpoint and returns true only when
     * the parsed response reports success. The context, partner id and version flag are stored
     * before the request, so they change even when authorization fails.
     */
    public boolean authorize(Context context,
                             String sign,
                             String partnerId,
                             String faceId,
                             String origin,
                             boolean useV2Api) {
        try {
            this.appContext = context;
            this.partnerId = partnerId;
            this.useV2Api = useV2Api;

            String errDesc = null;
            FormBody.Builder body = new FormBody.Builder()
                    .add("pass", sign)
                    .add("partnerId", partnerId)
                    .add("data", faceId)
                    .add("sign", origin);

            String url = this.useV2Api ? permissionUrlV2 : permissionUrlV3;
            Request request = new Request.Builder()
                    .url(url)
                    .post(body.build())
                    .build();
            try {
                CertResponse response = CertResponseParser.parseResponse(
                        CertHttpManager.getInstance(context)
                                .getClient()
                                .newCall(request)
                                .execute(), CertResponse.class);
                // A null parse result leaves errDesc null, so the logged message ends in "null".
                if (response != null) {
                    if (response.isSuccess()) {
                        processId = response.getProcessId();
                        authorized = true;
                        return true;
                    } else {
                        errDesc = response.getErrDesc();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure is not rethrown; its message becomes the logged error
                // description and the method returns false.
                errDesc = e.getMessage();
            }
            String message = "Fail to authorize for generic verification component: " + errDesc;
            String[] options = new String[0];
            // Builds a join point for the MifiLog.e call site and gives the message, options and
            // join point to the aspect's around advice as an AuthFailLogTask closure.
            JoinPoint joinPoint = Factory.makeJP(authFailLogSite, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {this, message, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new AuthFailLogTask(state).linkClosureAndJoinPoint(4096));
            return false;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves through rethrow unchanged, so callers see the
            // original exception type.
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isEnabled() {
        return authorized;
    }

    @Override
    public RouteResult detectLiveness(boolean reconnect/* ignored */) {
        try {
            RouteResult routeResult = new RouteResult();
            Request request;
            // v2 sends partner id, process id and data source list as GET URL parameters; v3 posts
            // the same three fields as a form.
            if (this.useV2Api) {
                String url = routeUrlV2;
                url = StringUtils.addUrlParameter(url, "partnerId", partnerId);
                url = StringUtils.addUrlParameter(url, "processId", processId);
                url = StringUtils.addUrlParameter(url, "dataSourceList", VerificationConfig.getDataSourceList());
                request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
            } else {
                FormBody.Builder body = new FormBody.Builder()
                        .add("processId", processId)
                        .add("partnerId", partnerId)
                        .add("dataSourceList", VerificationConfig.getDataSourceList());
                request = new Request.Builder()
                        .url(routeUrlV3)
                        .post(body.build())
                        .build();
            }
            String errDesc = null;
            try {
                RouteResponse response = CertResponseParser.parseResponse(
                        CertHttpManager.getInstance(appContext)
                                .getClient()
                                .newCall(request)
                                .execute(), RouteResponse.class);
                // Only a successful reply is used. A failed reply supplies its error text, a null
                // reply leaves it null, and both fall through to the log and return the empty
                // RouteResult.
                if (response != null && response.isSuccess()) {
                    int dataSource = response.dataSource;
                    routeResult.dataSource = dataSource;
                    // Without sdkConf the result carries the data source but no params.
                    if (response.sdkConf != null) {
                        // Data source 9 receives the nine open-API and face fields; any other
                        // value receives only the permitted and passed action counts, under
                        // total_action_count and pass_action_count.
                        if (9 == dataSource) {
                            routeResult.params.put("faceId", response.sdkConf.faceId);
                            routeResult.params.put("agreementNo", response.sdkConf.agreementNo);
                            routeResult.params.put("appId", response.sdkConf.openApiAppId);
                            routeResult.params.put("apiVersion", response.sdkConf.openApiAppVersion);
                            routeResult.params.put("faceType", response.sdkConf.faceType);
                            routeResult.params.put("nonce", response.sdkConf.openApiNonce);
                            routeResult.params.put("userId", response.sdkConf.openApiUserId);
                            routeResult.params.put("sign", response.sdkConf.openApiSign);
                            routeResult.params.put("license", response.sdkConf.license);
                        } else {
                            routeResult.params.put("total_action_count", response.sdkConf.permitActionNum);
                            routeResult.params.put("pass_action_count", response.sdkConf.passActionNum);
                        }
                    }
                    return routeResult;
                } else if (response != null) {
                    errDesc = response.getErrDesc();
                }
            } catch (IOException e) {
                e.printStackTrace();
                errDesc = e.getMessage();
            }
            String message = "Fail to get route for generic verification component: " + errDesc;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(routeFailLogSite, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {this, message, options, joinPoint};
            aspect.aroundCallAutoTaggedMifiLog(new RouteFailLogTask(state).linkClosureAndJoinPoint(4096));
            // A failure still returns a RouteResult, never null, with its dataSource left
            // unassigned here.
            return routeResult;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public VerifyRequest startVerification(boolean auto, Object sessionInfo, Object... args) {
        try {
            boolean success = false;
            VerifyRequest response = new VerifyRequest();

            String aesKey = CipherSuite.generateAesKey();
            VerifyToken params = VerificationConfig.getTokenBuilder().build(aesKey, args);
            String pass = PassEncryptor.encrypt(PassEncryptor.loadPublicKey(CertConstants.publicKey), aesKey);
            // An empty pass stops before any network call and returns the blank VerifyRequest with
            // no stat event recorded.
            if (TextUtils.isEmpty(pass)) {
                String message = "Encrypt pass failed in requestVerification";
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(encryptFailLogSite, this, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, message, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new EncryptFailLogTask(state).linkClosureAndJoinPoint(4096));
                return response;
            }

            final FormBody.Builder body = new FormBody.Builder()
                    .add("processId", processId)
                    .add("partnerId", partnerId)
                    .add("pass", pass)
                    .add("dataSource", String.valueOf(VerificationConfig.getDataSource()));
            String url;
            // v2 sends the raw token as faceDetail; v3 encrypts it with the AES key in ECB/PKCS5
            // mode and sends it as data. That key's public-key-encrypted form is sent as pass.
            if (this.useV2Api) {
                url = commitUrlV2;
                body.add("faceDetail", params.token);
            } else {
                url = commitUrlV3;
                body.add("data", CipherSuite.encrypt("AES/ECB/PKCS5Padding", params.token, aesKey));
            }
            Request request = new Request.Builder()
                    .url(url)
                    .post(body.build())
                    .build();
            try {
                CommitResponse cr = CertResponseParser.parseResponse(
                        CertHttpManager.getInstance(appContext)
                                .getClient()
                                .newCall(request)
                                .execute(), CommitResponse.class);
                // success records only that a reply was parsed, whatever its error code, and the
                // reply's fields are copied across as they are.
                if (cr != null) {
                    response.code = cr.getErrCode();
                    response.desc = cr.getErrDesc();
                    response.partnerId = cr.getPartnerId();
                    response.pass = cr.pass;
                    response.data = cr.data;
                    response.sign = cr.sign;
                    success = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // On IOException the code keeps its initial value and desc takes the exception
                // message, so the stat event reports a failure.
                response.desc = e.getMessage();
            }
            Map<String, String> params2 = new HashMap<>();
            params2.put("errorCode", String.valueOf(response.code));
            // The stat string depends on success, and the map carries the error code as text.
            VerificationConfig.recordEvent(appContext, success ?
                    R.string.stat_verification_success : R.string.stat_verification_failure, params2);
            return response;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public VerifyParams fetchBizToken(String token, final boolean auto) {
        // Returns an empty VerifyParams; token and auto are not read.
        return new VerifyParams();
    }

    @Override
    public Object callOperation(int func, Object... args) {
        // No operation is supported; every func returns null.
        return null;
    }

    /**
     * Logs the authorization failure at error level; the adapter and join point arguments are not
     * used.
     */
    static final void logAuthFailure(GenericVerificationAdapter genericVerificationAdapter, final java.lang.String message, final java.lang.String[] options, final JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Logs the route failure at error level with only message and options.
     */
    static final void logRouteFailure(GenericVerificationAdapter genericVerificationAdapter, final java.lang.String message, final java.lang.String[] options, final JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Logs the pass encryption failure at warning level rather than error.
     */
    static final void logEncryptFailure(GenericVerificationAdapter genericVerificationAdapter, final java.lang.String message, final java.lang.String[] options, final JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Creates one static join-point descriptor per failure log call site, two for MifiLog.e and
     * one for MifiLog.w. These are stored in the static fields that makeJP reads at log time.
     */
    private static void initLogJoinPoints() {
        Factory factory = new Factory("GenericVerificationAdapter.java", GenericVerificationAdapter.class);

        authFailLogSite = factory.makeSJP("method-call", factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 90);
        routeFailLogSite = factory.makeSJP("method-call", factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 148);
        encryptFailLogSite = factory.makeSJP("method-call", factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 162);
    }

    // Throws a checked Throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape. The declared RuntimeException return
        // type only lets callers write "throw rethrow(...)" so the compiler sees every path end.
        throw (T) thrown;
    }

    /**
     * Assigned once by initLogJoinPoints during class load and read by Factory.makeJP whenever a
     * failure is logged.
     */
    private static JoinPoint.StaticPart authFailLogSite;
    private static JoinPoint.StaticPart routeFailLogSite;
    private static JoinPoint.StaticPart encryptFailLogSite;
}
