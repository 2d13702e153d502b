package account.uplink;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.uplink.model.SmsGatewayConfig;
import account.uplink.model.VerifyResult;

@RunWith(RobolectricTestRunner.class)
public class UplinkHelperTest {
    private int verifyCalls;

    @After
    public void tearDown() {
        XMPassport.setServer(null);
    }

    private void useServer(final int failuresBeforeTicket) {
        XMPassport.setServer(new XMPassport.Server() {
            @Override
            public SmsGatewayConfig querySmsGateway(String appId, String phType, String loginSceneId, String sceneId, String key) {
                return new SmsGatewayConfig(true, appId + "|" + phType + "|" + loginSceneId + "|" + sceneId);
            }

            @Override
            public VerifyResult verifyMobileOrignal(String appId, String key, String phoneNumber, String callbackUrl,
                                                    String ticket) throws InvalidCredentialException {
                if (verifyCalls++ < failuresBeforeTicket) {
                    throw new InvalidCredentialException("ticket not seen yet");
                }
                try {
                    return new VerifyResult(new JSONObject().put("ticket", ticket));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    @Test
    public void gatewayQuerySendsTheLoginSceneAndKeepsTheConfig() throws Exception {
        useServer(0);
        Context context = RuntimeEnvironment.getApplication();
        SmsGatewayConfig config = UplinkHelper.querySmsGateway(context, "app", "key", "scene");
        assertEquals("app|PH|LG|scene", config.config);
        String saved = context.getSharedPreferences(UplinkHelper.GATEWAY_SP_NAME, Context.MODE_PRIVATE)
                .getString(PassportConstants.SMS_GATEWAY_KEY, null);
        assertEquals(config.serialize(), saved);

        try {
            UplinkHelper.querySmsGateway(context, "", "key", "scene");
            throw new AssertionError("empty appId accepted");
        } catch (IllegalArgumentException expected) {
            // refused before any query
        }
    }

    @Test
    public void verifyRetriesWhileTheTicketIsNotYetKnown() throws Exception {
        useServer(1);
        VerifyResult result = new UplinkHelper().verifyMobileOriginal("app", "key", "13800000000", null, "t1");
        assertEquals("t1", result.ticket);
        assertEquals(2, verifyCalls);
    }
}
