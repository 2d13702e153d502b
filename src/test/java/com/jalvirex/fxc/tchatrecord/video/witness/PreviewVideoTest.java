package com.jalvirex.fxc.tchatrecord.video.witness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.jalvirex.fxc.tchatrecord.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recorded video's preview, as the recording screen starts it when a take ends. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoTest {
    @Test
    public void aTakeWithoutItsFileGoesBackToRecording() {
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("video_length", 3000).putExtra("previewUrl", "https://open.example/preview");
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, ended).setup().get();
        assertEquals("视频录制失败，请重试", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(TChatVideoRecordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aPreviewUrlWithAQueryPlaysWithItsOwnParameters() {
        Intent ended = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra("video_length", 3000).putExtra("videoPath", "/sdcard/take.mp4")
                .putExtra("previewUrl", "https://open.example/preview?token=t1");
        PreviewVideoActivity preview = Robolectric.buildActivity(PreviewVideoActivity.class, ended).setup().get();
        VideoView video = preview.findViewById(R.id.sv_video_preview_video);
        // the address the player was given (VideoView keeps it in mUri)
        Uri played = ReflectionHelpers.getField(video, "mUri");
        assertEquals("https://open.example/preview?token=t1&function=play&video_path=%2Fsdcard%2Ftake.mp4",
                played.toString());
    }
}
