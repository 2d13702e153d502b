package com.syvonix.lib.applet.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.syvonix.lib.applet.media.CameraManager;
import com.syvonix.lib.applet.media.ICameraWrapper;
import com.syvonix.lib.applet.model.CameraParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** A camera component's camera: opened through the camera manager, it hands each preview frame to the frame listener as RGBA. */
@RunWith(RobolectricTestRunner.class)
public class CameraChainTest {

    @Test
    public void openedBackCameraHandsItsPreviewFramesToTheFrameListener() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Application app = RuntimeEnvironment.getApplication();
        TextureView view = new TextureView(app);
        CameraPreviewController controller = new CameraPreviewController(view);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 480, 640);

        BlockingQueue<Object> events = new ArrayBlockingQueue<>(4);
        ICameraWrapper camera = CameraManager.INSTANCE.obtain(7, app);
        try {
            camera.prepare(controller, new ICameraWrapper.Config(app.getCacheDir(), app.getCacheDir()),
                    wrapper -> events.add("prepared"));
            assertEquals("prepared", events.poll(10, TimeUnit.SECONDS));
            camera.open(app, new CameraParams(), opened -> {
                events.add(opened);
                return kotlin.Unit.INSTANCE;
            });
            assertEquals(Boolean.TRUE, events.poll(10, TimeUnit.SECONDS));
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());

            camera.startListenFrame((data, width, height) -> events.add(data));
            Camera device = CameraPreviewController.getCameraHolder(controller).camera;
            int size = controller.getPreviewSize().getWidth() * controller.getPreviewSize().getHeight() * 3 / 2;
            assertTrue(size > 0);
            byte[] frame = new byte[size];
            shadowOf(device).invokePreviewCallback(frame);
            // the listener gets the frame as RGBA, 4 bytes a pixel, opaque
            byte[] rgba = (byte[]) events.poll(10, TimeUnit.SECONDS);
            assertEquals(controller.getPreviewSize().getWidth() * controller.getPreviewSize().getHeight() * 4, rgba.length);
            assertEquals((byte) 0xFF, rgba[3]);
        } finally {
            camera.close();
        }
        // with no camera left, the manager's camera refuses calls
        try {
            CameraManager.INSTANCE.theCamera().isRecording();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
