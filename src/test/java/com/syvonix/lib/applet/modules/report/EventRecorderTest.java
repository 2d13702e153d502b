package com.syvonix.lib.applet.modules.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.db.entity.ReportEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class EventRecorderTest {

    private static final String SERVER = "https://apm.example.test";

    /** An accepted event that the callback doesn't save itself is kept in the server's store until deleted. */
    @Test
    public void unsavedEventIsStoredForItsServerAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        FinAppClient.INSTANCE.init(app, new FinAppConfig.Builder().build(), null);
        EventRecorder recorder = new EventRecorder();
        recorder.addCallback(new EventRecorder.Callback() {
            @Override
            public boolean acceptsEvent(ReportEvent reportEvent) {
                return true;
            }

            @Override
            public void handleEvent(ReportEvent reportEvent, Function1<? super Boolean, Unit> onResult) {
                // The event is reported as handled.
                onResult.invoke(true);
            }

            @Override
            public void onEvent(ReportEvent reportEvent) {
            }

            @Override
            public void saveEvent(ReportEvent reportEvent, Function1<? super Boolean, Unit> onResult) {
                // Reporting false from saveEvent means the callback did not save the event, so the
                // recorder keeps it in its store.
                onResult.invoke(false);
            }
        });
        // Of the two events recorded, only the start failure is expected in the store. The page
        // show is not.
        recorder.recordAppletStartFailEvent("app1", "1.0", 1, false, "2.0", "org", SERVER, "no licence", 10L);
        recorder.recordPageShowEvent("app1", "1.0", 1, false, "2.0", "org", SERVER, "p1", "pages/index", 11L);

        // Only one stored event exists for this server, so a limit of 1 already returns all of
        // them.
        List<ReportEvent> stored = recorder.loadStoreEvents(SERVER, 1);
        assertEquals(1, stored.size());
        assertEquals("applet_start_fail", stored.get(0).getEventType());
        assertTrue(stored.get(0).getPayload().contains("no licence"));

        // Deleting all that was loaded leaves the server's store empty.
        recorder.delete(SERVER, recorder.loadStoreEvents(SERVER, 10));
        assertTrue(recorder.loadStoreEvents(SERVER, 10).isEmpty());
    }
}
