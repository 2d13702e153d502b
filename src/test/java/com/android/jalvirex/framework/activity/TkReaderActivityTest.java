package com.android.jalvirex.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.android.jalvirex.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.xiaomi.jr.start.Touch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The document reader: a word file goes to the X5 file reader; the confirm button waits out the read time. */
@RunWith(RobolectricTestRunner.class)
public class TkReaderActivityTest {

    @Test
    public void confirmIsHeldForTheReadTimeThenAnswersFlagOne() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contract.docx");
        // The reader opens a file that exists on disk. No assertion checks its three bytes. The
        // "docx" suffix is passed separately.
        Files.write(doc.toPath(), new byte[]{1, 2, 3});
        List<String> flags = new ArrayList<>();
        String callbackId = TkCallbackManager.getInstance().register(
                (TkCallbackManager.OnCallbackListener<Intent>) (data, extra) -> flags.add(data.getStringExtra("flag")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TkReaderActivity.class)
                .putExtra("filePath", doc.getPath()).putExtra("suffix", "docx").putExtra("title", "Contract")
                .putExtra("okBtnReadText", "Read").putExtra("readTime", 2).putExtra("callbackId", callbackId);

        // setup() runs the activity through create, start and resume, so the title, button state
        // and countdown are in place before the checks below.
        TkReaderActivity activity = Robolectric.buildActivity(TkReaderActivity.class, intent).setup().get();
        Button confirm = activity.findViewById(R.id.fxc_kh_pdf_signed);
        assertEquals("Contract", ((TextView) activity.findViewById(R.id.tv_pdf_title)).getText().toString());
        assertFalse(confirm.isEnabled());
        // With readTime 2, the label already shows one second left right after setup. Two spaces
        // separate the text from the count in brackets.
        assertEquals("Read  (1)", confirm.getText().toString());

        // This advances the main looper clock by one second and runs the tasks now due. That
        // brings the countdown to zero and enables the button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(confirm.isEnabled());
        Touch.tap(confirm);
        // Confirming delivers the registered callback with flag "1" in its Intent. The activity
        // then finishes.
        assertEquals(List.of("1"), flags);
        assertTrue(activity.isFinishing());
    }
}
