package com.xiaomi.accountsdk.account;

import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import account.uplink.model.SmsGatewayConfig;
import account.uplink.model.VerifyResult;

/* Stand-in for the Xiaomi account (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls, answering by itself as the account server would (the SMS
 * gateway config of the app and scenes asked for; a ticket verified for its phone number). Not
 * the real SDK. */
public class XMPassport {
    /** Whether the preview (staging) account server is used. */
    public static final boolean USE_PREVIEW = false;

    public static SmsGatewayConfig querySmsGateway(String appId, String phType, String loginSceneId, String sceneId, String key)
            throws IOException, InvalidResponseException, AccessDeniedException, AuthenticationFailureException {
        try {
            return new SmsGatewayConfig(true, new JSONObject().put("appId", appId).put("phType", phType)
                    .put("loginSceneId", loginSceneId).put("sceneId", sceneId).toString());
        } catch (JSONException e) {
            throw new InvalidResponseException(e.toString());
        }
    }

    public static VerifyResult verifyMobileOrignal(String appId, String key, String phoneNumber, String callbackUrl, String ticket)
            throws IOException, InvalidCredentialException, InvalidResponseException, AccessDeniedException,
            AuthenticationFailureException, InvalidParameterException {
        if (phoneNumber == null || !phoneNumber.matches("\\+?\\d{5,15}")) {
            throw new InvalidParameterException("no phone number for the ticket");
        }
        try {
            return new VerifyResult(new JSONObject().put("ticket", ticket).put("phone", phoneNumber));
        } catch (JSONException e) {
            throw new InvalidResponseException(e.toString());
        }
    }
}
