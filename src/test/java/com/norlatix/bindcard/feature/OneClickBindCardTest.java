package com.norlatix.bindcard.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bank's redirect after a one-click bind: which URLs are caught and what the page gets. */
@RunWith(RobolectricTestRunner.class)
public class OneClickBindCardTest {
    private static final String CALLBACK = "https://m.pay.vendor.example/intercept/bindcard/oneClickBind/callback";

    @Test
    public void onlyThePayHostsCallbackPathIsCaught() throws Exception {
        OneClickBindCard.CallbackUrlMatcher matcher = new OneClickBindCard.CallbackUrlMatcher();
        assertTrue(matcher.match(CALLBACK + "?bindId=b-1"));
        assertFalse(matcher.match(CALLBACK + "/"));
        assertFalse(matcher.match("https://bank.example/intercept/bindcard/oneClickBind/callback"));

        JSONObject data = new JSONObject(new OneClickBindCard.UrlResultParser()
                .getResponseData(CALLBACK + "?bindId=b-1&result=ok"));
        assertEquals("b-1", data.getString("bindId"));
        assertEquals("ok", data.getString("result"));
    }
}
