package com.android.thinkive.framework.message.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;
import com.xiaomi.jr.start.Touch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked picker (50252): the page's entries in columns, and the picked values sent back to the page. */
@RunWith(RobolectricTestRunner.class)
public class Message50252Test {

    @Test
    public void entryWithoutChildrenIsPickedWithAnEmptySecondValue() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(host);
        host.setContentView(content);
        MyWebView page = WebViewManager.getInstance().getNewWebView(host);
        content.addView(page);
        AppMessage msg = new AppMessage(50252, new JSONObject()
                .put("column", 2)
                .put("selector", "city")
                .put("data", "[{\"label\":\"Macau\",\"value\":\"MO\"},"
                        + "{\"label\":\"Guangdong\",\"value\":\"GD\",\"children\":[{\"label\":\"Shenzhen\",\"value\":\"SZ\"}]}]"));
        msg.setIsJsCallBack("1");
        msg.setWebView(page);

        new Message50252(content).handlerMessage(host, msg);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout root = (LinearLayout) picker.getContentView();
        // the first entry, Macau, is picked as the picker opens
        Touch.tap((Button) root.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();

        View inner = page.getView();
        String script = shadowOf((android.webkit.WebView) inner).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:callMessage("));
        JSONObject reply = new JSONObject(script.substring("javascript:callMessage(".length(), script.length() - 1));
        assertEquals("MO|", reply.getString("value"));
        assertEquals("city", reply.getString("selector"));
    }
}
