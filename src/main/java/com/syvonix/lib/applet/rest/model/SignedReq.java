package com.syvonix.lib.applet.rest.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.lib.applet.modules.common.CommonKt;
import com.syvonix.lib.applet.sign.SignatureKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A signed store request body. The sign covers every top-level plain value of the body (sorted
 * "name=value" pairs, the timestamp and the uuid among them), so the server can check it with the
 * store's SDK secret.
 */
public abstract class SignedReq {

    private String uuid;
    private long timestamp;
    private String sign;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSign() {
        return sign;
    }

    public void generateSign(String sdkSecret, String cryptType) {
        // Zero means no timestamp yet. A set timestamp is kept, so signing again signs the same
        // time until resetData clears it.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
        }
        // Cleared before the body is read, so an earlier sign is never among the signed values.
        sign = null;
        JsonObject body = CommonKt.getGSon().toJsonTree(this).getAsJsonObject();
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            // Only plain top-level values count; nested objects, arrays and nulls stay out of the
            // sign.
            if (entry.getValue().isJsonPrimitive()) {
                params.add(entry.getKey() + "=" + entry.getValue().getAsString());
            }
        }
        // Whole pairs are sorted as strings, e.g. timestamp=5 before uuid=u1.
        Collections.sort(params);
        sign = SignatureKt.signParams(sdkSecret, cryptType, params.toArray(new String[0]));
    }

    /** The sign of a request whose answer comes encrypted: the same rule, the uuid set before. */
    public void generateSignV2(String sdkSecret, String cryptType) {
        generateSign(sdkSecret, cryptType);
    }

    /** A new timestamp and sign, for sending the same request again. */
    public void resetData(String sdkSecret, String cryptType) {
        timestamp = 0L;
        generateSign(sdkSecret, cryptType);
    }
}
