/*
 * Shows a recorded video for review before it is submitted, streaming it from a server, and lets
 * the user play or pause it, record again, go back or upload. onCreate reads the launch extras in
 * initData and builds the playback URL, then initViews registers the VideoView callbacks, starts
 * preparing the stream, shows the face-check results and sizes the first-frame image. After that,
 * setListeners wires the buttons and initMainColor tints them. Playback state is shared between
 * methods through the play button's Boolean tag, videoPrepared and progress, the last saved
 * position in milliseconds. Upload and back both end by handing a JSON result to setCallbackResult
 * and finishing.
 */
package com.jalvirex.fxc.tchatrecord.video.witness;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.CallbackCompatActivity;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchatrecord.R;
import com.jalvirex.fxc.tchatrecord.video.utils.TimeUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play button's tag is true only while playing; the remaining-time label is driven by a Timer
 * that runs only between playVideo and pause, stop or completion.
 */
public class PreviewVideoActivity extends CallbackCompatActivity {
    private String videoPath = null;// 录制视频地址
    private Dialog errorDialog, commitDialog;

    /**
     * Defaults to 1 when the extra is missing; divided by 1000, with integer truncation, wherever
     * seconds are shown or uploaded.
     */
    private int videoLength = 0;// (毫秒)
    private String start_time;
    /**
     * previewUrl is the base of videoUrl, which is built once in initData. videoUrl is used for
     * playback and also returned as filePath on a successful upload. serverUrl is both the upload
     * address and the key for the WebView cookie lookup.
     */
    private String serverUrl, previewUrl, videoUrl, requestHeaders, requestParams, firstFrame, resultType;
    private String uploadTipString;
    /**
     * A count above zero switches the matching status row to the error icon and warning text.
     */
    private int detectFailureCount, compareFailureCount;
    private boolean hasFaceDetect, hasFaceCompare;
    /**
     * Only read when hasFaceDetect is true; above zero it shows the more-than-one-face notice.
     */
    private int moreThanOneCount;
    private String mainColor;
    /**
     * Parsed from the requestHeaders JSON. Its entries are appended to videoUrl as query
     * parameters and sent as HTTP headers on upload. When it has entries, prepareVideo sends no
     * cookie.
     */
    private HashMap<String, String> requestHeadersMap;
    /**
     * Merged into the upload parameters after the fixed ones, so a key such as funcNo here
     * replaces the built-in value.
     */
    private HashMap<String, String> requestParamsMap;
    /**
     * Null whenever no timer is running; the timer task checks it to stop work after a cancel.
     */
    private Timer palyTimer;

    private TextView reloadVideo;// 重录
    private TextView uploadVideo;// 上传
    /**
     * Its tag holds the play state: null before the first prepare finishes, then true while
     * playing and false otherwise.
     */
    private ImageView playVideo;// 播放
    private TextView playText;// 播放DES

    private String moduleName;

    private ImageView previewBack;// 返回上一步
    private TextView tvTime;// 视频播放余下时间

    private ImageView mPreviewIV;// 预览第一帧
    private VideoView mPreviewView;
    private ImageView ivPreviewShade;
    private ImageView ivPreviewCompareFailure, ivPreviewDetectFailure;
    private TextView tvPreviewCompareFailure, tvPreviewDetectFailure;
    private View tvPreviewMoreFace;
    private View layout_detect_tip, layout_normal_tip;
    private ProgressBar progressBar;

    /**
     * Set only in onPrepared. It is cleared by prepareVideo, reloadVideo and the error listener,
     * and it decides whether a tap on play starts playback or prepares the stream again.
     */
    private boolean videoPrepared = false;
    /**
     * Last playback position in milliseconds, saved by stopVideo and onPause. A value above zero
     * makes onResume seek back and onPrepared compute the remaining time from it. The error
     * listener resets it to 0.
     */
    private int progress;

    /**
     * Static, so one loading dialog is shared by every instance; showDialog replaces it and
     * dismssDialog clears it.
     */
    private static AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the display on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fxc_kh_activity_tchat_recvideo_preview);

        findViews();
        initData();
        if (isFinishing()) {
            return;
        }
        // initViews starts preparing videoUrl, so it must run after initData has built that URL.
        initViews();
        setListeners();
        initMainColor();
    }

    public void findViews() {
        previewBack = (ImageView) findViewById(R.id.tv_back_preview);
        uploadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_upload);
        reloadVideo = (TextView) findViewById(R.id.fxc_kh_single_video_reload);
        playVideo = (ImageView) findViewById(R.id.fxc_kh_single_video_play_btn);
        playText = (TextView) findViewById(R.id.tv_preview);
        mPreviewView = (VideoView) findViewById(R.id.sv_video_preview_video);
        mPreviewIV = (ImageView) findViewById(R.id.iv_video_preview_image);
        ivPreviewShade = (ImageView) findViewById(R.id.iv_video_preview_shade);
        tvPreviewCompareFailure = (TextView) findViewById(R.id.tv_preview_compare_failure);
        ivPreviewCompareFailure = (ImageView) findViewById(R.id.iv_preview_compare_failure);
        tvPreviewDetectFailure = (TextView) findViewById(R.id.tv_preview_detect_failure);
        ivPreviewDetectFailure = (ImageView) findViewById(R.id.iv_preview_detect_failure);
        layout_normal_tip = findViewById(R.id.layout_normal_tip);
        layout_detect_tip = findViewById(R.id.layout_detect_tip);
        tvPreviewMoreFace = findViewById(R.id.layout_preview_more_face);
        progressBar = (ProgressBar) findViewById(R.id.pb_prepare);
        tvTime = (TextView) findViewById(R.id.tv_play_timer);
    }

    protected void initData() {
        start_time = getIntent().getStringExtra("start_time");
        // Without the extra the length is 1 ms, so every remaining-time value is computed from 0
        // seconds.
        videoLength = getIntent().getIntExtra("video_length", 1);
        videoPath = getIntent().getStringExtra("videoPath");
        serverUrl = getIntent().getStringExtra("serverUrl");
        previewUrl = getIntent().getStringExtra("previewUrl");
        requestHeaders = getIntent().getStringExtra("requestHeaders");
        requestParams = getIntent().getStringExtra("requestParams");
        firstFrame = getIntent().getStringExtra("firstFrame");
        resultType = getIntent().getStringExtra("resultType");
        detectFailureCount = getIntent().getIntExtra("detectFailureCount", 0);
        compareFailureCount = getIntent().getIntExtra("compareFailureCount", 0);
        hasFaceDetect = getIntent().getBooleanExtra("hasFaceDetect", false);
        hasFaceCompare = getIntent().getBooleanExtra("hasFaceCompare", false);
        moreThanOneCount = getIntent().getIntExtra("moreThanOneCount", 0);
        uploadTipString = getIntent().getStringExtra("uploadTipString");
        mainColor = getIntent().getStringExtra("mainColor");
        // Without a path there is nothing to preview, so the user goes back to recording with the
        // same extras. The return skips the URL build below, which would throw on a null path, and
        // onCreate stops once the screen is finishing, since the preview would parse the null URL.
        if (null == videoPath) {
            Toast.makeText(PreviewVideoActivity.this, "视频录制失败，请重试", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(PreviewVideoActivity.this, TChatVideoRecordActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
            return;
        }
        // The map is created before parsing. If the JSON is malformed, it is left empty or partly
        // filled instead of null. An empty map still counts as having no headers in prepareVideo,
        // so the cookie is used.
        try {
            if (requestHeaders != null) {
                requestHeadersMap = new HashMap<String, String>();
                JSONObject object = new JSONObject(requestHeaders);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns non-string JSON values, such as numbers or booleans, into
                    // their text form.
                    String value = object.optString(key);
                    requestHeadersMap.put(key, value);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            if (requestParams != null) {
                requestParamsMap = new HashMap<String, String>();
                JSONObject object = new JSONObject(requestParams);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = object.optString(key);
                    requestParamsMap.put(key, value);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // previewUrl must be present; the StringBuilder constructor throws on null.
        StringBuilder sb = new StringBuilder(previewUrl);
        // If previewUrl already has a query string, "&" separates "function=play" from the last
        // parameter unless the URL already ends with "?" or "&".
        if (sb.indexOf("?") == -1) {
            sb.append("?");
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }
        sb.append("function=play");
        sb.append("&");
        sb.append(URLEncoder.encode("video_path"));
        sb.append("=");
        sb.append(URLEncoder.encode(videoPath));
        // Each header becomes an extra query pair, so the preview request carries the same values.
        // Their order follows HashMap iteration and is not fixed.
        if (requestHeadersMap != null) {
            for (String key : requestHeadersMap.keySet()) {
                String value = requestHeadersMap.get(key);
                sb.append("&");
                sb.append(URLEncoder.encode(key));
                sb.append("=");
                sb.append(URLEncoder.encode(value));
            }
        }
        // The result is also sent back as filePath after a successful upload.
        videoUrl = sb.toString();
    }

    protected void initViews() {
        // Returning true marks the error as handled, so VideoView shows none of its own error UI.
        // Resetting progress to 0 means a later retry starts from the beginning and onResume does
        // not seek.
        mPreviewView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("视频播放失败[" + extra + "]");
                showErrorDialog("温馨提示", "视频加载失败，请重试");
                mPreviewIV.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                playVideo.setVisibility(View.VISIBLE);
                playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_play);
                playText.setText("点击预览");
                videoPrepared = false;
                progress = 0;
                return true;
            }
        });

        // Rewinds to 0 and resets the label to the full length. videoPrepared stays true, so the
        // next tap calls playVideo directly without preparing again.
        mPreviewView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pauseTimer();
                mp.seekTo(0);
                mPreviewIV.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                playVideo.setTag(false);
                playVideo.setVisibility(View.VISIBLE);
                playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_play);
                playText.setText("点击预览");
                tvTime.setText(TimeUtils.calculateTime(videoLength / 1000));
                tvTime.setVisibility(View.VISIBLE);
            }
        });

        // Preparing never starts playback; it only shows the play button and the remaining time.
        mPreviewView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                playVideo.setVisibility(View.VISIBLE);

                playVideo.setTag(false);
                playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_play);
                playText.setText("点击预览");

                // After a pause or resume, the remaining time is computed from the saved position.
                // For example, videoLength 12000 and progress 4500 give 7500 / 1000 = 7 seconds
                // for calculateTime.
                if (progress > 0) {
                    tvTime.setText(TimeUtils.calculateTime((videoLength - progress) / 1000));
                } else {
                    tvTime.setText(TimeUtils.calculateTime((videoLength - mPreviewView.getCurrentPosition()) / 1000));
                }
                tvTime.setVisibility(View.VISIBLE);
                videoPrepared = true;
            }
        });

        // Preparing starts before the face results and first frame are set up, so the spinner
        // shows while the rest of the screen is filled in.
        prepareVideo();

        // With detection off, the rows are made INVISIBLE rather than GONE, so they keep their
        // space in the layout.
        if (hasFaceDetect) {
            ivPreviewDetectFailure.setVisibility(View.VISIBLE);
            tvPreviewDetectFailure.setVisibility(View.VISIBLE);
            if (detectFailureCount > 0) {
                ivPreviewDetectFailure.setImageResource(R.drawable.tk_kh_tchat_recvideo_error_ic);
                tvPreviewDetectFailure.setText("请确保全程人脸对准屏幕");
            } else {
                tvPreviewDetectFailure.setText("人脸检测通过");
            }
            if (moreThanOneCount > 0) {
                tvPreviewMoreFace.setVisibility(View.VISIBLE);
            } else {
                tvPreviewMoreFace.setVisibility(View.GONE);
            }

        } else {
            ivPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewDetectFailure.setVisibility(View.INVISIBLE);
            tvPreviewMoreFace.setVisibility(View.GONE);
        }

        if (hasFaceCompare) {
            ivPreviewCompareFailure.setVisibility(View.VISIBLE);
            tvPreviewCompareFailure.setVisibility(View.VISIBLE);
            if (compareFailureCount > 0) {
                ivPreviewCompareFailure.setImageResource(R.drawable.tk_kh_tchat_recvideo_error_ic);
                tvPreviewCompareFailure.setText("请确保全程为本人录制");
            } else {
                tvPreviewCompareFailure.setText("人脸比对通过");
            }

        } else {
            ivPreviewCompareFailure.setVisibility(View.INVISIBLE);
            tvPreviewCompareFailure.setVisibility(View.INVISIBLE);
        }

        // The detection tip layout replaces the normal tip whenever at least one of the two checks
        // was run.
        if (hasFaceDetect || hasFaceCompare) {
            layout_normal_tip.setVisibility(View.GONE);
            layout_detect_tip.setVisibility(View.VISIBLE);
        } else {
            layout_detect_tip.setVisibility(View.GONE);
            layout_normal_tip.setVisibility(View.VISIBLE);
        }

        // 加载第一帧图片
        try {
            // 从文件读取
            Bitmap bitmap = PictureUtils.loadBitmapWithFile(firstFrame);

            mPreviewIV.setImageBitmap(bitmap);
            mPreviewIV.setVisibility(View.VISIBLE);
            // Sizing waits for layout, because the view's real height is needed first.
            reMeasuredImageSize(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the first-frame image, the video and the shade to the frame's aspect ratio. It keeps
     * the view's laid-out height and caps the width at the screen width minus 40 dp on each side.
     * A null bitmap leaves every size untouched.
     */
    private void reMeasuredImageSize(final Bitmap image) {
        if (null == image) {
            return;
        }
        mPreviewIV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the sizing runs once and its
                // own layout changes do not trigger it again.
                mPreviewIV.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float imageWidth = image.getWidth();
                float imageHeight = image.getHeight();

                float height = mPreviewIV.getHeight();
                // For example, a 720x1280 frame in a 1000 px tall view gives width 720 / 1280 *
                // 1000 = 562.5, which rounds to 563 through the +0.5f below.
                float width = imageWidth / imageHeight * height;
                float padding = ScreenUtil.dpToPx(PreviewVideoActivity.this, 40);
                float maxWidth = ScreenUtil.getScreenWidth(PreviewVideoActivity.this) - padding * 2;
                // For example, a 1280x720 frame at 1000 px height gives width 1777.8. On a 1080 px
                // screen at density 3 the cap is 1080 - 240 = 840, so the width becomes 840 and
                // the height 720 / 1280 * 840 = 472.5, which rounds to 473. The video's parent is
                // then shrunk to match.
                if (width > maxWidth) {
                    width = maxWidth;
                    height = imageHeight / imageWidth * maxWidth;
                    RelativeLayout videoParentLayout = (RelativeLayout) mPreviewView.getParent();
                    RelativeLayout.LayoutParams videoParentParams = (RelativeLayout.LayoutParams) videoParentLayout.getLayoutParams();
                    videoParentParams.width = (int) (width + 0.5f);
                    videoParentParams.height = (int) (height + 0.5f);
                    videoParentLayout.setLayoutParams(videoParentParams);
                }
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mPreviewIV.getLayoutParams();
                imageParams.width = (int) (width + 0.5f);
                imageParams.height = (int) (height + 0.5f);
                mPreviewIV.setLayoutParams(imageParams);

                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mPreviewView.getLayoutParams();
                videoParams.width = (int) (width + 0.5f);
                videoParams.height = (int) (height + 0.5f);
                mPreviewView.setLayoutParams(videoParams);

                RelativeLayout.LayoutParams shadeParams = (RelativeLayout.LayoutParams) ivPreviewShade.getLayoutParams();
                int p = (int) ScreenUtil.dpToPx(PreviewVideoActivity.this, 5);
                // The shade extends 5 dp past the image on every side. With p = 15 px, a 563x1000
                // image gives a 593x1030 shade.
                shadeParams.width = (int) (width + 0.5f) + p * 2;
                shadeParams.height = (int) (height + 0.5f) + p * 2;
                ivPreviewShade.setLayoutParams(shadeParams);
            }
        });

    }

    public void setListeners() {
        // Going back reports error_no -1 with the user-cancel text before closing, the same as the
        // system back key.
        previewBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                postWitnessResultToH5(-1, "用户主动返回");
                finish();
            }
        });

        uploadVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a confirmation text the video is paused and uploading waits for the
                // dialog's confirm button; with none, the upload starts at once.
                if (!TextUtils.isEmpty(uploadTipString)) {
                    pauseVideo();
                    showCommitDialog("请您确认", uploadTipString);
                } else {
                    uploadVideo();
                }
            }
        });

        reloadVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled first, so a second tap cannot launch the recorder again
                // before finish takes effect. The recorder gets the same extras this screen
                // received.
                reloadVideo.setEnabled(false);
                stopVideo();
                Intent intent = new Intent(PreviewVideoActivity.this, TChatVideoRecordActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }
        });

        playVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null tag, before the first prepare completes, is treated like false.
                Boolean b = (Boolean) playVideo.getTag();
                if (null != b && b) {
                    pauseVideo();
                } else {
                    if (videoPrepared) {
                        playVideo();
                    } else {
                        // When the stream is not prepared, for example after a load error, a tap
                        // reloads it instead of playing.
                        prepareVideo();
                    }
                }
            }
        });

    }

    /**
     * Stops playback, shows the shared loading dialog and submits the video path and its length in
     * seconds to serverUrl with a 15000 ms timeout. Each response path that touches views goes
     * through runOnUiThread.
     */
    private void uploadVideo() {
        stopVideo();
        showDialog(this, "数据提交中...");

        HttpRequestBean bean = new HttpRequestBean();
        bean.setUrlAddress(serverUrl);
        bean.setTimeOut(15000);
        if (requestHeadersMap != null) {
            bean.setHeader(requestHeadersMap);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("funcNo", "15000004");
        params.put("origin", "1");
        params.put("video_length", String.valueOf(videoLength / 1000));
        params.put("video_path", videoPath);
        if (requestParamsMap != null) {
            params.putAll(requestParamsMap);
        }
        bean.setParam(params);

        NetWorkService.getInstance().request(bean, new ResponseListener<JSONObject>() {

            @Override
            public void onErrorResponse(Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismssDialog();
                        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                            @Override
                            public boolean onClick(DialogInterface dialog, int which) {
                                return true;
                            }
                        });
                        CommonAlertDialog.showDialog(PreviewVideoActivity.this, "温馨提示", "上传失败，请重试", "确定", null, true);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                // error_no is read first, then code, then -1. For example, {"code":0} counts as
                // success, while {"msg":"x"} gives -1 and goes to the error path.
                int errorNo = response.optInt("error_no", response.optInt("code", -1));
                final String errorInfo = response.optString("error_info", response.optString("msg", "视频录制成功"));
                final JSONObject jsonObj = new JSONObject();
                // On success, error_no is put as the string "0", while the token case below puts
                // the number -10.
                if (0 == errorNo) {
                    try {
                        jsonObj.put("error_no", "0");
                        jsonObj.put("error_info", "视频录制成功");
                        jsonObj.put("start_time", start_time);
                        jsonObj.put("video_length", videoLength / 1000);
                        jsonObj.put("filePath", videoUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCallbackResult(jsonObj);
                            dismssDialog();
                            finish();
                        }
                    });
                } else if (920 == errorNo || 922 == errorNo || 924 == errorNo) {
                    try {
                        jsonObj.put("error_no", -10);
                        jsonObj.put("error_info", "token已失效，请重新登录");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCallbackResult(jsonObj);
                            dismssDialog();
                            finish();
                        }
                    });
                } else {
                    // Any other code reuses the failure path. That path shows a fixed retry
                    // message, ignores errorInfo apart from the stack trace, and keeps the screen
                    // open.
                    onErrorResponse(new Exception(errorInfo));
                }
            }
        });
    }

    /**
     * Hides the first-frame image so the video surface shows, then starts the countdown timer.
     */
    private void playVideo() {
        mPreviewIV.setVisibility(View.GONE);

        playVideo.setTag(true);
        playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_stop);
        playText.setText("点击暂停");
        if (mPreviewView != null) {
            mPreviewView.start();
        }
        startTimer();
    }

    /**
     * Unlike stopVideo, it leaves the first frame hidden and does not save the position.
     */
    private void pauseVideo() {
        playVideo.setTag(false);
        playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_play);
        playText.setText("点击预览");
        if (mPreviewView != null) {
            mPreviewView.pause();
        }
        pauseTimer();
    }

    private void stopVideo() {
        playVideo.setTag(false);
        playVideo.setImageResource(R.drawable.tk_kh_tchat_recvideo_ic_play);
        mPreviewIV.setVisibility(View.VISIBLE);
        playText.setText("点击预览");
        if (mPreviewView != null) {
            // The position is saved so reloadVideo or a later prepare can continue from here.
            progress = mPreviewView.getCurrentPosition();
            mPreviewView.pause();
        }
        pauseTimer();
    }

    /**
     * Nulling the field also makes a task run already in progress return early through its own
     * null check.
     */
    private void pauseTimer() {
        if (palyTimer != null) {
            palyTimer.cancel();
            palyTimer = null;
        }
    }

    private void startTimer() {
        // A fresh Timer is made on each play. Any running Timer is cancelled before the field is
        // overwritten.
        pauseTimer();
        palyTimer = new Timer();
        // The task runs on the Timer's thread every 500 ms after a 500 ms delay, so the label
        // update is posted to the UI thread. For example, length 10000 at position 3200 shows 6800
        // / 1000 = 6 seconds.
        palyTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (palyTimer == null) {
                    return;
                }
                try {
                    if (mPreviewView != null && mPreviewView.isPlaying()) {
                        int playTime = mPreviewView.getCurrentPosition();
                        final String time = TimeUtils.calculateTime((videoLength - playTime) / 1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvTime.setText(time);

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500, 500);
    }

    /**
     * Points the VideoView at videoUrl and switches the screen to its loading state until
     * onPrepared. The WebView cookie for serverUrl is attached only when no custom headers were
     * given.
     */
    private void prepareVideo() {
        final Map<String, String> map;
        if (requestHeadersMap == null || requestHeadersMap.isEmpty()) {
            String cookie = WebViewCompat.getWebViewCookie(serverUrl, this);
            if (!TextUtils.isEmpty(cookie)) {
                map = new HashMap<String, String>();
                map.put("Cookie", cookie);
            } else {
                map = null;
            }
        } else {
            map = null;
        }

        // The overload that takes headers exists from API 21. Below that the cookie is not sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPreviewView.setVideoURI(Uri.parse(videoUrl), map);
        } else {
            mPreviewView.setVideoURI(Uri.parse(videoUrl));
        }
        mPreviewView.requestFocus();
        progressBar.setVisibility(View.VISIBLE);
        playVideo.setVisibility(View.GONE);
        mPreviewIV.setVisibility(View.VISIBLE);
        playText.setText("加载中...");
        tvTime.setVisibility(View.GONE);
        // Any earlier prepared state is dropped, so taps show nothing until the new onPrepared
        // call.
        videoPrepared = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mPreviewView) {
            // Saves the position so onResume can return to the same point.
            progress = mPreviewView.getCurrentPosition();
            mPreviewView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume progress is still 0, so only the prepare started in initViews is in
        // flight.
        reloadVideo();
    }

    /**
     * Only acts when a position was saved. It seeks to that point, reopens the player through
     * resume(), and shows the loading state until onPrepared resets the controls.
     */
    private void reloadVideo() {
        if (null != mPreviewView && progress > 0) {
            mPreviewView.seekTo(progress);
            mPreviewView.resume();
            progressBar.setVisibility(View.VISIBLE);
            playVideo.setVisibility(View.GONE);
            mPreviewIV.setVisibility(View.VISIBLE);
            playText.setText("加载中...");
            videoPrepared = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and releases the player when the screen is destroyed.
        pauseTimer();
        if (null != mPreviewView) {
            mPreviewView.stopPlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same result and close as the on-screen back button.
        stopVideo();
        postWitnessResultToH5(-1, "用户主动返回");
        finish();
    }

    /**
     * mainColor must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise it throws
     * IllegalArgumentException. An empty value keeps the default look.
     */
    private void initMainColor() {
        if (!TextUtils.isEmpty(mainColor)) {
            // 重录按钮
            Drawable drawableLeft = getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_rerecord);
            drawableLeft = PictureUtils.setDrawableColor(drawableLeft, mainColor);
            reloadVideo.setBackground(drawableLeft);
            reloadVideo.setTextColor(Color.parseColor(mainColor));
            // 提交按钮
            Drawable drawableRight = getResources().getDrawable(R.drawable.fxc_kh_tchat_recvideo_submit_btn);
            drawableRight = PictureUtils.setDrawableColor(drawableRight, mainColor);
            uploadVideo.setBackground(drawableRight);
        }
    }

    /**
     * 返回H5层的视频录制的结果<br>
     * errorNo = -1：用户主动返回 <br>
     */
    private void postWitnessResultToH5(final int errorNo, final String errorInfo) {
        // The result is posted to the framework handler rather than set inline, so it runs after
        // the caller has already called finish.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    json.put("error_no", errorNo);
                    json.put("error_info", errorInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setCallbackResult(json);
            }
        });
    }

    /**
     * 展示Loading Dialog
     */
    public static void showDialog(Context context, String message) {
        // Any loading dialog still showing is closed first, so at most one is referenced.
        if (dialog != null && dialog.isShowing()) {
            dismssDialog();
        }
        View dialogRoot = View.inflate(context, R.layout.fxc_kh_tchat_recvideo_load_dialog, null);
        TextView messageTxtView = (TextView) dialogRoot.findViewById(R.id.tv_dialog_msg);
        if (messageTxtView != null && !TextUtils.isEmpty(message)) {
            messageTxtView.setText(message);
        }
        dialog = new AlertDialog.Builder(context, R.style.FXC_video_LoadingDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The custom layout is set after show(), once the alert's window content exists, so it
        // replaces the default alert view.
        dialog.setContentView(dialogRoot);
    }

    /**
     * 关闭loading dialog
     */
    public static void dismssDialog() {
        // Clears the reference as well as hiding it, so a second call with no dialog does nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * 错误提示框
     */
    private void showErrorDialog(String title, String content) {
        // Not cancelable by touch or back, so the user must pick one of the two buttons. Cancel
        // leaves the stream unprepared, so the next play tap prepares it again. Retry calls
        // prepareVideo at once.
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.tk_tchatvideo_previewerr_dialog, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorDialog.setContentView(view);
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);

        Button left = (Button) view.findViewById(R.id.btn_left);
        Button right = (Button) view.findViewById(R.id.btn_right);
        View contextView = View.inflate(this, R.layout.common_dialog_custom_view, null);

        TextView tvTitle = (TextView) contextView.findViewById(R.id.dialog_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        TextView txtMsg = (TextView) contextView.findViewById(R.id.dialog_content);
        // Html.fromHtml renders any HTML tags in the message text.
        txtMsg.setText(Html.fromHtml(content));

        LinearLayout panel = (LinearLayout) view.findViewById(R.id.linear_dialog_panel);
        panel.addView(contextView);

        left.setText("取消");
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        right.setText("重试");
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                prepareVideo();
            }
        });
        errorDialog.show();
    }

    /**
     * 提交信息确认框
     */
    private void showCommitDialog(String title, String content) {
        // Confirming closes the dialog and uploads. Cancelling closes it and leaves the video
        // paused where pauseVideo left it.
        if (null != commitDialog && commitDialog.isShowing()) {
            commitDialog.dismiss();
        }
        commitDialog = new Dialog(this);
        View view = View.inflate(this, R.layout.fxc_kh_tchat_recvideo_preview_commit_dialog, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        commitDialog.setContentView(view);
        commitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        commitDialog.setCanceledOnTouchOutside(false);
        commitDialog.setCancelable(false);

        Button left = (Button) view.findViewById(R.id.btn_left);
        Button right = (Button) view.findViewById(R.id.btn_right);

        TextView txtMsg = (TextView) view.findViewById(R.id.dialog_content);
        txtMsg.setText(Html.fromHtml(content));

        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvTitle.setText(title);

        left.setText("取消");
        right.setText("确认");
        if (!TextUtils.isEmpty(mainColor)) {
            right.setTextColor(Color.parseColor(mainColor));
        }
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commitDialog.dismiss();
            }
        });
        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                commitDialog.dismiss();
                uploadVideo();
            }
        });
        commitDialog.show();
    }
}
