package norlatix.balance.withdraw.presenter;

import com.norlatix.wallet.api.WalletApiKeys;
import com.xiaomi.jr.http.JsonResponseConverter;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Creates the withdraw order inside a started WITHDRAW process.
 */
public interface WithdrawApi {
    /**
     * A form POST of the process id and amount, whose JSON body is read into WithdrawCreateResult.
     */
    @FormUrlEncoded
    @JsonResponseConverter
    @POST(WalletApiKeys.WITHDRAW_CREATE_API)
    Call<WithdrawCreateResult> createWithdraw(@Field("processId") String processId,
            @Field(WalletApiKeys.WITHDRAW_AMOUNT) long amount);
}
