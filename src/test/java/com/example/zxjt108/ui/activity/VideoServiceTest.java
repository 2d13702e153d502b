package com.example.zxjt108.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.example.zxjt108.base.widget.R;
import com.example.zxjt108.engine.customer.CustomerInformation;
import com.example.zxjt108.secret.EncryptionUtils;
import com.jalvirex.account.v4.android.message.handler.Message60039;

import com.bairuitech.bussinesscenter.BussinessCenter;
import com.bairuitech.bussinesscenter.SessionItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other video service (60039): the page's message opens the two-way video screen; the customer data it keeps is SM4-encrypted. */
@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

    @Test
    public void videoActionOpensTheVideoScreenWithTheStaffOfTheParams() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject params = new JSONObject().put("action", "video").put("param", new JSONObject()
                .put("toid", "8").put("staffName", "李四").put("orgName", "营业部")
                .put("anychatIp", "127.0.0.1").put("anychatPort", "8906"));
        AppMessage message = new AppMessage(60039, new JSONObject()
                .put("videoAction", "0").put("videoParams", params.toString()));
        message.setWebView(WebViewManager.getInstance().getNewWebView(host));

        String reply = new Message60039().handlerMessage(host, message);
        assertEquals("1", new JSONObject(reply).getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VideosActivity.class.getName(), started.getComponent().getClassName());
        VideosActivity video = Robolectric.buildActivity(VideosActivity.class, started).setup().get();
        assertEquals("姓名:李四", ((TextView) video.findViewById(R.id.kh_tv_staffName)).getText().toString());
    }


    @Test
    public void regulationTextsWithoutBackgroundColorOrAlphaStillOpenTheVideoScreens() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        JSONObject regulation = new JSONObject().put("isShowRegulationText", true).put("texts", new JSONArray()
                .put(new JSONObject().put("text", "请确认您已知晓风险").put("color", "#333333").put("fontSize", "15")));
        JSONObject params = new JSONObject().put("action", "video").put("param", new JSONObject()
                .put("toid", "8").put("staffName", "李四").put("orgName", "营业部")
                .put("anychatIp", "127.0.0.1").put("anychatPort", "8906").put("showInfoRegulationParam", regulation));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppMessage message = new AppMessage(60039, new JSONObject()
                .put("videoAction", "0").put("videoParams", params.toString()));
        message.setWebView(WebViewManager.getInstance().getNewWebView(host));
        new Message60039().handlerMessage(host, message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        VideosActivity video = Robolectric.buildActivity(VideosActivity.class, started).setup().get();
        assertEquals("姓名:李四", ((TextView) video.findViewById(R.id.kh_tv_staffName)).getText().toString());

        // the call's screen gets the same page text, with an alpha but no background colour
        BussinessCenter.sessionItem = new SessionItem(1, 8, BussinessCenter.selfUserId);
        regulation.put("alpha", "0.5");
        Intent call = new Intent(RuntimeEnvironment.getApplication(), NewVideoActivity.class)
                .putExtra("videoInfos_queue", params.toString()).putExtra("accountName", "李四,0001,S0001");
        NewVideoActivity callScreen = Robolectric.buildActivity(NewVideoActivity.class, call).setup().get();
        assertEquals("姓名:李四", ((TextView) callScreen.findViewById(R.id.kh_tv_staffName)).getText().toString());
    }

    @Test
    public void customerDataIsStoredEncryptedAndReadBackPlain() {
        CustomerInformation customer = CustomerInformation.getCarInfoInstance();
        customer.setIdNum("110101199003071234");
        customer.setName("张三");
        assertEquals("110101199003071234", customer.getIdNum());
        assertEquals("张三", customer.getName());

        String stored = EncryptionUtils.getInstance().encrypt("0000111111111011", "110101199003071234");
        assertNotEquals("110101199003071234", stored);
        assertEquals("110101199003071234", EncryptionUtils.getInstance().decrypt("0000111111111011", stored));
        // another key does not give the text back
        assertNotEquals("110101199003071234", EncryptionUtils.getInstance().decrypt("1111000011110000", stored));
    }

    @Test
    public void emptyKeyGivesARandomKeyWhoseEveryBitVaries() {
        boolean[] zero = new boolean[16], one = new boolean[16];
        for (int i = 0; i < 64; i++) {
            String stored = EncryptionUtils.getInstance().encrypt("", "张三");
            String key = EncryptionUtils.getInstance().getCurrentEncryptKey();
            assertEquals("张三", EncryptionUtils.getInstance().decrypt(key, stored));
            for (int b = 0; b < 16; b++) {
                zero[b] |= key.charAt(b) == '0';
                one[b] |= key.charAt(b) == '1';
            }
        }
        for (int b = 0; b < 16; b++) {
            assertTrue("bit " + b, zero[b] && one[b]);
        }
    }
}
