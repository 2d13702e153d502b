package com.xiaomi.accountsdk.account;

import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;

import account.uplink.model.SmsGatewayConfig;
import account.uplink.model.VerifyResult;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class XMPassport {
    /** Whether the preview (staging) account server is used. */
    public static final boolean USE_PREVIEW = false;

    /** The account server; none is reachable from this build unless one is set. */
    public interface Server {
        SmsGatewayConfig querySmsGateway(String appId, String phType, String loginSceneId, String sceneId, String key)
                throws IOException, InvalidResponseException;

        VerifyResult verifyMobileOrignal(String appId, String key, String phoneNumber, String callbackUrl, String ticket)
                throws IOException, InvalidCredentialException, InvalidResponseException;
    }

    private static volatile Server server;

    public static void setServer(Server accountServer) {
        server = accountServer;
    }

    private static Server server() throws IOException {
        Server s = server;
        if (s == null) {
            throw new IOException("no account server");
        }
        return s;
    }

    public static SmsGatewayConfig querySmsGateway(String appId, String phType, String loginSceneId, String sceneId, String key)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        return server().querySmsGateway(appId, phType, loginSceneId, sceneId, key);
    }

    public static VerifyResult verifyMobileOrignal(String appId, String key, String phoneNumber, String callbackUrl, String ticket)
            throws IOException, InvalidCredentialException, InvalidResponseException, AccessDeniedException,
            AuthenticationFailureException, InvalidParameterException {
        return server().verifyMobileOrignal(appId, key, phoneNumber, callbackUrl, ticket);
    }
}
