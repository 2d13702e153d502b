package com.jalvirex.fxc.tchatrecord.video.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The recorded video's preview, as the recording screen starts it when a take ends. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoTest {
    @Test
    public void aTakeWithoutItsFileGoesBackToRecording() {
        // Only a length and a preview URL are given, with no recorded file, so the preview toasts,
        // restarts recording and finishes.
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("video_length", 3000).putExtra("previewUrl", "https://open.example/preview");
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, ended).setup().get();
        assertEquals("视频录制失败，请重试", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(TChatVideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
