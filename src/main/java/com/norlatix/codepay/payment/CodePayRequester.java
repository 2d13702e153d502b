package com.norlatix.codepay.payment;

import com.norlatix.codepay.api.PayApi;
import com.norlatix.codepay.model.PayErrorResult;
import com.norlatix.codepay.model.TradeStatusResult;
import com.norlatix.common.data.Session;
import com.norlatix.common.http.ServiceCache;
import com.xiaomi.jr.http.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Submits a code payment (password or SMS captcha) and, once it is accepted, queries the trade's
 * result. A refused or failed request reaches onPayError with the answer's errcode (or the HTTP
 * status); a queried result reaches onPayResult with its errcode and errDesc.
 */
public class CodePayRequester {
    private final Session session;

    public interface CodePayCallback {
        void onPayError(int errorCode, String errorDesc, PayErrorResult errorResult);

        void onPayResult(int code, String message, TradeStatusResult data);
    }

    public CodePayRequester(Session session) {
        this.session = session;
    }

    public void doPay(String processId, String authCode, int payTypeId, String tradeId,
            int validateType, String payPass, boolean encrypted, CodePayCallback callback) {
        // The trade id is kept so the result query uses this same id.
        api().doPayWithAuth(processId, authCode, payTypeId, tradeId, validateType, payPass,
                encrypted).enqueue(new PayStep(tradeId, callback));
    }

    public void submitSmsCaptcha(String processId, String smsCaptcha, CodePayCallback callback) {
        // No trade id is known here, so the result query uses the id in the accepted answer.
        api().doPay(processId, smsCaptcha).enqueue(new PayStep(null, callback));
    }

    private static PayApi api() {
        return ServiceCache.getInstance(PayApi.class);
    }

    /** The answer's own JSON (its message keeps the text), or an empty object when there is none. */
    private static JSONObject answerOf(BaseResponse response) {
        // A missing or malformed message gives an empty object. For example, errcode then reads 0,
        // which is not 200, so the call ends in onPayError with code 0 and an empty errDesc.
        try {
            return response == null || response.getMessage() == null ? new JSONObject()
                    : new JSONObject(response.getMessage());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static class PayStep implements Callback<PayErrorResult> {
        private final String tradeId;
        private final CodePayCallback callback;

        PayStep(String tradeId, CodePayCallback callback) {
            this.tradeId = tradeId;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<PayErrorResult> call, Response<PayErrorResult> response) {
            PayErrorResult body = response.body();
            // A failed HTTP status or an empty body reports the HTTP status and reason, with
            // whatever body came back, which may be null.
            if (!response.isSuccessful() || body == null) {
                callback.onPayError(response.code(), response.message(), body);
                return;
            }
            JSONObject answer = answerOf(body);
            // Only errcode 200 counts as accepted; any other value, or none, is an error.
            if (answer.optInt("errcode") != 200) {
                callback.onPayError(answer.optInt("errcode"), answer.optString("errDesc"), body);
                return;
            }
            // The trade id given to doPay wins. The SMS path passes null and so uses the answer's
            // mTradeId.
            String id = tradeId != null ? tradeId : body.mTradeId;
            api().queryPayResult(id).enqueue(new Callback<TradeStatusResult>() {
                @Override
                public void onResponse(Call<TradeStatusResult> call, Response<TradeStatusResult> result) {
                    TradeStatusResult data = result.body();
                    JSONObject answer = answerOf(data);
                    // Reports a result even for a failed HTTP status. When the answer has no
                    // errcode or errDesc, the HTTP status and reason are used instead.
                    callback.onPayResult(answer.optInt("errcode", result.code()),
                            answer.optString("errDesc", result.message()), data);
                }

                @Override
                public void onFailure(Call<TradeStatusResult> call, Throwable t) {
                    // A payment already accepted can still end in onPayError if the result query
                    // fails.
                    callback.onPayError(1, t.getMessage(), null);
                }
            });
        }

        @Override
        public void onFailure(Call<PayErrorResult> call, Throwable t) {
            // Network failures report code 1 with the exception message and no body.
            callback.onPayError(1, t.getMessage(), null);
        }
    }
}
