/*
 * Drives the camera preview and a card recognizer through the state sequence NULL, INIT,
 * PREVIEWING and PAUSED. The recognition model loads in a background task while the camera starts.
 * Recognition begins when both the model is ready and the preview is configured, and whichever of
 * the two finishes last starts it. The recognizer's final result is turned from a raw NV21 frame
 * into a rotated, blurred bitmap, then posted to a handler that pauses the camera and gives the
 * view the bank name, number and image. moduleLock makes model loading and release exclude each
 * other.
 */
package com.norlatix.ocr;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norlatix.camera.CameraManager;
import com.norlatix.common.base.BasePresenter;
import com.xiaomi.recognizer.BankCard;
import com.xiaomi.recognizer.PredictControll;
import com.xiaomi.recognizer.RecognizeResult;

import imaging.util.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class OCRPresenter extends BasePresenter<OCRContract.View> implements OCRContract.Presenter {
    private static final int BLUR_RADIUS = 20;
    private static final float ASPECT_RATIO = 1.59F;
    private static final int UNSET_VALUE = -1;

    private static final int MSG_RECOGNIZED = 0;
    private static final String KEY_NUMBER = "number";
    private static final String KEY_NAME = "name";

    private enum  PreviewState {
        NULL,
        INIT,
        PREVIEWING,
        PAUSED
    }

    /**
     * Moves from NULL to INIT on the first preview start and to PREVIEWING once recognition runs.
     * pausePreview sets PAUSED, and resumePreview goes back to PREVIEWING.
     */
    private PreviewState state = PreviewState.NULL;
    /**
     * Stays UNSET_VALUE until configurePreview reads the camera size. onPostExecute uses it to
     * tell whether the preview has been configured yet.
     */
    private int previewWidth = UNSET_VALUE;
    private int previewHeight = UNSET_VALUE;

    private boolean hasFlash;

    /**
     * Guards moduleLoaded and released, so the background load and onRelease cannot both touch the
     * native module at the same time.
     */
    private final Object moduleLock = new Object();
    private boolean moduleLoaded;
    private boolean released;
    private boolean moduleReady;

    ////////////////////// Camera Callback ///////////////////////

    private CameraManager.CameraStateListener cameraCallback = new CameraManager.CameraStateListener() {
        @Override
        public void onPreviewStarted() {
            // Only the very first start moves the state to INIT; later starts leave it unchanged.
            if (state == PreviewState.NULL) {
                state = PreviewState.INIT;
            }
        }

        @Override
        public void onPreviewConfigured() {
            configurePreview();
            // If the model is still loading, it stops here. onPostExecute starts recognition
            // later, once it sees INIT and a known preview width.
            if (!moduleReady) {
                return;
            }
            // The first configuration starts the recognizer; any later one, such as after a
            // restart, resumes it.
            if (state == PreviewState.INIT) {
                predictControll.start();
            } else {
                predictControll.resumePreview();
            }
            state = PreviewState.PREVIEWING;
        }

        @Override
        public void onError() {
            // Every camera error reaches the view as code 1 with an empty message, and the view
            // closes the screen.
            getView().handleError(1, "", null);
        }

        @Override
        public void onDisplayOrientationChanged(int displayOrientation) {
            predictControll.updateDegree(displayOrientation);
        }
    };

    private void configurePreview() {
        Camera.Size previewSize = CameraManager.getInstance().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        // The fourth value is the height divided by ASPECT_RATIO, cut to an int, rounded down to a
        // multiple of 8, and then increased by 8. For a height of 720: 720 / 1.59 = 452.8, which
        // becomes 452, then 448, then 456.
        predictControll.setPreviewSize(
                previewWidth,
                previewHeight,
                previewHeight,
                8 + (int)(((int)(previewHeight / ASPECT_RATIO)) & 0xFFFFFFF8)
        );
    }

    ////////////////////// Camera Callback end  //////////////////////

    ////////////////////// predict Callback  //////////////////////

    private final Handler resultHandler = new Handler() {
        // Created with no looper argument, so messages run on the looper of the thread that builds
        // the presenter. That thread then does the pause and the view update.
        @Override
        public void handleMessage(Message message) {
            if (message.what == MSG_RECOGNIZED) {
                // Stopping the camera here leaves the state at PAUSED, so a tap on the mask in the
                // fragment can resume scanning.
                pausePreview();
                String bank = message.getData().getString("name");
                String number = message.getData().getString("number");
                Bitmap maskImage = (Bitmap) message.obj;
                getView().showResult(bank, number, maskImage);
            }
        }
    };

    private final PredictControll.RecogCallback recogCallback = new PredictControll.RecogCallback() {
        @Override
        public void notifyResult(RecognizeResult result) {
            // Do nothing in this mode.
        }

        @Override
        public void notifyFinalResult(RecognizeResult result) {
            // Rebuilds the still frame from the raw preview bytes at the configured size, rotated
            // by the degree the result carries. Once blurred, the unblurred copy is recycled.
            Bitmap tempBitmap = convertYuvToBitmap(result.raw, previewWidth, previewHeight, result.degree);
            Bitmap maskImage = BitmapUtils.blur(tempBitmap, BLUR_RADIUS);
            tempBitmap.recycle();

            // The bitmap travels in obj and the strings travel in a Bundle, under the same keys
            // the handler reads back.
            Message msg = resultHandler.obtainMessage(MSG_RECOGNIZED, maskImage);
            Bundle data = new Bundle();
            data.putString(KEY_NUMBER, result.result());
            data.putString(KEY_NAME, result.bankName);
            msg.setData(data);
            resultHandler.sendMessage(msg);
        }
    };

    private final PredictControll predictControll = new PredictControll(recogCallback);

    ////////////////////// predict Callback end  //////////////////////

    public OCRPresenter() {
        super(OCRContract.View.class);
    }

    public boolean isPreviewing() {
        return state == PreviewState.PREVIEWING;
    }

    public void resumePreview() {
        // Acts only from PAUSED. Calls made in any other state do nothing, so a resume before the
        // first start cannot skip INIT.
        if (state == PreviewState.PAUSED) {
            CameraManager.getInstance().restartPreview();
            predictControll.resumePreview();
            state = PreviewState.PREVIEWING;
        }
    }

    public void pausePreview() {
        // Stops the camera whatever the current state, and only the camera. The recognizer is
        // resumed again in resumePreview.
        CameraManager.getInstance().stopPreview();
        state = PreviewState.PAUSED;
    }

    public void toggleFlash() {
        // Flash changes are ignored unless the preview is live.
        if (isPreviewing()) {
            CameraManager.getInstance().toggleFlash();
        }
    }

    @Override
    protected void onInit(Bundle args) {
        super.onInit(args);
        // Read once here; the fragment uses it to decide whether to show the flash control.
        hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Model loading runs off the main thread; recognition starts only once it completes.
        released = false;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                synchronized (moduleLock) {
                    // If onRelease has already run, the model is never loaded, so nothing is left
                    // to destroy.
                    if (!released) {
                        BankCard.initilizeModule(getContext().getAssets());
                        moduleLoaded = true;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread after loading finishes. A release in the meantime stops
                // it from marking the model ready or starting recognition.
                if (released) {
                    return;
                }
                moduleReady = true;
                // Starts recognition only if the camera already started and was configured while
                // the model was loading. Otherwise onPreviewConfigured starts it later.
                if (state == PreviewState.INIT && previewWidth != UNSET_VALUE) {
                    predictControll.start();
                    state = PreviewState.PREVIEWING;
                }
            }
        }.execute();

        CameraManager.getInstance().setStateListener(cameraCallback);
        CameraManager.getInstance().setPreviewCallback(predictControll.getPreviewCallback());
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The listeners are detached before the recognizer stops, so no camera callback reaches a
        // stopped recognizer or a released view.
        CameraManager.getInstance().setStateListener((CameraManager.CameraStateListener) null);
        CameraManager.getInstance().setPreviewCallback((Camera.PreviewCallback) null);
        predictControll.stop();
        moduleReady = false;
        synchronized (moduleLock) {
            released = true;
            // Destroys the model only if the background task loaded it. The shared lock keeps a
            // load still in progress from finishing afterwards.
            if (moduleLoaded) {
                BankCard.destroyModule();
                moduleLoaded = false;
            }
        }
    }

    /**
     * Compresses the NV21 frame to JPEG at quality 80, decodes it as ARGB_8888, and rotates it by
     * the given degree. A rotation of 90 on a 1280×720 frame gives a 720×1280 bitmap.
     */
    private static Bitmap convertYuvToBitmap(final byte[] raw, final int width, final int height, final int degree) {
        YuvImage yuvImage = new YuvImage(raw, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, os);

        byte[] jpegByteArray = os.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length, options);
        // With no rotation, the decoded bitmap is returned as it is; otherwise the rotated copy
        // replaces it and the decoded one is recycled.
        if (degree == 0){
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return result;
    }

    public boolean hasFlash(){
        return hasFlash;
    }
}
