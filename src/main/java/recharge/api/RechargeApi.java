/*
 * Retrofit declaration of the form-encoded POST that creates a recharge order from a process id
 * and an amount; the reply is read as a RechargeCreateResult.
 */
package recharge.api;

import com.xiaomi.jr.http.JsonResponseConverter;

import recharge.model.RechargeCreateResult;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RechargeApi {
  /**
   * 创建充值订单
   */
  @FormUrlEncoded
  @JsonResponseConverter
  @POST("api/charge/create")
  Call<RechargeCreateResult> createCharge(
      @Field("processId") String processId,
      @Field("chargeAmount") long amount);
}
