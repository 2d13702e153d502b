/*
 * Parses the charge-pay query reply from CounterApi.queryChargePay and turns every status other
 * than success into an exception. doParse reads chargeStatus and its description, rejects unknown
 * statuses, and returns normally only for CHARGE_SUCCESS, when it also stores actualPayAmount.
 * Cancelled or closed charges throw QueryFailedStatus, WAIT_PAY throws QueryTimeoutStatus, and
 * JSON errors surface as ServerException.
 */
package com.norlatix.counter.response;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.error.QueryFailedStatus;
import com.norlatix.wallet.error.QueryTimeoutStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeResult extends NorlatixResponse {

    public static final String STATUS_WAIT_PAY = "WAIT_PAY";
    public static final String STATUS_CHARGE_SUCCESS = "CHARGE_SUCCESS";
    public static final String STATUS_CHARGE_CANCEL = "CHARGE_CANCEL";
    public static final String STATUS_CHARGE_CLOSED = "CHARGE_CLOSED";

    public String mChargeStatus;
    public String mChargeStatusDesc;
    public long mActualPayAmount;

    /**
     * 是否已经取消或关闭
     */
    private boolean isCancelledOrClosed() {
        return STATUS_CHARGE_CANCEL.equals(mChargeStatus) || STATUS_CHARGE_CLOSED.equals(mChargeStatus);
    }

    /**
     * 是否合法的支付状态
     */
    private boolean isValidStatus() {
        return TextUtils.equals(mChargeStatus, STATUS_WAIT_PAY) ||
                TextUtils.equals(mChargeStatus, STATUS_CHARGE_SUCCESS) ||
                TextUtils.equals(mChargeStatus, STATUS_CHARGE_CANCEL) ||
                TextUtils.equals(mChargeStatus, STATUS_CHARGE_CLOSED);
    }

    /**
     * 是否等待支付状态
     */
    private boolean isWaitingPay() {
        return STATUS_WAIT_PAY.equals(mChargeStatus);
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        try {
            // getString throws JSONException when chargeStatus is absent, and the catch below
            // turns that into ServerException; optString yields an empty string instead, leaving
            // the description to the next check.
            mChargeStatus = response.getString("chargeStatus");
            mChargeStatusDesc = response.optString("chargeStatusDesc");
            if (!AppUtils.allNotEmpty(mChargeStatus, mChargeStatusDesc)) {
                throw new ServerException("result has error");
            }
            // After this check the status is one of the four constants, so exactly one branch
            // below runs.
            if (!isValidStatus()) {
                throw new ServerException("result has error");
            }
            if (isSuccess()) {
                // getLong also throws JSONException if the amount is absent or not numeric.
                mActualPayAmount = response.getLong("actualPayAmount");
            } else if (isCancelledOrClosed()) {
                throw new QueryFailedStatus(mChargeStatusDesc);
            } else if (isWaitingPay()) {
                throw new QueryTimeoutStatus(mChargeStatusDesc);
            }

        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    @Override
    public boolean isSuccess() {
        return STATUS_CHARGE_SUCCESS.equals(mChargeStatus);
    }
}
