package com.norlatix.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The third-party pay answers: the Alipay and WeChat mini-program callbacks and the UnionPay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayCallbacksTest {
    /**
     * JUnit makes a new instance for every test, so results never carry over between tests.
     */
    private final List<String> results = new ArrayList<>();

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
            results.add(errcode + ":" + errorDesc);
        }
    };

    @Test
    public void alipayMiniProgramAnswerReachesThePayUnderWay() {
        IChannel alipay = ChannelManager.get().getChannel(CHANNEL.UMS_ALIPAY_MINIPRO);
        // pay() must come first: the callback activity hands its answer to the pay under way.
        alipay.pay("order-1", payAction, null);
        try {
            // errCode 1000 is reported as cancel (2) and 0000 as success (0), with errStr as the
            // description.
            Activity callback = Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("payback://alipay?errCode=1000&errStr=canceled")))
                    .setup().get();
            assertTrue(callback.isFinishing());
            Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("payback://alipay?errCode=0000&errStr=sent"))).setup();
            // Both answers reach the same pay action, in arrival order.
            assertEquals(List.of("2:canceled", "0:sent"), results);
        } finally {
            // Released in finally so it runs even when a check fails.
            alipay.release();
        }
    }

    @Test
    public void weChatMiniProgramAnswerComesThroughWXEntryActivity() {
        IChannel weChat = ChannelManager.get().getChannel(CHANNEL.UMS_WEIXIN_MINIPRO);
        weChat.pay("order-2", payAction, null);
        try {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            // WeChat's -2 is reported as cancel (2), with errStr as the description.
            resp.errCode = -2;
            resp.errStr = "back";
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String content = "weixin://launchminiprogram";
            int sdkVersion = 0x28000000;
            Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                    .putExtras(extras)
                    .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                    .putExtra("_mmessage_content", content)
                    .putExtra("_mmessage_sdkVersion", sdkVersion)
                    .putExtra("_mmessage_appPackage", "com.tencent.mm")
                    .putExtra("_mmessage_checksum",
                            com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                    .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM);
            Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
            // The entry screen closes itself once the answer is passed on.
            assertTrue(entry.isFinishing());
            assertEquals(List.of("2:back"), results);
        } finally {
            weChat.release();
        }
    }

    @Test
    public void unionPayScreenWaitsForTheUnionPayAnswerAndHandsItBack() {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), UnionPayActivity.class)
                .putExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_TYPE, UnionPayActivity.PAY_TYPE_UNION)
                .putExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_ORDER_INFO, "tn-1");
        UnionPayActivity screen = Robolectric.buildActivity(UnionPayActivity.class, pay).setup().get();
        // With an order the screen stays open until the UnionPay result arrives.
        assertFalse(screen.isFinishing());
        // The result closes the screen and its pay_result becomes the screen's own result.
        screen.doActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(screen.isFinishing());
        assertEquals("success", shadowOf(screen).getResultIntent().getStringExtra("pay_result"));

        // without an order there is nothing to pay
        Intent empty = new Intent(pay);
        // A copy of the same intent with only the order removed; the screen closes at once.
        empty.removeExtra(UnionPayConstants.KEY_UPPAY_EXTRAS_ORDER_INFO);
        assertTrue(Robolectric.buildActivity(UnionPayActivity.class, empty).setup().get().isFinishing());
    }
}
