package com.xiaomi.jr.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.jr.app.doc.DocumentViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A download from a web page, through the listener that the start sets: a document opens in the
 * app's document viewer, anything else in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest {

    @Test
    public void documentOpensInTheViewerAndOtherFilesInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        WebManager.getDownloadListener().onDownloadStart("https://m.finance.example/doc/contract.pdf", "",
                "attachment; filename=contract.pdf", "application/pdf", 1024);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(DocumentViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("contract.pdf", viewer.getStringExtra("file_name"));

        WebManager.getDownloadListener().onDownloadStart("https://m.finance.example/app/setup.apk", "",
                "", "application/vnd.android.package-archive", 1024);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.finance.example/app/setup.apk", browser.getDataString());
    }
}
