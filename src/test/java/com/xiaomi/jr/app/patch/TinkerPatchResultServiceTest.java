package com.xiaomi.jr.app.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.lib.service.PatchResult;
import com.xiaomi.jr.app.HostActivity;
import com.xiaomi.jr.tinkerpatch.TinkerPatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Tinker's patch result: a patch that took is recorded, its file removed and the user told. */
@RunWith(RobolectricTestRunner.class)
public class TinkerPatchResultServiceTest {

    @Test
    public void successfulPatchIsRecordedAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-byte file at the raw patch path, which the service must delete on success.
        File raw = new File(app.getCacheDir(), "patch.apk");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(raw)) {
            out.write(1);
        }
        // Static fields the service reads. The id is kept under patch_id in device_info, and the
        // message is shown through the host activity.
        TinkerPatchManager.patchId = 7;
        TinkerPatchManager.notifyMessage = "Updated";
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = raw.getAbsolutePath();

        Robolectric.buildService(TinkerPatchResultService.class).create().get().onPatchResult(result);

        assertFalse(raw.exists());
        // The default of 0 fails the check if nothing was written.
        assertEquals(7, app.getSharedPreferences("device_info", 0).getInt("patch_id", 0));
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Updated", notice.getStringExtra("com.xiaomi.jr.notify_msg"));
    }
}
