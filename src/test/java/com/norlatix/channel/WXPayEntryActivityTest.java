package com.norlatix.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.norlatix.common.account.AccountHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.jr.account.AccountManagerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/** WeChat pay: WeChat's answer comes to WXPayEntryActivity, which hands it to the pay under way. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * -1 means no result has been reported yet.
     */
    private final int[] failure = {-1};

    private final IPayAction payAction = new IPayAction() {
        @Override
        public void start(Function<Fragment> function) {
        }

        @Override
        public Object getExtra() {
            return null;
        }

        @Override
        public void onResult(int errcode, String errorDesc, String result) {
            failure[0] = errcode;
        }
    };

    @Before
    public void signedOut() {
        AccountHolder.setAccount((AccountManagerApi) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountManagerApi.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null));
    }

    /** The intent WeChat sends back, in the form the served WeChat SDK checks. */
    private static Intent fromWeChat(PayResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://pay";
        int sdkVersion = 0x28000000;
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    @Test
    public void aCanceledWeChatPayIsCachedForItsPrepayId() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before pay(), with the same app id as the order's appid.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(WXPay.KEY_WEIXIN_APPID, "wx-app").commit();
        WXPay pay = new WXPay();
        pay.pay("{\"appid\":\"wx-app\",\"partnerid\":\"p\",\"prepayid\":\"pre-1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"sign\":\"s\",\"timestamp\":\"1\"}", payAction, null);
        try {
            PayResp resp = new PayResp();
            resp.prepayId = "pre-1";
            // A cancel is cached under its prepay id as errcode 2 with the text "user canceled".
            resp.errCode = WXPay.WX_ERROR_CODE_CANCELED;
            Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp))
                    .setup().get();
            assertTrue(activity.isFinishing());
            Bundle cached = PayResultCache.getCacheResult("pre-1");
            assertEquals(2, cached.getInt("errcode"));
            assertEquals("user canceled", cached.getString("errDesc"));
        } finally {
            pay.release();
        }
    }

    @Test
    public void withoutAStartedPayTheAnswerIsDropped() {
        PayResp resp = new PayResp();
        resp.prepayId = "pre-2";
        resp.errCode = WXPay.WX_ERROR_CODE_SUCCESS;
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp)).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(PayResultCache.getCacheResult("pre-2"));
    }

    @Test
    public void aBrokenOrderFailsBeforeWeChatIsAsked() {
        // Unparsable order JSON is reported as 2 before any call to WeChat.
        new WXPay().pay("not json", payAction, null);
        assertEquals(2, failure[0]);
    }
}
