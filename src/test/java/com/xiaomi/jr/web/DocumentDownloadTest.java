package com.xiaomi.jr.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.jr.app.doc.DocumentViewerActivity;
import com.xiaomi.jr.scaffold.helpers.ExportFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * A download from a web page, through the listener that the start sets: a document opens in the
 * app's document viewer, anything else in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadTest {

    @Test
    public void documentOpensInTheViewerAndOtherFilesInTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        // The file name comes from Content-Disposition, and the PDF type sends the download to the
        // document viewer.
        WebManager.getDownloadListener().onDownloadStart("https://m.finance.example/doc/contract.pdf", "",
                "attachment; filename=contract.pdf", "application/pdf", 1024);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(DocumentViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("contract.pdf", viewer.getStringExtra("file_name"));

        // An APK is not a document, so its URL goes unchanged to a browser VIEW intent.
        WebManager.getDownloadListener().onDownloadStart("https://m.finance.example/app/setup.apk", "",
                "", "application/vnd.android.package-archive", 1024);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.finance.example/app/setup.apk", browser.getDataString());
    }

    @Test
    public void viewerWithoutTheX5ReaderHandsADownloadedDocumentToAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file exists at the export path before the viewer opens, so the viewer finds the
        // document already downloaded.
        File document = new File(ExportFiles.getExportPath(app, "contract.pdf"));
        document.getParentFile().mkdirs();
        assertTrue(document.createNewFile());
        Intent open = new Intent(app, DocumentViewerActivity.class)
                .setDataAndType(Uri.parse("https://m.finance.example/doc/contract.pdf"), "application/pdf")
                .putExtra("file_name", "contract.pdf");

        DocumentViewerActivity viewer = Robolectric.buildActivity(DocumentViewerActivity.class, open).setup().get();
        // the reader engine isn't there: after its wait the document goes to a viewer app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        // The VIEW intent is started by the viewer activity itself, so it is read from that
        // activity's shadow.
        Intent external = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("application/pdf", external.getType());
        // Once it has handed the document on, the viewer closes.
        assertTrue(viewer.isFinishing());
    }
}
