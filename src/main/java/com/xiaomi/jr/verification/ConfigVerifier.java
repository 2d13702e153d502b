package com.xiaomi.jr.verification;

import android.app.Activity;

import com.xiaomi.jr.verification.api.VerifyRequest;
import com.xiaomi.jr.verification.token.VerifyToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A verifier that the route's configuration drives alone: no capture on the device, its options
 * (the route's, or the provider's biz token in a face verification) carry the server's biz token,
 * which is committed as the material, with this verifier's config key.
 */
public class ConfigVerifier implements Verifier {
    private static final int TYPE = 9;

    private final String configKey;
    private final Map<String, Object> options = new HashMap<>();

    public ConfigVerifier(String configKey) {
        this.configKey = configKey;
    }

    @Override
    public boolean setOptions(Map<String, Object> options) {
        this.options.clear();
        if (options == null || options.isEmpty()) {
            return false;
        }
        this.options.putAll(options);
        return true;
    }

    /** Commits the route's biz token; a route without one fails the verification. */
    @Override
    public void startVerification(Activity activity, Object callbackData, boolean returnFlag) {
        LoadingDialog.dismiss();
        Object bizToken = options.get("biz_token");
        if (bizToken == null) {
            VerificationConfig.onVerifyFailed(activity, callbackData, "no biz token in the route");
            return;
        }
        VerificationConfig.onVerified(activity, callbackData, bizToken.toString(), configKey);
    }

    @Override
    public VerifyRequest buildRequest(Object... args) {
        VerifyRequest request = new VerifyRequest();
        request.type = TYPE;
        request.delta = (String) args[0];
        return request;
    }

    @Override
    public VerifyToken buildToken(String key, Object... args) {
        VerifyToken token = new VerifyToken();
        try {
            token.token = new JSONObject().put("bizToken", args[0]).put("configKey", configKey).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return token;
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }
}
