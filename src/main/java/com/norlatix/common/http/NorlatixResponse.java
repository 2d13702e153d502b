/*
 * Base response body that carries an error code and description, filled by Gson or by parse;
 * subclasses add their own fields through doParse.
 */
package com.norlatix.common.http;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.sdk.common.data.CommonConstants;
import com.xiaomi.jr.http.JsonParser;

import java.io.Serializable;

import org.json.JSONObject;

public class NorlatixResponse implements JsonParser, Serializable {

    private static final String TAG = "NorlatixResponse";

    private static final String KEY_ERROR_CODE = "errCode";

    /**
     * Gson reads errcode and also accepts errCode as an alternate name.
     */
    @SerializedName(value = "errcode", alternate = KEY_ERROR_CODE)
    protected int errorCode;

    @SerializedName("errDesc")
    protected String errorDesc;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public boolean isSuccess() {
        return errorCode == CommonConstants.Mgc.SUCCESS;
    }

    @Override
    public final void parse(JSONObject data) {
        try {
            // A missing errcode yields -1, which triggers the errCode lookup; a real -1 stored
            // under errcode also falls back. Example: {"errCode":7} gives 7, and neither key gives
            // -1.
            errorCode = data.optInt("errcode", -1);
            if (errorCode == -1) {
                errorCode = data.optInt(KEY_ERROR_CODE, -1);
            }
            // optString yields an empty string when the key is absent.
            errorDesc = data.optString("errDesc");

            doParse(data);
        } catch (PaymentException e) {
            WalletLogger.debug(TAG, "parse response failed", e);
            throw new NorlatixException(e);
        }
    }

    protected void doParse(JSONObject data) throws PaymentException {

    }
}
