package norlatix.balance.withdraw.presenter;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.api.WalletApiKeys;

import org.json.JSONObject;

/**
 * Response for creating a withdraw order: the period the money takes to arrive, shown on the
 * result page.
 */
public class WithdrawCreateResult extends NorlatixResponse {
    public String mWithdrawPeriod;

    @Override
    protected void doParse(JSONObject json) throws PaymentException {
        // Base fields are parsed first, and a PaymentException there leaves the period unset.
        super.doParse(json);
        // optString never returns null, so readers of mWithdrawPeriod need no null check.
        mWithdrawPeriod = json.optString(WalletApiKeys.WITHDRAW_PERIOD);
    }
}
