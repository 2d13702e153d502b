/*
 * Parses the transfer query reply from CounterApi.queryTransfer: doParse requires a non-empty
 * status and description, stores actualPayAmount on TRANSFER_SUCCESS, and throws QueryFailedStatus
 * for failed or closed transfers and QueryTimeoutStatus while the transfer is still applying. JSON
 * errors become ServerException.
 */
package com.norlatix.counter.response;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.error.QueryFailedStatus;
import com.norlatix.wallet.error.QueryTimeoutStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferResult extends NorlatixResponse {

    private static final String STATUS_APPLY_TRANSFER = "APPLY_TRANSFER";
    private static final String STATUS_TRANSFER_SUCCESS = "TRANSFER_SUCCESS";
    private static final String STATUS_TRANSFER_CLOSED = "TRANSFER_CLOSED";
    private static final String STATUS_TRANSFER_FAILED = "TRANSFER_FAILED";

    public String mTransferStatus;
    public String mTransferStatusDesc;
    public long mActualPayAmount;

    /**
     * 是否已经失败或关闭
     */
    private boolean isFailedOrClosed() {
        return STATUS_TRANSFER_FAILED.equals(mTransferStatus) || STATUS_TRANSFER_CLOSED.equals(mTransferStatus);
    }

    /**
     * 是否处于申请转账状态
     */
    private boolean isApplying() {
        return STATUS_APPLY_TRANSFER.equals(mTransferStatus);
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        try {
            mTransferStatus = response.getString("transferStatus");
            mTransferStatusDesc = response.optString("transferStatusDesc");
            // optString turns an absent description into an empty string, which this check then
            // rejects with ServerException.
            if (!AppUtils.allNotEmpty(mTransferStatus, mTransferStatusDesc)) {
                throw new ServerException("result has error");
            }
            // No check against the four status constants precedes these branches, so a non-empty
            // status matching none of them finishes parsing normally, with mActualPayAmount left
            // unset (0 on a new object).
            if (isSuccess()) {
                mActualPayAmount = response.getLong("actualPayAmount");
            } else if (isFailedOrClosed()) {
                throw new QueryFailedStatus(mTransferStatusDesc);
            } else if (isApplying()) {
                throw new QueryTimeoutStatus(mTransferStatusDesc);
            }

        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    @Override
    public boolean isSuccess() {
        return STATUS_TRANSFER_SUCCESS.equals(mTransferStatus);
    }
}
