package com.norlatix.hybrid.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norlatix.facelive.ui.FaceLiveActivity;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.hybrid.HybridRegistry;
import com.xiaomi.jr.hybrid.HybridResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A page asks for face liveness through FaceV2.faceVerify and gets the liveness screen's result. */
@RunWith(RobolectricTestRunner.class)
public class FaceV2Test {
    /**
     * The fields faceVerify reads. The first test checks that cardNo and LiveA reach the started
     * screen. The second test renames cardNo so that it goes missing.
     */
    private static final String PARAMS = "{\"sign\":\"s\",\"logId\":\"l\",\"timeStamp\":\"1\",\"partnerId\":\"p\","
            + "\"realName\":\"Name\",\"cardNo\":\"110\",\"LiveA\":\"1,2\",\"LiveV\":\"0\"}";

    /** A page that records its answers and the screens the feature asks it to start. */
    static class Page extends HybridContext implements HybridInvoker {
        final List<String> answers = new ArrayList<>();
        Intent started;
        HybridCallback startedCallback;

        Page(Activity activity) {
            super(1, activity, null, null);
        }

        @Override
        public HybridInvoker getInvoker() {
            return this;
        }

        @Override
        public synchronized void callback(HybridResponse response, Object value) {
            answers.add(value + ":" + response);
        }

        @Override
        public synchronized void dispatch(int index, Object args, HybridCallback jsCallback) {
            // The only dispatch expected is the one that starts the liveness screen. Any other
            // index fails the test from inside the feature's call.
            assertEquals(24, index);
            started = (Intent) args;
            startedCallback = jsCallback;
        }

        @Override
        public Object getResult(int index) {
            return null;
        }
    }

    private Page page;

    @Before
    public void setUp() {
        HybridRegistry.register("FaceV2", FaceV2.class);
        page = new Page(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Polls up to 3000 × 10 ms, about 30 s. The last assert makes a timeout fail the test instead
     * of passing silently.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void faceVerifyStartsTheLivenessScreenAndAnswersItsResult() throws Exception {
        // Callback id "cb". Answers are stored as id + ":" + response, so "cb:" marks this call's
        // answer.
        page.getDispatcher().invoke("FaceV2", "faceVerify", PARAMS, "cb");
        waitFor(() -> page.startedCallback != null);
        assertEquals(FaceLiveActivity.class.getName(), page.started.getComponent().getClassName());
        assertEquals("face_js", page.started.getStringExtra("face_flag"));
        assertEquals("110", page.started.getStringExtra("cardNo"));
        assertEquals("1,2", page.started.getStringExtra("LiveA"));

        // errCode is put as an int and pass as a string. The answer must keep both types: 200
        // unquoted and "1" quoted.
        Intent result = new Intent().putExtra("errCode", 200).putExtra("pass", "1").putExtra("resultDetail", "same person");
        // True means the feature left a callback waiting under this id, and the result is handed
        // to it.
        assertTrue(ActivityResultDispatcher.dispatch(page.startedCallback.getCallbackId(), Activity.RESULT_OK, result));
        waitFor(() -> page.answers.stream().anyMatch(a -> a.startsWith("cb:") && a.contains("same person")));
        String answer = page.answers.stream().filter(a -> a.contains("same person")).findFirst().get();
        assertTrue(answer, answer.contains("\"errCode\":200") && answer.contains("\"pass\":\"1\""));
    }

    @Test
    public void aMissingFieldIsAnsweredAndNothingStarts() throws Exception {
        // Without cardNo the answer names the missing field, and no screen is ever dispatched.
        page.getDispatcher().invoke("FaceV2", "faceVerify", PARAMS.replace("\"cardNo\"", "\"card\""), "cb");
        waitFor(() -> page.answers.stream().anyMatch(a -> a.contains("cardNo")));
        assertNull(page.started);
    }
}
