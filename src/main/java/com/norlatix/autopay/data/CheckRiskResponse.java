/*
 * Response of the risk check: beyond the base parse it only hands failed results, with their code,
 * description and raw JSON, to WalletErrorDispatcher.
 */
package com.norlatix.autopay.data;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.error.WalletErrorDispatcher;

import org.json.JSONObject;

public class CheckRiskResponse extends NorlatixResponse {

    @Override
    protected void doParse(JSONObject resp) throws PaymentException {
        super.doParse(resp);

        if (!isSuccess()) {
            WalletErrorDispatcher.dispatchError(getErrorCode(), getErrorDesc(), resp);
        }
    }
}
