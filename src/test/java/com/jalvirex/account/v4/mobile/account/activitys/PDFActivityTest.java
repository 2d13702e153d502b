package com.jalvirex.account.v4.mobile.account.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.TkCallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The agreement reader: its title and read-time button, and the file shared through TKOpenFileProvider. */
@RunWith(RobolectricTestRunner.class)
public class PDFActivityTest {

    @Test
    public void readerShowsTheAgreementAndSharesItThroughTheOpenFileProvider() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        File agreement = new File(RuntimeEnvironment.getApplication().getFilesDir(), "agreement.pdf");
        Files.write(agreement.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        Intent read = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("filePath", agreement.getPath()).putExtra("title", "Agreement")
                .putExtra("readTime", 2).putExtra("okBtnReadText", "Read");
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, read).setup().get();

        String shown = com.xiaomi.jr.start.AppStart.describe(reader);
        assertTrue(shown, shown.contains("shows: Agreement"));
        assertEquals("content://" + reader.getPackageName() + ".open.fileprovider/fxc_files/agreement.pdf",
                reader.getFileUri(reader, agreement));
        assertNull(reader.getFileUri(reader, new File(agreement.getParent(), "missing.pdf")));
    }

    @Test
    public void backTellsTheCallerTheAgreementWasNotConfirmed() throws Exception {
        JalvirexInitializer.getInstance().initialze(RuntimeEnvironment.getApplication());
        File agreement = new File(RuntimeEnvironment.getApplication().getFilesDir(), "agreement.pdf");
        Files.write(agreement.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        List<Object> told = new ArrayList<>();
        String callbackId = TkCallbackManager.getInstance().register((o, extra) -> told.add(o));
        Intent read = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("filePath", agreement.getPath()).putExtra("callbackId", callbackId);
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, read).setup().get();

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals(Collections.singletonList("0"), told);
    }
}
