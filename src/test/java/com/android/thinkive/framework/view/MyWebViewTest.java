package com.android.thinkive.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The H5 bridge: a page's prompt carrying a plug-in message reaches its handler and gets the answer. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    @Test
    public void promptWithAMessageNumberIsAnsweredByThePlugin() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyWebView webView = WebViewManager.getInstance().getNewWebView(activity);
        // The chrome client is built directly around the web view, and the prompt is fed to it
        // with no page loaded.
        TkWebChromeClient client = new TkWebChromeClient(activity, webView);

        // funcNo picks the message handler; the other fields are its parameters, as on the message
        // bus.
        String answer = client.onJsPromptSub(webView, "file:///index.html",
                "{\"funcNo\":50040,\"key\":\"h5-key\",\"value\":\"h5-value\"}", "", null);

        // The prompt's return value is the handler's JSON answer, and the value is stored in
        // memory storage.
        assertEquals("0", new JSONObject(answer).getString("error_no"));
        assertEquals("h5-value", new MemoryStorage().loadData("h5-key"));
        // an ordinary prompt is left to the page
        assertNull(client.onJsPromptSub(webView, "file:///index.html", "Your name?", "", null));
    }
}
