package com.android.thinkive.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.storage.MemoryStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The securities framework's start and its message bus (message number -> Message<id> handler). */
@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {
    private final boolean[] completed = new boolean[1];

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        JalvirexInitializer.getInstance().initialzeForAsync(app, () -> completed[0] = true);
    }

    private static JSONObject send(int msgId, String content) throws Exception {
        AppMessage msg = new AppMessage(msgId, new JSONObject(content));
        return new JSONObject(MessageManager.getInstance(RuntimeEnvironment.getApplication()).sendMessage(msg));
    }

    @Test
    public void startReadsThePluginListAndAMessageReachesItsHandler() throws Exception {
        assertTrue(completed[0]);
        assertEquals("com.android.jalvirex.framework.message.handler",
                ConfigManager.getInstance().getPluginConfig().get("50040").getParentPath());

        JSONObject reply = send(50040, "{\"key\":\"bus-key\",\"value\":\"bus-value\"}");

        // the handler answers 1, which the bus hands back as 0
        assertEquals("0", reply.getString("error_no"));
        assertEquals("bus-value", new MemoryStorage().loadData("bus-key"));
    }

    @Test
    public void handlerErrorsAndUnknownNumbersComeBackAsErrors() throws Exception {
        assertEquals("-5004001", send(50040, "{\"value\":\"v\"}").getString("error_no"));

        JSONObject unknown = send(59999, "{}");
        assertEquals("-1", unknown.getString("error_no"));
        assertTrue(unknown.getString("error_info").contains("缺少可处理的插件"));
    }

    @Test
    public void numbersWithoutAPluginEntryAreFoundInTheFrameworkHandlerFolder() throws Exception {
        // Message50263 (has this account a gesture pattern?) lives under com.android.thinkive...handler;
        // handlers get the shown activity as their context
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject reply = send(50263, "{\"account\":\"bus-account\"}");
        assertEquals("0", reply.getString("error_no"));
        assertEquals("0", reply.getJSONArray("results").getJSONObject(0).getString("flag"));
    }

    @Test
    public void scanMessageOpensTheOneScreenThatAnswersThePage() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("0", send(50271, "{}").getString("error_no"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PluginTempActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
