/*
 * Runs a front-camera face check: the user takes a portrait, submits it, the image is uploaded,
 * and the server's answer decides whether the flow moves on to video recording or offers a retry.
 * The camera delivers JPEG bytes to onMyJpegCallback, which scales, rotates and saves the photo on
 * the main thread and then signals mHandler to switch the buttons into submit mode. Submitting
 * calls uploadImg, whose success either passes the returned secret and server path to faceVerify
 * or, when the transformer's face flag is not "1", shows the success panel directly. Failures at
 * each step return to a fresh preview through onReload, which relies on onRefreshViewState to
 * restore the default buttons.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.account.v4.mobile.account.requests.FaceVerifyRequest;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.mobile.account.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the camera's JPEG callback target, so a captured photo arrives back here after
 * onTakePhoto.
 */
public class FaceVerifyActivity extends OpenAcBaseActivity implements OpenJpegCallback {
    protected static final int MSG_FACE_VERIFY_FAILED = 0x08;
    protected static final int MSG_FACE_VERIFY_SUCCESS = 0x09;
    /**
     * Holds the saved photo as a data URI (fixed prefix plus the file's Base64); being static, it
     * is shared across instances of this activity and outlives each one.
     */
    private static String base64Str;
    private OpenPhotoView photoView;
    private Button takePhoto;
    private TextView reload;
    private TextView submitPhoto;
    /**
     * True once a photo has been saved; cleared on capture failure, reload and finish.
     */
    private boolean hasPhoto;
    /**
     * Directory for the saved photo, built in initData from the external storage path and a config
     * value.
     */
    private String PATH;
    /**
     * Path returned by the compress-and-save step; uploadImg will not run while it is empty.
     */
    private String photoFilePath;
    private ImageView mQrLineView;
    private RelativeLayout bottomLay;
    private TextView notice;
    /**
     * File name used both for saving locally and as the upload's fileName, so both sides see the
     * same name.
     */
    private String filename;

    // what 0: photo saved, 1: taking the photo failed
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from onMyJpegCallback, either directly or from its posted Runnable.
            switch (msg.what) {
                case 0:
                    hasPhoto = true;
                    // The "reload" tag turns the left button from exit into retake; see the click
                    // listener in setListeners.
                    reload.setTag("reload");
                    reload.setText("重拍");
                    submitPhoto.setVisibility(View.VISIBLE);
                    takePhoto.setVisibility(View.GONE);
                    break;
                case 1:
                    Common.tips(FaceVerifyActivity.this, "拍取大头照失败,请重试!");
                    // onReload restarts the preview and restores the default buttons, including
                    // re-enabling the shutter that onTakePhoto disabled.
                    onReload();
                    hasPhoto = false;
                    break;
            }
        }
    };

    private void faceVerify(String... params) {
        // Expects the upload secret first and the server file path second; with fewer values the
        // request is never sent and the failure notice is shown.
        if (params != null && params.length >= 2) {
            HashMap<String, String> map = transformer.createParameterMapFace();
            map.put("url", transformer.getUrl());
            map.put("img_secret_key", params[0]);
            map.put("img_path", params[1]);
            startTask(new FaceVerifyRequest(map, new ResponseListener<JSONObject>() {

                @Override
                public void onErrorResponse(Exception error) {
                    // The scan line was started by uploadImg and keeps repeating until cleared
                    // here or in showMyFaceResult.
                    mQrLineView.clearAnimation();
                    Common.tips(FaceVerifyActivity.this, "网络异常了，请重试！");
                    onReload();
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    MyLogger.e(jsonObject.toString());
                    // A missing error_no defaults to -1, so it is treated as a failure rather than
                    // as success.
                    int errorNo = jsonObject.optInt("error_no", -1);
                    final String errorInfo = jsonObject.optString("error_info", "人脸识别验证失败!");
                    if (errorNo == 0) {
                        JSONObject json = null;
                        try {
                            // Only the first entry of results is read; its pass_flag selects the
                            // panel shown by showMyFaceResult.
                            JSONArray ja = jsonObject.getJSONArray("results");
                            json = ja.getJSONObject(0);
                            String passFlag = json.optString("pass_flag");
                            showMyFaceResult(passFlag);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (-999 == errorNo) {
                        // For error -999 the plugin manager's login-timeout hook is tried first;
                        // this activity shows its own logout dialog only when that call returns
                        // false.
                        if (!TKOpenPluginManager._notifyLoginTimeout(FaceVerifyActivity.this, transformer.getUrl()))
                            showLogoutNoticeDialog(-999, errorInfo);
                    } else
                        showFaceFairNotice(errorInfo);


                }
            }));
        } else
            showFaceFairNotice("图片参数异常!");
    }

    @Override
    protected void findViews() {
        mQrLineView = (ImageView) findViewById(R.id.fxc_kh_picture_scan_line);
        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_face_verify_sv);
        takePhoto = (Button) findViewById(R.id.fxc_kh_face_verify_take_photo);
        reload = (TextView) findViewById(R.id.fxc_kh_face_verify_reload);
        submitPhoto = (TextView) findViewById(R.id.fxc_kh_face_verify_submit_photo);
        notice = (TextView) findViewById(R.id.fxc_kh_face_verify_notice);
        bottomLay = (RelativeLayout) findViewById(R.id.fxc_kh_face_verify_take_lay);
    }

    @Override
    public void finish() {
        // Releases the camera before finishing, so it is freed even when finish comes from a
        // dialog or a result button rather than onStop.
        photoView.close();
        hasPhoto = false;
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_activity_face_verify;
    }

    @Override
    protected void initData() {
        super.initData();
        // Every later step reads transformer, so without it the activity reports a null result and
        // exits at once.
        if (transformer == null) {
            Common.tips(this, "数据异常");
            setCallbackResult(null);
            finish();
            return;
        }

        try {
            // The directory is the external card path followed by the VIDEO_SAVE_PATH config
            // value; an IOException reports a null result and closes the screen.
            PATH = DirectoryLoader.getExtSDCardPath()
                    + ConfigManager.getInstance().getSystemConfigValue(
                    "VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            setCallbackResult(null);
            finish();
        }

        // For example, user id "1001" and image type "3" give "1001_3.jpg".
        filename = transformer.getUserId() + "_" + transformer.getImgType()
                + ".jpg";

    }

    @Override
    protected void initViews() {
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
        // Registering this activity is what routes captured photos to onMyJpegCallback.
        photoView.setMyJpegCallback(this);
        // The starting tag "cancel" makes the first tap of the left button leave the screen
        // instead of retaking.
        reload.setTag("cancel");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a null result before closing, then still passes the key on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCallbackResult(null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMyJpegCallback(byte[] data, Camera camera) {
        // Null data means the capture failed, which message 1 handles by showing a tip and
        // resetting.
        if (data == null) {
            mHandler.sendEmptyMessage(1);
        } else {
            final byte[] _data = data;
            // The Handler was created during activity construction on the main thread, so this
            // decoding and saving runs on the UI thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // IMG_SIZE must parse as a decimal integer; it is the size target handed to
                    // the compress step.
                    int imgSize = Integer.parseInt(ConfigManager.getInstance()
                            .getSystemConfigValue("IMG_SIZE"));
                    // Decoding is bounded by the 800 and 480 values passed to PictureUtils rather
                    // than using the full camera resolution.
                    Bitmap _Bitmap = PictureUtils.getSmallBitmap(_data, 800, 480);
                    // A landscape result is turned 90 degrees counterclockwise, e.g. 800x480
                    // becomes 480x800; the original is recycled only after the rotated copy
                    // exists.
                    if (_Bitmap.getWidth() > _Bitmap.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90);
                        Bitmap nbmp2 = Bitmap.createBitmap(_Bitmap, 0, 0,
                                _Bitmap.getWidth(), _Bitmap.getHeight(), matrix, true);
                        _Bitmap.recycle();
                        _Bitmap = nbmp2;
                    }


                    photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(_Bitmap,
                            imgSize, PATH, filename);

                    // 转存BASE64
                    try {
                        // If reading the saved file fails, message 1 is sent and the return skips
                        // message 0, so submit never appears for a bad photo.
                        base64Str = "data:image/jpg;base64,"
                                + BitmapUtils.fileToBase64(photoFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                        return;
                    }

                    mHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        // The camera is reopened in both cases, but the buttons are reset only when no result
        // panel is showing, so a visible result stays on screen.
        if (faceResultView != null && faceResultView.getVisibility() == View.VISIBLE) {
            photoView.open(OpenPhotoView.FRONT_CAMERA);
        } else {
            photoView.open(OpenPhotoView.FRONT_CAMERA);
            onRefreshViewState();
        }


        super.onRestart();
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the activity is hidden and reopened in onRestart.
        photoView.close();
        super.onStop();
    }

    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTakePhoto();
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag decides the button's role: "cancel" exits with a null result, "reload"
                // retakes the photo.
                if (reload.getTag().equals("cancel")) {
                    setCallbackResult(null);
                    finish();
                } else
                    onReload();

            }
        });

        submitPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides every control and shows the notice while the upload runs; only onReload or
                // a result panel brings controls back.
                takePhoto.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);
                submitPhoto.setVisibility(View.GONE);
                uploadImg();
            }
        });
    }

    /**
     * Restores the initial capture layout: shutter enabled, left button as cancel, and no scan
     * line, notice or submit button.
     */
    private void onRefreshViewState() {
        bottomLay.setVisibility(View.VISIBLE);
        mQrLineView.setVisibility(View.GONE);
        takePhoto.setVisibility(View.VISIBLE);
        reload.setVisibility(View.VISIBLE);
        reload.setText("取消");
        reload.setTag("cancel");
        notice.setVisibility(View.GONE);
        submitPhoto.setVisibility(View.GONE);
        takePhoto.setEnabled(true);
    }

    private void onReload() {
        // The preview is restarted before the buttons reappear, so the shutter is usable straight
        // away.
        photoView.startPreView();
        onRefreshViewState();
        hasPhoto = false;

    }

    private void onTakePhoto() {
        // Disabling the shutter blocks repeat taps until onRefreshViewState enables it again after
        // a result or failure.
        takePhoto.setEnabled(false);
        photoView.takePicture();
    }


    /**
     * The result overlay is inflated lazily and stays null until the first result; onRestart
     * checks its visibility.
     */
    private View faceResultView;
    private TextView noticeResult;
    private Button resultBtn1;
    private Button resultBtn2;

    private void showMyFaceResult(final String passFlag) {
        // Called from network response listeners, so UI work is moved onto the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomLay.setVisibility(View.GONE);
                mQrLineView.clearAnimation();
                mQrLineView.setVisibility(View.GONE);

                // The overlay is added to the content only once and reused on later results by
                // toggling its visibility.
                if (faceResultView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    faceResultView = inflater.inflate(R.layout.fxc_kh_layout_face_result,null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    addContentView(faceResultView,params);

                    noticeResult = (TextView) faceResultView.findViewById(R.id.fxc_kh_face_result_notice);
                    resultBtn1 = (Button) faceResultView.findViewById(R.id.fxc_kh_face_result_record);
                    resultBtn2 = (Button) faceResultView.findViewById(R.id.fxc_kh_face_result_try_again);

                    faceResultView.setVisibility(View.VISIBLE);
                }else{
                    faceResultView.setVisibility(View.VISIBLE);
                }

                // Flag "1" is also what uploadImg passes when face checking is switched off, so
                // that path shows this same success panel.
                if (passFlag.equals("1")) {
                    noticeResult.setText("这些年过去,您还是一如既往的美\n接下来请您自助完成一段录制");
                    Drawable ico = getResources().getDrawable(R.drawable.fxc_kh_single_verify_success);
                    ico.setBounds(0, 0, ico.getMinimumWidth(), ico.getMinimumHeight());
                    noticeResult.setCompoundDrawables(null, ico, null, null);
                    resultBtn1.setText("录制视频");
                    resultBtn1.setVisibility(View.VISIBLE);
                    resultBtn2.setVisibility(View.INVISIBLE);
                    // Closes the camera before handing transformer to the video recording screen,
                    // then finishes this one.
                    resultBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            photoView.close();
                            Intent intent = new Intent(FaceVerifyActivity.this,OneWayVideoActivity.class);
                            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                            startActivity(intent);
                            finish();
                        }
                    });
                }else if(passFlag.equals("0")){
                    // Flag "0" shows the failure text and icon with the retry button; any other
                    // flag leaves the panel's previous contents unchanged.
                    noticeResult.setText("这些您动刀次数过多,系统已无法识别");
                    Drawable ico = getResources().getDrawable(R.drawable.fxc_kh_single_verify_fair);
                    ico.setBounds(0, 0, ico.getMinimumWidth(), ico.getMinimumHeight());
                    noticeResult.setCompoundDrawables(null, ico, null, null);
                    resultBtn1.setText("联系客服");
                    resultBtn1.setText("再试一次");
                    resultBtn1.setVisibility(View.INVISIBLE);
                    resultBtn2.setVisibility(View.VISIBLE);
                    resultBtn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            photoView.close();
                            Intent intent = new Intent();
                            intent.setClassName(FaceVerifyActivity.this,"com.jalvirex.anychat.activities.AnyChatApplyWitnessActivity");
                            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                // Set on every call, so retry always hides the overlay and returns to a fresh
                // preview regardless of outcome.
                resultBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        faceResultView.setVisibility(View.GONE);
                        onReload();
                    }
                });
            }
        });
    }

    private void startScanAnimation() {
        mQrLineView.setVisibility(View.VISIBLE);
        // Scales only vertically from 0 to full height, and with the default top-left pivot the
        // line grows downward, restarting every 2000 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        mQrLineView.startAnimation(animation);

    }

    private void uploadImg() {
        // Without a saved path there is nothing to upload, so the user is sent back to capture.
        if (TextUtils.isEmpty(photoFilePath)) {
            Common.tips(this, "图片路径异常!");
            onReload();
            return;
        }

        // Upload parameters start from the transformer's base map, then add the target URL, local
        // path, upload key and file name.
        HashMap<String, String> map = transformer.createParameterMap();
        map.put("image_type", "otherimg");
        map.put("fileUploadUrl", transformer.getUrl());
        map.put("filePath", photoFilePath);
        map.put("fileUploadKey", transformer.getFileUploadKey());
        map.put("fileName", filename);

        // The animation runs for the whole upload and any following face check; each failure
        // branch clears it.
        startScanAnimation();
        startTask(new UploadFileRequest(map, new ResponseListener<JSONObject>() {

            @Override
            public void onErrorResponse(Exception error) {
                mQrLineView.clearAnimation();
                Common.tips(FaceVerifyActivity.this, "网络异常了，请重试！");
                onReload();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // the response carries the image secret, so only the error code is logged
                MyLogger.e("error_no: " + jsonObject.optInt("error_no", -1));
                JSONObject json;
                try {
                    // A missing error_no defaults to -1, so the branch below treats it as a
                    // failure.
                    int errorNo = jsonObject.optInt("error_no", -1);
                    final String errorInfo = jsonObject.optString("error_info", "上传大头照失败!");
                    if (errorNo == 0) {

                        JSONArray ja = jsonObject.getJSONArray("results");
                        json = ja.getJSONObject(0);
                        String secret = json.optString("secret");
                        String filePath = json.optString("filepath");
                        // The face flag must be exactly "1" to run server verification; otherwise
                        // the upload alone counts as a pass.
                        if (transformer.getIsFace().equals("1")) {
                            faceVerify(secret, filePath);
                        } else {
                            showMyFaceResult("1");
                        }
                    } else {
                        // On a server error the user sees the server's error_info or the default
                        // upload message, then returns to capture.
                        mQrLineView.clearAnimation();
                        Common.tips(FaceVerifyActivity.this, errorInfo);
                        onReload();
                    }

                } catch (JSONException e) {
                    // A malformed response only stops the animation, leaving the notice visible
                    // with no controls shown.
                    mQrLineView.clearAnimation();
                    e.printStackTrace();

                }

            }
        }));
    }

    public void showFaceFairNotice(String notice) {
        // An empty or null message is replaced with a default text about no valid face in the
        // photo.
        if (TextUtils.isEmpty(notice))
            notice = "亲，您拍摄的大头照没有有效的人脸哦！";
        // The listener is registered statically on CommonAlertDialog before showDialog, so it must
        // be set first for this dialog to use it.
        CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {

            @Override
            public boolean onClick(DialogInterface dialog, int position) {
                // Only position 24 reports a null result and closes the screen; any other position
                // just dismisses, since true is returned either way.
                if (position == 24) {
                    FaceVerifyActivity.this.setCallbackResult(null);
                    finish();
                }
                return true;
            }
        });
        CommonAlertDialog.showDialog(this, notice, "确定", null);
    }
}
