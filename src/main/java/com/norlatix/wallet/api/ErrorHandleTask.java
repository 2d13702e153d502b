/*
 * Runs the base parser on a response; when it is not a success, passes its error code, description
 * and raw JSON to WalletErrorDispatcher.
 */
package com.norlatix.wallet.api;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.error.WalletErrorDispatcher;

import org.json.JSONObject;

public class ErrorHandleTask extends NorlatixResponse {

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        if (!isSuccess()) {
            WalletErrorDispatcher.dispatchError(getErrorCode(), getErrorDesc(), response);
        }
    }

}
