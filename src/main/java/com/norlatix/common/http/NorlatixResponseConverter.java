/*
 * Runs a subclass's parseResult on a JSON object, then sets the result's error code and
 * description with the same errcode/errCode fallback that NorlatixResponse.parse uses.
 */
package com.norlatix.common.http;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.util.WalletLogger;

import java.io.IOException;

import retrofit2.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NorlatixResponseConverter<T extends NorlatixResponse> implements Converter<JSONObject, T> {

    private static final String TAG = "NorlatixResponseConverter";

    private static final String KEY_ERROR_CODE = "errCode";

    @Override
    public final T convert(JSONObject data) throws IOException {
        T result = null;

        try {
            result = parseResult(data);
            if (result != null) {
                // Written directly, since the fields are protected and this class shares their
                // package.
                result.errorCode = data.optInt("errcode", -1);
                if (result.errorCode == -1) {
                    result.errorCode = data.optInt(KEY_ERROR_CODE, -1);
                }

                result.errorDesc = data.optString("errDesc");
            }
        } catch (Exception e) {
            // Any exception, including a JSONException or PaymentException from parseResult, is
            // logged and turned into a null result instead of being thrown.
            WalletLogger.debug(TAG, "parse result failed", e);
            result = null;
        }

        return result;
    }

    public abstract T parseResult(JSONObject data) throws PaymentException, JSONException;
}
