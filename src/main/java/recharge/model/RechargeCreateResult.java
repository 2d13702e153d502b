/*
 * Parses the create-order reply: after the base parsing it reads the announcement text and, when
 * present, the discount object.
 */
package recharge.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.Discount;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCreateResult extends NorlatixResponse {

  private static final String TAG = "RechargeCreateDate";

  public String mAnnouncement;
  public Discount mDiscountInfo;

  @Override
  protected void doParse(JSONObject json) throws PaymentException {
    super.doParse(json);

    // optString gives an empty string for a missing key, so mAnnouncement is not null after
    // parsing.
    mAnnouncement = json.optString("announcement");

    JSONObject discountInfo = json.optJSONObject("discountInfo");

    if (discountInfo != null) {
      // A malformed discount is logged and mDiscountInfo stays null, while the rest of the reply
      // still parses.
      try {
        mDiscountInfo = Discount.fromJson(discountInfo);
      } catch (JSONException e) {
        WalletLogger.debug(TAG,"parse discount info failed", e);
      }
    }
  }
}
