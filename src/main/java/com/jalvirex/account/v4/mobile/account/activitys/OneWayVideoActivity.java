/*
 * Records a short front-camera video with sound, lets the user replay it, retake it or upload it,
 * then submits the upload result for verification and reports the outcome to the calling page.
 * Window focus drives the camera: gaining focus in the recording state opens and previews the
 * front camera, and losing it tears everything down. The record button switches on its tag between
 * startRecording and stopRecording. Each recording or playback creates its own RecordTimerTask,
 * which bumps mTimeCount once a second on the main thread to update the clock and progress bar and
 * to stop at the maximum length. The upload returns a secret and a path, which singleVerify
 * submits; success posts flag "0" and finishes, and the failure dialog can post "1".
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.FileUtil;
import com.google.gson.Gson;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.requests.SingleFinalRequest;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.FileUploadResponse;
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.okhttp.callback.StringCallback;
import com.jalvirex.fxc.open.base.tools.AudioRecordUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单向视频
 *
 */
public class OneWayVideoActivity extends OpenAcBaseActivity implements SurfaceHolder.Callback {
    private TextView noticeTv, recordTimeTv, uploadVideo, reloadVideo;
    private Button startRecord;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Timer mTimer;
    private RecordTimerTask mRecordTimerTask;
    private ProgressBar progressBar;
    /**
     * mMediaRecorder records the real take and is rebuilt by initConfig for each recording;
     * recorder is used only for the short microphone probe in debarRecorder.
     */
    private MediaRecorder mMediaRecorder;
    private MediaRecorder recorder;
    /**
     * Opened by checkCameraFacingFront, unlocked after the preview starts so MediaRecorder can
     * drive it, and locked again before release in releaseResource.
     */
    private Camera mCamera;
    private MediaPlayer player;
    private View playLayout;
    /**
     * Times are in seconds: mTimeCount grows by one per timer tick and is compared with
     * recordMinTime and recordMaxTime. mWidth and mHeight hold the preview size chosen in
     * openCamera, which is reused as the video size.
     */
    private int mHeight, mWidth, mTimeCount, recordMaxTime, recordMinTime;
    private String path = null;
    /**
     * Full path of the current take; every take reuses the same fixed name after the previous file
     * is deleted.
     */
    private String FILE_VIDEO_NAME;
    private ImageView playVideo;
    private Drawable redPoint;
    /**
     * 1 while the recorded clip is playing, 0 otherwise; focus changes and the upload and retake
     * buttons release the player first when it is 1.
     */
    public int playVideoFlag = 0;
    /**
     * -1 means the camera listed no preview rates, in which case initConfig leaves the recorder's
     * frame rate unset.
     */
    private int defaultVideoFrameRate = -1;
    /**
     * Local start time of the recording in yyyy-MM-dd HH:mm:ss, sent with the verification
     * request.
     */
    private String start_time;
    private FileUploadHelper mHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_oneway_video_record;
    }

    @Override
    protected void initData() {
        super.initData();
        // Both limits arrive as strings from transformer, and a non-numeric value makes
        // Integer.valueOf throw NumberFormatException. They are seconds, matching the
        // once-per-second timer.
        recordMaxTime = Integer.valueOf(transformer.getLongestTime());//录制的最大时长
        recordMinTime = Integer.valueOf(transformer.getShortestTime());//录制的最小时长
        redPoint = getResources().getDrawable(R.drawable.fxc_kh_single_video_recording_point);
        // setCompoundDrawables uses the drawable's own bounds, so the recording dot is sized here
        // once to its intrinsic minimum.
        redPoint.setBounds(0, 0, redPoint.getMinimumWidth(), redPoint.getMinimumHeight());
        //同步Cookie到上传工具
        mHelper = FileUploadHelper.getInstance(this);
        mHelper.syncCookies(WebViewCompat.getWebViewCookie(transformer.getUrl(), this), transformer.getUrl());
    }

    @Override
    protected void initViews() {
        startRecord.setText("录制");
        // The click handler checks this tag, not the visible text, to choose between starting and
        // stopping.
        startRecord.setTag("录制");
        String videoTips = transformer.getVideoTips();
        if (!TextUtils.isEmpty(videoTips))
            noticeTv.setText(videoTips);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The push-buffer type is what the legacy Camera preview and MediaPlayer display need on
        // old platform versions; newer versions ignore it.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setKeepScreenOn(true);
        // Progress counts seconds up to the maximum recording length; playback later swaps the max
        // for the clip duration.
        progressBar.setMax(recordMaxTime);
        progressBar.setProgress(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFormat(PixelFormat.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        try {
            // All recording files go under this directory; if it can't be resolved, the activity
            // ends before the probe and permission checks run.
            path = DirectoryLoader.getExtSDCardPath();
        } catch (IOException e) {
            Toast.makeText(this, "启动视频失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        debarRecorder();
        checkPermission();
    }

    /**
     * 试录一段音频并删除测试文件
     */
    private void debarRecorder() {
        // Records to a throwaway file only to open the microphone once. An exception anywhere in
        // the sequence falls to the outer catch and is only printed, so onCreate carries on.
        String testFilePath = path + "/test.amr";
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            recorder.setOutputFile(testFilePath);
            try {
                recorder.prepare();
                recorder.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder.stop();
            recorder.release();
            recorder = null;
            // The probe file is removed only if stop and release did not throw first.
            File f = new File(testFilePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        String RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO;
        String CAMERA_PERMISSION = Manifest.permission.CAMERA;

        // Both permissions are checked through PackageManager for this package; missing either one
        // ends the activity through finishWithCallback(null).
        boolean RECORD_AUDIO_PERMISSION_ENABLED =
                PackageManager.PERMISSION_GRANTED == getPackageManager()
                        .checkPermission(RECORD_AUDIO_PERMISSION, getApplicationContext().getPackageName());
        boolean CAMERA_PERMISSION_ENABLED =
                PackageManager.PERMISSION_GRANTED == getPackageManager()
                        .checkPermission(CAMERA_PERMISSION, getApplicationContext().getPackageName());

        if (!RECORD_AUDIO_PERMISSION_ENABLED || !CAMERA_PERMISSION_ENABLED) {
            Toast.makeText(OneWayVideoActivity.this, "请授予相机和录音权限,否则不能进行录制！", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        } else {
            // Even with both permissions granted, AudioRecordUtils returns a state code: 1 gives
            // the permission toast and 2 gives the microphone-busy toast, and both finish the
            // activity. Any other value lets it continue.
            int recordstate = AudioRecordUtils.getRecordState();
            if (recordstate == 1) {
                Toast.makeText(OneWayVideoActivity.this, "打开麦克风失败，请检查麦克风权限是否开启", Toast.LENGTH_SHORT).show();
                finishWithCallback(null);
            } else if (recordstate == 2) {
                Toast.makeText(OneWayVideoActivity.this, "打开麦克风失败，请检查麦克风是否被占用", Toast.LENGTH_SHORT).show();
                finishWithCallback(null);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus only matters while the play overlay is hidden, which covers recording and
        // playback. During playback any focus change stops the player. Otherwise, gaining focus
        // reopens the camera, and losing it stops any recording, releases the camera and resets
        // the UI. In the review state nothing happens.
        if (playLayout.getVisibility() == View.GONE) {
            if (playVideoFlag == 1) {
                refreshMediaPlayer();
            } else {
                if (hasFocus) {
                    openCamera();
                } else {
                    onBackRelease();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void openCamera() {
        try {
            // Starts with nothing held, so reopening after a retake or a focus regain does not
            // open a second camera on top of the first.
            releaseResource();
            // checkCameraFacingFront both tests and opens; on success mCamera holds the opened
            // device.
            if (!checkCameraFacingFront()) {
                Toast.makeText(this, "你的手机没有前置摄像头，无法启动相机服务！", Toast.LENGTH_LONG).show();
                finishWithCallback(null);
                return;
            }
            if (mCamera != null) {
                // The listed model strings get the opposite display rotation, and initConfig swaps
                // the recorder's orientation hint for the same models.
                if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180")) {
                    mCamera.setDisplayOrientation(270);
                } else {
                    mCamera.setDisplayOrientation(90);
                }
                // The frame rate is 15 fps when the camera lists it, otherwise the first supported
                // rate. For example, [30, 24] gives 30 and [30, 15] gives 15.
                List<Integer> supportedPreviewFrameRates = mCamera.getParameters().getSupportedPreviewFrameRates();// 获取支持的帧率
                if (supportedPreviewFrameRates != null && supportedPreviewFrameRates.size() > 0) {
                    boolean isSupport = false;
                    for (int i = 0; i < supportedPreviewFrameRates.size(); i++) {
                        if (supportedPreviewFrameRates.get(i) == 15) {
                            isSupport = true;
                        }
                    }
                    if (isSupport) {
                        defaultVideoFrameRate = 15;
                    } else {
                        defaultVideoFrameRate = supportedPreviewFrameRates.get(0);
                    }
                }
                Camera.Parameters parameters = mCamera.getParameters();
                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();// 获取支持的分辨率
                int minIndex = 0;//最小值索引
                Boolean hasBaiMianSize = false;
                ArrayList<Integer> othersSupportSizes = new ArrayList<>();
                // The first size whose width is exactly 320 selects 320x240 and ends the loop. So
                // othersSupportSizes holds distances only for the entries before it, and its
                // indexes line up with supportedPreviewSizes.
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    if (supportedPreviewSizes.get(i).width - 320 == 0) {
                        hasBaiMianSize = true;
                        parameters.setPreviewSize(320, 240);// 设置预览分辨率
                        mWidth = 320;
                        mHeight = 240;
                        break;
                    } else {
                        othersSupportSizes.add(i, Math.abs(supportedPreviewSizes.get(i).width - 320));
                    }
                }
                // With no width of 320, the index with the smallest |width - 320| wins, the
                // earliest one on ties. Widths 640, 352 and 176 give distances 320, 32 and 144, so
                // index 1 (352 wide) is used. An empty size list makes get(0) throw, which lands
                // in the catch below.
                if (!hasBaiMianSize) {
                    //不包含320x240:找出宽度离320最近的值
                    int temp = othersSupportSizes.get(0);
                    for (int j = 1; j < othersSupportSizes.size(); j++) {
                        if (othersSupportSizes.get(j) < temp) {
                            temp = othersSupportSizes.get(j);
                            minIndex = j;
                        }
                    }

                    parameters.setPreviewSize(supportedPreviewSizes.get(minIndex).width, supportedPreviewSizes.get(minIndex).height);// 设置预览分辨率
                    mWidth = supportedPreviewSizes.get(minIndex).width;
                    mHeight = supportedPreviewSizes.get(minIndex).height;
                }
                mCamera.setParameters(parameters);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
                // Unlocking lets MediaRecorder.setCamera in initConfig take the camera;
                // releaseResource calls lock before stopping the preview to take it back.
                mCamera.unlock();
            }
        } catch (Exception e) {
            // Any failure while opening or configuring releases what was acquired, shows a tip and
            // ends the activity.
            releaseResource();
            Common.tips(this, "无法启动相机服务，请您检测下相机状态和相机权限！");
            finishWithCallback(null);
        }

    }

    /**
     * 检测是否有前置摄像头
     */
    private boolean checkCameraFacingFront() {
        try {
            // 获取摄像头个数
            int cameraCount = Camera.getNumberOfCameras();
            // 只有一个摄像头
            if (cameraCount == 1) {
                // With a single camera, the no-argument open is used and the result is accepted
                // without checking which way it faces.
                mCamera = Camera.open();
                return true;
            }
            MyLogger.e("camera numbers = " + cameraCount);
            // Otherwise the first front-facing camera is opened; if none is found, false is
            // returned and mCamera is left as it was.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera = Camera.open(i);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // An open failure shows its own tip and returns false, so openCamera then adds its
            // no-front-camera toast and finishes.
            e.printStackTrace();
            Common.tips(this, "相机打开失败,请检查手机拍照权限");
            return false;
        }
    }

    /**
     * 初始化配置
     */
    @SuppressLint("NewApi")
    private void initConfig() {
        // MediaRecorder needs this order: camera and sources before setOutputFormat, encoders and
        // sizes after it, and the output file before prepare. Calls moved across setOutputFormat
        // throw IllegalStateException.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源：麦克风
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);  //视频源：摄像头
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);   //设置视频编码格式 H264
        // The listed model strings get AAC_ELD instead of AAC.
        if (Build.MODEL.equals("PE-TL00M") || Build.MODEL.equals("PE-UL00") || Build.MODEL.equals("PE-CL00") || Build.MODEL.equals("HM NOTE 1LTETD")) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC_ELD);                 // 设置音频编码格式
        } else {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);                 // 设置音频编码格式
        }
        // 48 * 1024 = 49152 bits per second of audio, sampled at 44.1 kHz.
        mMediaRecorder.setAudioEncodingBitRate(48 * 1024);                                  //指定音频比特率
        mMediaRecorder.setAudioSamplingRate(44100);                                 //指定音频采样率
        // The orientation hint is written into the MP4 so players rotate the video. It is 90 for
        // the models that preview at 270, and 270 otherwise.
        if (Build.MODEL.equals("N9180") || Build.MODEL.equals("U9180"))
            mMediaRecorder.setOrientationHint(90);
        else
            mMediaRecorder.setOrientationHint(270);
        // Video is encoded at the preview size chosen in openCamera, for example 320x240, at 384 *
        // 1024 = 393216 bits per second.
        mMediaRecorder.setVideoSize(mWidth, mHeight);
        mMediaRecorder.setVideoEncodingBitRate(384 * 1024);
        if (defaultVideoFrameRate != -1)
            mMediaRecorder.setVideoFrameRate(defaultVideoFrameRate);
        if (!TextUtils.isEmpty(FILE_VIDEO_NAME)) {//删除上次录制的视频文件
            File videoFile = new File(FILE_VIDEO_NAME);
            if (videoFile.exists())
                videoFile.delete();
        }
        // Every take writes the same file name, so only one recording exists at a time.
        FILE_VIDEO_NAME = path + "/openAccount.mp4";
        mMediaRecorder.setOutputFile(FILE_VIDEO_NAME);// 在配置MediaRecorder使用到了setOutputFormat后，需要用这个方法设置文件路径
    }

    /**
     * Runs when the window loses focus: it stops the timer, stops any recording, releases the
     * camera and returns the screen to its pre-recording state.
     */
    private void onBackRelease() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        releaseResource();
        onReloadUIState();
        progressBar.setProgress(0);
        recordTimeTv.setText("00:00");
    }

    /**
     * 恢复UI状态
     */
    private void onReloadUIState() {
        // Back to the record state. The overlay is hidden so that focus changes reopen the camera,
        // the review buttons are hidden, and the button tag is reset so the next tap starts a new
        // take.
        progressBar.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        reloadVideo.setVisibility(View.INVISIBLE);
        uploadVideo.setVisibility(View.INVISIBLE);
        startRecord.setText("录制");
        startRecord.setTag("录制");
        startRecord.setVisibility(View.VISIBLE);
        noticeTv.setVisibility(View.VISIBLE);
        recordTimeTv.setText("00:00");
        recordTimeTv.setCompoundDrawables(null, null, null, null);
        progressBar.setProgress(0);
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // The size is read before the existence check; for a missing file, length() returns 0 and
        // the tip below is shown.
        File f = new File(FILE_VIDEO_NAME);
        long fileSize_kb = f.length() / 1024;
        MyLogger.e("视频文件大小 == " + fileSize_kb + "kb");
        if (f.exists() == false) {
            Common.tips(this, "你没有录制好视频");
            return;
        }
        player = new MediaPlayer();
        player.reset();
        player.setDisplay(mSurfaceHolder);
        try {
            player.setDataSource(FILE_VIDEO_NAME);
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress now counts playback seconds against the clip length; a 12500 ms clip gives a
        // max of 12.
        progressBar.setMax(player.getDuration() / 1000);
        progressBar.setProgress(0);
        // With the overlay hidden and playVideoFlag set to 1 below, focus changes during playback
        // go to refreshMediaPlayer.
        playLayout.setVisibility(View.GONE);
        mTimeCount = 0;
        // A new daemon Timer and task tick from one second after start, reusing mTimeCount as the
        // playback clock.
        mTimer = new Timer(true);
        mRecordTimerTask = new RecordTimerTask();
        if (mTimer != null) {
            mTimer.schedule(mRecordTimerTask, 1000, 1000);//延时1000ms后执行，1000ms执行一次
        }
        player.start();
        playVideoFlag = 1;
        // When the clip ends, the player is released and the play overlay shown again, returning
        // to the review state.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                refreshMediaPlayer();
                playLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * player must already exist from playVideo. Each caller is guarded by playVideoFlag being
     * nonzero or runs from the completion listener, and the flag is cleared here.
     */
    private void refreshMediaPlayer() {
        playVideoFlag = 0;
        if (mTimer != null) {
            mTimer.cancel();
        }
        player.reset();
        player.release();
    }

    private void startRecording() {
        // The start stamp is captured before the recorder is prepared and is sent later by
        // singleVerify.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        start_time = simpleDateFormat.format(curDate);
        mTimeCount = 0;
        // The red dot and the finish tag mark the recording state; the next tap on the button goes
        // to stopRecording.
        recordTimeTv.setCompoundDrawables(redPoint, null, null, null);
        recordTimeTv.setText("00:00");
        progressBar.setMax(recordMaxTime);
        progressBar.setProgress(0);
        startRecord.setText("完成");
        startRecord.setTag("完成");
        try {
            // initConfig needs mCamera opened and unlocked by openCamera. prepare and start then
            // begin writing FILE_VIDEO_NAME, and the timer starts only once recording is under
            // way.
            initConfig();
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mTimer = new Timer(true);
            mRecordTimerTask = new RecordTimerTask();
            if (mTimer != null) {
                mTimer.schedule(mRecordTimerTask, 1000, 1000);//延时1000ms后执行，1000ms执行一次
            }
        } catch (Exception e) {
            // A failed start ends the activity rather than returning to the record state.
            Common.tips(this, "录制异常，请重试！");
            e.printStackTrace();
            releaseResource();
            finishWithCallback(null);
        }
    }

    /**
     * Time of the last too-short tip, used to show that tip at most once every two seconds.
     */
    private long recordTime = 0;

    private void stopRecording() {
        // Taps before recordMinTime seconds keep the recording going. With recordMinTime 5 and
        // mTimeCount 3 the tip shows, and further taps within 2000 ms of it return silently.
        if (mTimeCount < recordMinTime) {
            if ((System.currentTimeMillis() - recordTime) < 2000) {
                return;
            }
            recordTime = System.currentTimeMillis();
            Common.tips(this, "录制时间不得少于" + recordMinTime + "秒");
        } else {
            // Stopping the recorder in releaseResource completes the MP4 file and releases the
            // camera, and the review buttons replace the record button.
            releaseResource();
            if (mTimer != null)
                mTimer.cancel();
            noticeTv.setVisibility(View.INVISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            startRecord.setVisibility(View.INVISIBLE);
            reloadVideo.setVisibility(View.VISIBLE);
            uploadVideo.setVisibility(View.VISIBLE);
            recordTimeTv.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Created with the activity on the main thread, so the delayed runnables below run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void setListeners() {
        startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (startRecord.getTag().equals("录制")) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        uploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the clip is playing, the player is released first and the upload waits 430
                // ms instead of 88 ms.
                if (playVideoFlag == 0) {
                    postUploadVideo(88);
                } else {
                    refreshMediaPlayer();
                    postUploadVideo(430);
                }
            }
        });
        reloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record button stays disabled for 666 ms, which covers the 88 or 200 ms
                // delayed delete that reopens the camera.
                lockEnable();
                if (playVideoFlag == 0) {
                    postDeleteFile(88);
                } else {
                    postDeleteFile(200);
                    refreshMediaPlayer();
                }
                // The UI resets at once, while the file deletion and camera reopen follow after
                // the delay.
                onReloadUIState();
            }
        });
        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    private void lockEnable() {
        startRecord.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecord.setEnabled(true);
            }
        }, 666);
    }

    private void postDeleteFile(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteVideo();
            }
        }, delayMillis);
    }

    private void postUploadVideo(long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVideoWithOkHttp();
            }
        }, delayMillis);
    }

    /**
     * Deleting the old take and reopening the camera puts the screen back into live preview for a
     * new recording.
     */
    private void deleteVideo() {
        File oldFile = new File(FILE_VIDEO_NAME);
        FileUtil.deleteFile(oldFile);
        openCamera();
    }

    /**
     * 上传视频到服务器
     */
    private void uploadVideo() {
        showProgress();
        setLockTips("正在上传视频文件, 请稍候~.~");
        HashMap<String, String> parameter = transformer.createParameterVideo();
        parameter.put("file_type", "video");
        parameter.put("filePath", FILE_VIDEO_NAME);
        startTask(new UploadFileRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception exception) {
                dismissProgress();
                Common.tips(OneWayVideoActivity.this, "网络异常了，请重试！");
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLogger.e(response.toString());
                try {
                    int errorNo = response.optInt("error_no", -1);
                    String error_info = response.optString("error_info", "上传视频失败!");
                    if (errorNo == 0) {
                        JSONObject results = response.getJSONArray("results").getJSONObject(0);
                        String secret = results.optString("secret");
                        String filepath = results.optString("filepath");
                        singleVerify(secret, filepath);
                    } else {
                        dismissProgress();
                        Common.tips(OneWayVideoActivity.this, error_info);
                        reloadVideo.performClick();
                    }
                } catch (JSONException e) {
                    dismissProgress();
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * Builds the upload form from transformer's video parameters plus the file path, upload URL
     * and field key, and sends it through the helper that received the WebView cookies in
     * initData.
     */
    private void uploadVideoWithOkHttp() {
        HashMap<String, String> parameter = transformer.createParameterVideo();
        parameter.put("file_type", "video");
        parameter.put("filePath", FILE_VIDEO_NAME);
        parameter.put("fileUploadUrl", transformer.getUrl());
        parameter.put("filePath", FILE_VIDEO_NAME);
        parameter.put("fileUploadKey", transformer.getFileUploadKey());
        parameter.put("fileName", FILE_VIDEO_NAME);
        // The progress dialog is dismissed here on failure, but on success it stays up until
        // singleVerify gets its response.
        mHelper.doFileUploadWithOkHttp(parameter, new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                setLockTips("正在上传视频文件, 请稍后...");
                showProgress();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissProgress();
                Common.tips(OneWayVideoActivity.this, "网络异常了，请重试！");
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.json(response);
                // The response is parsed with Gson. An error_no of "0" means success, and the
                // first result carries the stored file's secret and path.
                FileUploadResponse fileUploadResponse = new Gson().fromJson(response, FileUploadResponse.class);
                String error_no = fileUploadResponse.getError_no();
                String error_info = fileUploadResponse.getError_info();
                if ("0".equals(error_no)) {//上传成功
                    FileUploadResponse results = fileUploadResponse.getResults().get(0);
                    String secret = results.getSecret();
                    String filepath = results.getFilepath();
                    singleVerify(secret, filepath);
                } else {
                    dismissProgress();
                    Common.tips(OneWayVideoActivity.this, error_info);
                    // A failure behaves like tapping retake: the local file is deleted, the camera
                    // reopens and the record state returns.
                    reloadVideo.performClick();
                }
            }
        });
    }

    /**
     * 单向视频验证接口
     *
     * @param params 视频文件密钥和视频文件路径
     */
    private void singleVerify(String... params) {
        // Arguments are positional, secret first and path second; with fewer than two, the failure
        // dialog shows and no request is sent.
        if (params == null || params.length < 2) {
            showFaceFairNotice("服务器视频文件参数异常!");
            return;
        }
        // The verification payload holds the base single-video parameters, the page URL, the
        // recording start time, and the server's secret and path for the uploaded file.
        HashMap<String, String> parameter = transformer.createParameterSingle();
        parameter.put("url", transformer.getUrl());
        parameter.put("start_time", start_time);
        parameter.put("video_file_secret_key", params[0]);
        parameter.put("video_file_path", params[1]);
        startTask(new SingleFinalRequest(parameter, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception exception) {
                dismissProgress();
                Common.tips(OneWayVideoActivity.this, "网络异常了，请重试！");
            }

            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                MyLogger.e(response.toString());
                int errorNo = response.optInt("error_no", -1);
                String error_info = response.optString("error_info", "人脸识别验证失败!");
                // On success, flag "0" goes to the calling page and the activity closes.
                if (errorNo == 0) {
                    try {
                        postWitnessResultToH5("0");
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (-999 == errorNo) {
                    if (!TKOpenPluginManager._notifyLoginTimeout(OneWayVideoActivity.this, transformer.getUrl())) {
                        showLogoutNoticeDialog(-999, error_info);
                    }
                } else {
                    // Any other error code shows its message in a dialog that can report flag "1".
                    showFaceFairNotice(error_info);
                }
            }
        }));
    }

    private void postWitnessResultToH5(final String result) {
        // Runs on the framework's handler. The result goes to setCallbackResult first, and is sent
        // as message FUNCTION_60054 to transformer's module only when that returns false. An empty
        // result sends nothing.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = new JSONObject();
                        data.put("videoFlag", result);
                        data.put("rejectReason", "rejectReason");

                        if (!setCallbackResult(data)) {
                            AppMessage appMessage = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60054, data);
                            MessageManager.getInstance(OneWayVideoActivity.this).sendMessage(appMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showFaceFairNotice(String message) {
        // The listener is set on CommonAlertDialog before the dialog shows. Only button code 24
        // reports flag "1", and every button gets true back.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
            @Override
            public boolean onClick(DialogInterface dialog, int button) {
                if (button == 24) {
                    postWitnessResultToH5("1");
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, message, "确定", null);
    }

    @Override
    public void findViews() {
        noticeTv = (TextView) findViewById(R.id.fxc_kh_single_video_notice_text);
        startRecord = (Button) findViewById(R.id.fxc_kh_single_video_record);
        uploadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
        mSurfaceView = (SurfaceView) findViewById(R.id.fxc_kh_single_video_surfaceview);
        recordTimeTv = (TextView) findViewById(R.id.fxc_kh_single_video__record_time);
        progressBar = (ProgressBar) findViewById(R.id.fxc_kh_single_video_progressBar);
        reloadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
        playLayout = findViewById(R.id.fxc_kh_single_video_play_lay);
        playVideo = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
    }

    /**
     * 录制视频回调
     */
    class RecordTimerTask extends TimerTask {
        /**
         * This handler is built when the task is constructed, which happens in startRecording or
         * playVideo on the main thread. So handleMessage updates views there, while run executes
         * on the Timer thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mTimeCount++;
                // Under 60 seconds the clock reads 00:ss, so 7 gives 00:07. From 60 on, minutes
                // and seconds are split, so 75 gives 01:15.
                if (mTimeCount < 60) {
                    if (mTimeCount < 10) {
                        recordTimeTv.setText("00:0" + mTimeCount);
                    } else {
                        recordTimeTv.setText("00:" + mTimeCount);
                    }
                } else {
                    int seconds = mTimeCount % 60;
                    int minute = mTimeCount / 60;
                    if (seconds < 10) {
                        recordTimeTv.setText("0" + minute + ":0" + seconds);
                    } else {
                        recordTimeTv.setText("0" + minute + ":" + seconds);
                    }
                }
                // Progress stops growing past recordMaxTime. Reaching it exactly shows a tip and
                // takes the same stop path as the finish button, which passes the minimum check
                // whenever recordMaxTime is at least recordMinTime.
                if (mTimeCount <= recordMaxTime) {
                    progressBar.setProgress(mTimeCount);
                }
                if (mTimeCount == recordMaxTime) {
                    Common.tips(OneWayVideoActivity.this, "已达到最大录制时长");
                    stopRecording();
                }
            }
        };

        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The surface lifecycle callbacks do nothing; preview and playback attach to mSurfaceHolder in
     * openCamera and playVideo.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Each part has its own null check. MediaRecorder.stop throws a RuntimeException when no valid
     * data was recorded; the catch prints it, and the finally block still locks, stops and
     * releases the camera.
     */
    public void releaseResource() {
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCamera != null) {
                mCamera.lock();
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }
}
