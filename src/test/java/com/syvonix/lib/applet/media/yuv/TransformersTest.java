package com.syvonix.lib.applet.media.yuv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvonix.lib.applet.media.yuv.transforms.I420ToNv21Transform;
import com.syvonix.lib.applet.media.yuv.transforms.RotateTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransformersTest {

    /** A camera frame (I420, 4x2) rotated a quarter turn clockwise and handed on as NV21 (2x4). */
    @Test
    public void rotatesAndConvertsCameraFrame() {
        // This is an I420 frame of 4 by 2. The Y plane is 8 bytes. The U plane (100, 101) and the
        // V plane (200, 201) are each 4*2/4 = 2 bytes.
        byte[] i420 = {0, 1, 2, 3, 4, 5, 6, 7, 100, 101, (byte) 200, (byte) 201};
        // The order matters: the rotation works on the I420 frame, and the conversion then works
        // on the rotated one.
        Transformers transformers = new Transformers(Arrays.asList(new RotateTransform(90), new I420ToNv21Transform()), null);

        YuvTransform.SizedBytes out = transformers.transform(i420, 4, 2);

        assertEquals(2, out.getWidth());
        assertEquals(4, out.getHeight());
        // Each rotated Y row is a column read bottom to top, so the first row is 4, 0. NV21 then
        // interleaves V before U: 200, 100, 201, 101.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, (byte) 200, 100, (byte) 201, 101}, out.getBytes());
    }
}
