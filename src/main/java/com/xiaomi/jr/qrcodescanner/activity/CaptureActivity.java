/*
 * Runs the in-app QR scanner: a camera preview decoded by CaptureHandler, plus decoding of an
 * image picked from the album, with both paths reporting through ScanResultCallback. The camera
 * opens from surfaceCreated or from onResume through openCamera, which opens the CameraManager
 * driver and either builds a CaptureHandler or restarts its preview. The handler delivers results
 * to handleDecodeResult, which stops the preview and sets decodeDone. The flags albumPicking and
 * decodeDone decide whether a reopened camera starts scanning. They are cleared, and scanning
 * resumes, when the dispatcher's continuation or the error dialog calls restartPreview.
 */
package com.xiaomi.jr.qrcodescanner.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.miui.supportlite.app.Activity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.utils.UriUtils;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.qrcodescanner.R;
import com.xiaomi.jr.qrcodescanner.QrCodeHelper;
import com.xiaomi.jr.qrcodescanner.ScanDispatcher;
import com.xiaomi.jr.qrcodescanner.ScannerManager;
import com.xiaomi.jr.qrcodescanner.capture.CaptureHandler;
import com.xiaomi.jr.qrcodescanner.capture.InactivityTimer;
import com.xiaomi.jr.qrcodescanner.decode.CameraManager;

import java.io.IOException;
import java.util.Vector;

import com.xiaomi.jr.common.activity.ActivityStateChecker;

/**
 * This activity opens the camera and scans QR codes from the preview, or decodes an image picked
 * from the album.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
  /**
   * Request code that onActivityResult checks to pick out results from the album picker.
   */
  private static final int REQUEST_PICK_IMAGE = 101;

  private static final long VIBRATE_DURATION = 200L;
  /**
   * Volume fraction applied to both the left and right channels of the beep.
   */
  private static final float BEEP_VOLUME = 0.10f;

  private ObjectAnimator scanLineAnimator;
  private CaptureHandler cameraHandler;
  private boolean hasSurface;
  private InactivityTimer inactivityTimer;
  private MediaPlayer beepPlayer;
  private boolean playBeep;
  private boolean vibrate = true;
  /**
   * True from launching the picker until the picked image has been handled or the pick is
   * cancelled; while true, a reopened camera does not start scanning.
   */
  private boolean albumPicking;
  /**
   * Set once a camera result is handled, so a resume before the result is dispatched does not
   * start scanning again; cleared only by restartPreview.
   */
  private boolean decodeDone;

  private ImageView flashLightImage;
  private boolean flashLightOn;

  private Camera camera;
  private SurfaceHolder surfaceHolder;
  private SurfaceView previewView;

  private Vector<BarcodeFormat> decodeFormats;
  private String characterSet;

  /**
   * Picked image held between onActivityResult and onResume, where it is decoded once and then
   * cleared.
   */
  private Uri albumImageUri;

  /**
   * Rewinds the beep after each play so that the next start() plays it from the beginning.
   */
  private final MediaPlayer.OnCompletionListener beepCompletionListener = mediaPlayer -> mediaPlayer.seekTo(0);

  /**
   * Both paths share one callback class and differ only in the error message shown when decoding
   * fails.
   */
  QrCodeHelper.DecodeCallback scanFailureCallback = new ScanResultCallback(R.string.scan_failure_message);
  QrCodeHelper.DecodeCallback albumFailureCallback = new ScanResultCallback(R.string.album_failure_message);

  /**
   * Called with null after a successful open, which does nothing; a failure is reported and the
   * activity finished only if ScannerManager has a callback registered.
   */
  CameraErrorListener cameraInitErrorListener = e -> {
    if (e != null) {
      ScannerManager.ScanCallback callback = ScannerManager.getCallback();
      if (callback != null) {
        callback.onFailure(getString(R.string.camera_init_failure));
        finish();
      }
    }
  };

  interface CameraErrorListener {
    void onInitError(Exception e);
  }

  /**
   * Null while paused, because onPause discards the handler.
   */
  public Handler getHandler() {
    return cameraHandler;
  }

  public void startScanLineAnimation() {
    if (scanLineAnimator != null) {
      scanLineAnimator.start();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_capture);

    CameraManager.init(getApplication());
    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);

    initView();
  }

  public void initView() {
    previewView = findViewById(R.id.preview_view);
    surfaceHolder = previewView.getHolder();
    flashLightImage = findViewById(R.id.flash_light_image);

    findViewById(R.id.back).setOnClickListener(v -> {
      finish();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });

    findViewById(R.id.flash_light).setOnClickListener(v -> {
      enableFlashLight(!flashLightOn);
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });

    findViewById(R.id.album).setOnClickListener(v -> {
      enableFlashLight(false);
      pickFromAlbum();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });

    View scanLineImage = findViewById(R.id.scan_line);
    // The line travels from 198 px above its start to 198 px past the scan window height; for
    // example, a start of 0 and a height of 600 give a sweep from -198 to 798 every 2000 ms,
    // restarting at the top.
    scanLineAnimator = ObjectAnimator.ofFloat(scanLineImage, "translationY",
        scanLineImage.getTranslationY() - 198.0F, getResources().getDimension(R.dimen.scan_window_height) + 198.0F);
    scanLineAnimator.setDuration(2000);
    scanLineAnimator.setInterpolator(new LinearInterpolator());
    scanLineAnimator.setRepeatCount(ValueAnimator.INFINITE);
    scanLineAnimator.setRepeatMode(ValueAnimator.RESTART);
  }

  @Override
  public void onDestroy() {
    inactivityTimer.shutdown();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the surface still exists, the camera opens right away; otherwise opening waits for
    // surfaceCreated.
    if (hasSurface) {
      openCamera(surfaceHolder);
    } else {
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    decodeFormats = null;
    characterSet = null;

    if (albumImageUri != null) {
      try {
        // The URI is cleared before decoding so that a later resume cannot decode the same image
        // twice; any exception, including a failure to resolve the path, shows the album error
        // dialog.
        Uri uri = albumImageUri;
        albumImageUri = null;
        QrCodeHelper.decodeImageFile(UriUtils.getPath(getApplicationContext(), uri), albumFailureCallback);
      } catch (Exception ex) {
        albumFailureCallback.onDecodeFailed();
      }
    }
  }

  /**
   * After a pause cameraHandler is null, so a new handler is built and told whether to start
   * scanning. Only an existing handler takes the restartPreview path.
   */
  private void openCamera(SurfaceHolder holder) {
    try {
      CameraManager.getInstance().openDriver(holder);
      camera = CameraManager.getInstance().getCamera();
    } catch (Exception ioe) {
      if (cameraInitErrorListener != null) {
        cameraInitErrorListener.onInitError(ioe);
      }
      return;
    }
    if (cameraInitErrorListener != null) {
      cameraInitErrorListener.onInitError(null);
    }
    if (cameraHandler == null) {
      cameraHandler = new CaptureHandler(this, decodeFormats, characterSet, isReadyToScan());
    } else {
      if (isReadyToScan()) {
        restartPreview();
      }
    }
  }

  /**
   * Scanning may start only when no album pick is pending and no camera result is awaiting
   * dispatch.
   */
  private boolean isReadyToScan() {
    return !albumPicking && !decodeDone;
  }

  @Override
  public void onPause() {
    // The handler is quit before the driver closes, and it is nulled so that openCamera builds a
    // fresh one on resume.
    if (cameraHandler != null) {
      cameraHandler.quitSynchronously();
      cameraHandler = null;
    }

    CameraManager.getInstance().closeDriver();
    camera = null;
    // The camera is already null here, so this only resets the flag and the torch icon.
    enableFlashLight(false);
    pauseScanLineAnimation();

    super.onPause();
  }

  @UncheckedException
  @NeedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
  private void pickFromAlbum() {
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    startActivityForResult(intent, REQUEST_PICK_IMAGE);
    // onActivityResult runs before onResume, so this flag stops the resumed camera from scanning
    // while the picked image is decoded.
    albumPicking = true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_PICK_IMAGE) {
      // A successful pick stores the URI for onResume to decode; a cancelled pick or missing data
      // clears albumPicking so that the resumed camera scans again.
      if (resultCode == RESULT_OK && data != null) {
        albumImageUri = data.getData();
      } else {
        albumPicking = false;
      }
    }
  }

  /**
   * Whatever the outcome, the preview and animation stop and decodeDone is set; null or empty text
   * shows the scan failure dialog, and other text goes to the dispatcher.
   */
  public void handleDecodeResult(Result rawResult, Bitmap barcode) {
    inactivityTimer.onActivity();
    playBeepAndVibrate();
    stopScanning();
    decodeDone = true;

    if (rawResult == null || TextUtils.isEmpty(rawResult.getText())) {
      if (scanFailureCallback != null) {
        scanFailureCallback.onDecodeFailed();
      }
    } else {
      if (scanFailureCallback != null) {
        scanFailureCallback.onDecoded(barcode, rawResult.getText());
      }
    }
  }

  /**
   * Builds and prepares the beep player only once and only when playBeep is set; an IOException
   * leaves beepPlayer null, so playBeepAndVibrate skips the sound.
   */
  private void initBeepPlayer() {
    if (playBeep && beepPlayer == null) {
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      beepPlayer = new MediaPlayer();
      beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      beepPlayer.setOnCompletionListener(beepCompletionListener);
      AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
      try {
        beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        file.close();
        beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
        beepPlayer.prepare();
      } catch (IOException e) {
        beepPlayer = null;
      }
    }
  }

  private void playBeepAndVibrate() {
    if (playBeep && beepPlayer != null) {
      beepPlayer.start();
    }
    if (vibrate) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      if (vibrator != null) {
        vibrator.vibrate(VIBRATE_DURATION);
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Guards against opening the camera twice if the surface is reported created again.
    if (!hasSurface) {
      hasSurface = true;
      openCamera(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    hasSurface = false;
    if (camera != null) {
      // Stops the preview and detaches the preview and autofocus callbacks from any handler, so no
      // frames are delivered after the surface is gone; the preview callback is cleared only when
      // one-shot callbacks are not in use.
      if (camera != null && CameraManager.getInstance().isPreviewing()) {
        if (!CameraManager.getInstance().usesOneShotPreviewCallback()) {
          camera.setPreviewCallback(null);
        }
        camera.stopPreview();
        CameraManager.getInstance().getPreviewCallback().setHandler(null, 0);
        CameraManager.getInstance().getAutoFocusCallback().setHandler(null, 0);
        CameraManager.getInstance().setPreviewing(false);
      }
    }
  }

  private void restartPreview() {
    // Cleared before the restart message is sent so that isReadyToScan becomes true again.
    decodeDone = false;
    if (cameraHandler != null) {
      cameraHandler.sendEmptyMessage(R.id.restart_preview);
    }
  }

  private void stopScanning() {
    CameraManager.getInstance().stopPreview();
    pauseScanLineAnimation();
  }

  private void pauseScanLineAnimation() {
    if (scanLineAnimator != null) {
      // Animator.pause exists only from KITKAT on; older versions end the animation instead, and
      // startScanLineAnimation then starts it again from the top.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        scanLineAnimator.pause();
      } else {
        scanLineAnimator.end();
      }
    }
  }

  @UncheckedException
  private void enableFlashLight(boolean enable) {
    flashLightOn = enable;
    flashLightImage.setImageResource(enable ? R.drawable.ic_scan_light_on : R.drawable.ic_scan_light_off);
    if (camera != null) {
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode(flashLightOn ? Camera.Parameters.FLASH_MODE_TORCH: Camera.Parameters.FLASH_MODE_OFF);
      camera.setParameters(parameters);
      camera.startPreview();
    }
  }

  /**
   * Success hands the text and the caller's charge types to ScanDispatcher, whose continuation
   * clears albumPicking and resumes scanning; failure shows an error dialog only while the
   * activity is alive, and dismissing the dialog resumes scanning.
   */
  private class ScanResultCallback implements QrCodeHelper.DecodeCallback {
    private int messageResId;

    ScanResultCallback(int messageResId) {
      this.messageResId = messageResId;
    }

    @Override
    public void onDecoded(Bitmap bitmap, String scanRawResult) {
      ScanDispatcher.dispatch(getIntent().getIntArrayExtra(ScanEntryActivity.CALLER_CHARGE_TYPES_KEY),
          scanRawResult, CaptureActivity.this, () -> {
        albumPicking = false;
        restartPreview();
      });
    }

    @Override
    public void onDecodeFailed() {
      if (ActivityStateChecker.isActivityAlive(CaptureActivity.this)) {
        QrCodeHelper.showErrorDialog(CaptureActivity.this, messageResId, (dialog, which) -> {
          albumPicking = false;
          restartPreview();
          SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
      }
    }
  }
}
