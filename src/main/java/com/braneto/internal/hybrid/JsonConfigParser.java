package com.braneto.internal.hybrid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Reads a remote config sent by a page:
 * {"content": {"features": [{"name": .., "params": {..}}], "permissions": [{"uri": ..}],
 * "expires": ms}, "signature": base64 of the signature over the content text}.
 */
public class JsonConfigParser implements ConfigParser {
    private final JSONObject json;

    private JsonConfigParser(JSONObject json) {
        this.json = json;
    }

    /**
     * A null rawConfig makes JSONObject throw NullPointerException, so null gives the same 201
     * error as bad JSON.
     */
    public static JsonConfigParser createFromString(String rawConfig) throws HybridException {
        try {
            return new JsonConfigParser(new JSONObject(rawConfig));
        } catch (JSONException | NullPointerException e) {
            throw new HybridException(201, "config is not valid json");
        }
    }

    @Override
    public Config parse(Map<String, String> params) throws HybridException {
        Config config = new Config();
        try {
            // The content text is kept as received so the signature is checked against the exact
            // bytes that were signed.
            String content = json.getString("content");
            JSONObject body = new JSONObject(content);
            config.setContent(content);
            // A missing signature stays null, which isValidSignature rejects.
            config.setSignature(json.optString("signature", null));
            // A missing expires gives 0, which isExpired treats as expired.
            config.setExpires(body.optLong("expires", 0));
            JSONArray features = body.optJSONArray("features");
            for (int i = 0; features != null && i < features.length(); i++) {
                JSONObject item = features.getJSONObject(i);
                Feature feature = new Feature();
                feature.setName(item.getString("name"));
                // Shared params go in first, so a feature's own params override them on equal
                // keys.
                if (params != null) {
                    feature.getParams().putAll(params);
                }
                JSONObject featureParams = item.optJSONObject("params");
                if (featureParams != null) {
                    for (Iterator<String> keys = featureParams.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        feature.setParam(key, featureParams.getString(key));
                    }
                }
                config.addFeature(feature);
            }
            JSONArray permissions = body.optJSONArray("permissions");
            for (int i = 0; permissions != null && i < permissions.length(); i++) {
                config.addPermission(permissions.getJSONObject(i).getString("uri"));
            }
        } catch (JSONException e) {
            throw new HybridException(201, "cannot parse config: " + e.getMessage());
        }
        return config;
    }
}
