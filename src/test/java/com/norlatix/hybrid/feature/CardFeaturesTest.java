package com.norlatix.hybrid.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.xiaomi.jr.hybrid.UrlFeatureInterceptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The card and identity features a payment page reaches by name (registered by the app's start): Eid, Tsm, OneClickBindCard. */
@RunWith(RobolectricTestRunner.class)
public class CardFeaturesTest {
    private static final String CALLBACK = "https://m.pay.vendor.example/intercept/bindcard/oneClickBind/callback";
    private final List<Object> dispatched = new ArrayList<>();
    private FaceV2Test.Page page;

    @Before
    public void setUp() {
        page = new FaceV2Test.Page(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public synchronized void dispatch(int index, Object args, HybridCallback jsCallback) {
                dispatched.add(index + ":" + args);
            }
        };
    }

    private Object call(String feature, String action, String data) throws Exception {
        return new JSONObject(page.getDispatcher().invoke(feature, action, data, "cb")).opt("content");
    }

    @Test
    public void eidWithoutTheSecureElementReportsNoCard() throws Exception {
        assertEquals(false, call("Eid", "geteIDSupport", null));
        assertEquals(-1, call("Eid", "geteIDState", null));
        assertEquals("", call("Eid", "geteIDcarrierSn", null));
        assertEquals(false, call("Eid", "deleteCard", null));
    }

    @Test
    public void tsmAnswersByTheInstalledClientVersion() throws Exception {
        assertEquals(205, call("Tsm", "getVersionInfo", null));
        assertEquals(false, call("Tsm", "canOpenCardEmulator", null));

        PackageInfo client = new PackageInfo();
        client.packageName = "com.miui.dalmedor";
        client.versionCode = 28;
        client.versionName = "2.8";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        assertEquals(28, ((JSONObject) call("Tsm", "getVersionInfo", null)).getInt("versionCode"));
        assertEquals(true, call("Tsm", "canOpenCardEmulator", null));
        assertEquals(true, call("Tsm", "canOpenNfcBankCard", null));
    }

    @Test
    public void theBanksRedirectIsHandedToTheBindPageAsItsResult() throws Exception {
        call("OneClickBindCard", "returnResult", "\"bound\"");
        assertEquals("4:\"bound\"", dispatched.get(0));

        assertTrue(UrlFeatureInterceptor.interceptUrl(page, CALLBACK + "?bindId=b-1&result=ok"));
        assertEquals("4:{\"bindId\":\"b-1\",\"result\":\"ok\"}", dispatched.get(1));
        assertFalse(UrlFeatureInterceptor.interceptUrl(page, "https://bank.example/intercept/bindcard/oneClickBind/callback"));
    }
}
