package account.uplink;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.xiaomi.accountsdk.account.exception.InvalidParameterException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.uplink.model.SmsGatewayConfig;
import account.uplink.model.VerifyResult;

@RunWith(RobolectricTestRunner.class)
public class UplinkHelperTest {

    @Test
    public void gatewayQuerySendsTheLoginSceneAndKeepsTheConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SmsGatewayConfig config = UplinkHelper.querySmsGateway(context, "app", "key", "scene");
        JSONObject asked = new JSONObject(config.config);
        // Joined so that a single assertion checks all four request fields, in this order.
        assertEquals("app|PH|LG|scene", asked.getString("appId") + "|" + asked.getString("phType") + "|"
                + asked.getString("loginSceneId") + "|" + asked.getString("sceneId"));
        String saved = context.getSharedPreferences(UplinkHelper.GATEWAY_SP_NAME, Context.MODE_PRIVATE)
                .getString(PassportConstants.SMS_GATEWAY_KEY, null);
        // The config is saved under the fixed key in its serialized form.
        assertEquals(config.serialize(), saved);

        try {
            UplinkHelper.querySmsGateway(context, "", "key", "scene");
            throw new AssertionError("empty appId accepted");
        } catch (IllegalArgumentException expected) {
            // refused before any query
        }
    }

    @Test
    public void verifyAnswersTheTicketOfThePhoneAndStopsAtABadNumber() throws Exception {
        // With a phone number present, the ticket passed in comes back unchanged.
        VerifyResult result = new UplinkHelper().verifyMobileOriginal("app", "key", "13800000000", null, "t1");
        assertEquals("t1", result.ticket);

        long start = System.currentTimeMillis();
        try {
            new UplinkHelper().verifyMobileOriginal("app", "key", "", null, "t1");
            throw new AssertionError("a ticket without its phone number verified");
        } catch (InvalidParameterException expected) {
            // not a credential failure: no retry
        }
        // Retries would push the failure past two seconds, so a quick return shows none took
        // place.
        assertEquals(true, System.currentTimeMillis() - start < 2000);
    }
}
