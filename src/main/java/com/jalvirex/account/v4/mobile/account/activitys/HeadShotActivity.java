/*
 * Captures a head-shot from the front camera or picks one from the gallery, then saves it as a
 * compressed JPEG and builds a base64 data URI from it. The camera path hands JPEG bytes to
 * onMyJpegCallback. The gallery path returns through onActivityResult. Both post their work to
 * mHandler, which sets photoFilePath and base64Str. Message 0 switches the controls to
 * retake/submit, and message 1 reports a failure and restarts the preview. uploadImg either
 * returns the base64 alone or uploads the file, and postSendH5Message delivers the result and
 * finishes after a delay. The camera is opened in onRestart and closed in onStop and finish.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.Log;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.data.FileUploadResponse;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.mobile.account.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenJpegCallback so that photoView, once registered in initViews, delivers captured
 * JPEG bytes to onMyJpegCallback.
 */
public class HeadShotActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    private OpenPhotoView photoView;
    private TextView notice;
    private Button takePhoto;
    private TextView reload;
    private TextView submitPhoto;
    private RelativeLayout bottomLay;
    private ImageView mQrLineView;

    /**
     * Directory for the saved JPEG, built in initData from the external SD card path plus the
     * VIDEO_SAVE_PATH config value.
     */
    private String PATH;
    /**
     * Built once in initData as userId + "_" + imgType + ".jpg", so every capture in this activity
     * is saved under the same name.
     */
    private String filename;
    /**
     * Set true by message 0 and cleared by message 1, onReload and finish.
     */
    private boolean hasPhoto;

    /**
     * Static, so the value is shared by all instances and stays until the next capture overwrites
     * it; always carries the data:image/jpg;base64, prefix.
     */
    private static String base64Str;//大头照base64字符串
    private String photoFilePath;//大头照本地路径

    /**
     * A Handler built without a Looper binds to the constructing thread, here the main thread, so
     * the runnables posted from the callbacks touch views on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Switching the tag to "reload" makes the next tap on that button restart the
                // preview instead of finishing.
                case 0://拍照或相册选择成功
                    hasPhoto = true;
                    reload.setTag("reload");
                    reload.setText("重拍");
                    submitPhoto.setVisibility(View.VISIBLE);
                    takePhoto.setVisibility(View.GONE);
                    break;

                case 1://获取照片失败，从头再来
                    Common.tips(HeadShotActivity.this, "获取大头照失败,请重试!");
                    onReload();
                    hasPhoto = false;
                    break;
            }
        }
    };

    /**
     * 相册选择
     */
    private void albumSelect() {
        // Tries ACTION_PICK on the MediaStore image collection first and falls back to
        // ACTION_GET_CONTENT when no activity handles it; both use request code 2, which
        // onActivityResult treats as the album result.
        Intent intent = new Intent();
        try {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
        }
    }

    /**
     * 刷新视图显示
     */
    private void onRefreshViewState() {
        // Resets the screen to its pre-capture state; the "cancel" tag means a tap on reload now
        // leaves the activity.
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

    /**
     * 重拍
     */
    private void onReload() {
        // Restarts the camera preview before resetting the controls, so a failed or rejected photo
        // always leads back to live capture.
        photoView.startPreView();
        onRefreshViewState();
        hasPhoto = false;
    }

    /**
     * 拍照
     */
    private void onTakePhoto() {
        // Disabling the button keeps a second tap from issuing another capture while one is
        // pending; onRefreshViewState enables it again.
        takePhoto.setEnabled(false);
        photoView.takePicture();
    }

    private void postSendH5Message(JSONObject results) {
        setLockTips("影像资料上传完成，数据提交中...");
        showProgress();
        // setCallbackResult is tried first; only when it returns false is the result sent as an
        // AppMessage with FUNCTION_60050 to the transformer's module.
        if (!setCallbackResult(results)) {
            AppMessage message = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, results);
            MessageManager.getInstance(this).sendMessage(message);
        }

        // Whichever route delivered the result, the progress is dismissed and the activity
        // finishes 1888 ms later on the initializer's handler.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 1888);
    }

    /**
     * 不上传时直接返回base64
     */
    private void returnToH5() {
        // Used when upload is switched off; the result holds only the base64 key.
        JSONObject result = new JSONObject();
        try {
            result.put("base64", base64Str);
            postSendH5Message(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片上传
     */
    private void uploadImg() {

        // An upload flag of 0 bypasses both the path check and the network request.
        if (0 == transformer.getIsAppUpload()) {
            returnToH5();
            return;
        }

        if (TextUtils.isEmpty(photoFilePath)) {
            Common.tips(this, "图片路径异常!");
            onReload();
            return;
        }

        // Starts from the transformer's parameter map and adds the upload URL, key, local file
        // path and file name for UploadFileRequest.
        final HashMap<String, String> params = transformer.createParameterMap();
        params.put("image_type", "otherimg");
        params.put("filePath", photoFilePath);
        params.put("fileUploadUrl", transformer.getUrl());
        params.put("filePath", photoFilePath);
        params.put("fileUploadKey", transformer.getFileUploadKey());
        params.put("fileName", filename);
        setLockTips("影像上传中，请稍后...");
        showProgress(); //同样在请求中锁定不能点击
        // On failure, whether from the network or a non-zero error_no, the user is told and sent
        // back to a fresh preview through onReload.
        UploadFileRequest request = new UploadFileRequest(params, new ResponseListener<JSONObject>() {

            @Override
            public void onErrorResponse(Exception e) {
                e.printStackTrace();
                dismissProgress();
                Common.tips(HeadShotActivity.this, "网络异常了，请重试！");
                onReload();
            }

            @Override
            public void onResponse(JSONObject object) {

                Log.e(object.toString());

                dismissProgress();
                // The raw JSON is re-parsed with Gson; an error_no of "0" means success.
                FileUploadResponse response = new Gson().fromJson(object.toString(), FileUploadResponse.class);
                String error_no = response.getError_no();
                String error_info = response.getError_info();

                if (error_no.equals("0")) {
                    FileUploadResponse msgList = (FileUploadResponse) response.getResults().get(0); // 第0个结果中才有secret
                    String secret = msgList.getSecret();
                    String filepath = msgList.getFilepath();

                    // The success result combines the server's secret and filepath with the local
                    // base64 string.
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("secret", secret);
                        resultJson.put("filepath", filepath);
                        resultJson.put("base64", base64Str);
                        postSendH5Message(resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    dismissProgress();
                    mQrLineView.clearAnimation();
                    Common.tips(HeadShotActivity.this, error_info);
                    onReload();
                }
            }
        });
        // The request is only built up to here; startTask is what runs it.
        startTask(request);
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
        // Closing the camera here as well as in onStop ensures it is released on any path that
        // calls finish.
        if (photoView != null) {
            photoView.close();
        }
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
        // Without a transformer nothing can be configured, so the activity ends with a null
        // callback right away.
        if (null == transformer) {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
            return;
        }
        try {
            PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }

        // For example, userId 1001 and imgType 3 give 1001_3.jpg.
        filename = transformer.getUserId()   + "_" + transformer.getImgType() + ".jpg";
    }

    @Override
    protected void initViews() {
        // The front camera is selected and the JPEG callback registered before any capture; the
        // initial "cancel" tag makes reload act as a cancel button.
        photoView.setCamera_Orientation(OpenPhotoView.FRONT_CAMERA);
        photoView.setMyJpegCallback(this);
        reload.setTag("cancel");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled; a null Intent, null Uri or undecodable bitmap posts
        // message 1, and the early return on a null bitmap skips the super call below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2://相册
                    if (data == null || data.getData() == null) {
                        mHandler.sendEmptyMessage(1);
                        break;
                    }
                    // Passes 800 and 480 to the loader, matching the sizes used for camera
                    // captures.
                    final Bitmap bitmap = BitmapUtils.loadBitmapWithUri(HeadShotActivity.this, data.getData(), 800, 480);
                    if (bitmap == null) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    // The preview is restarted first, and the posted runnable then saves and
                    // uploads the picked image directly, without the submit button.
                    onReload();
                    mHandler.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          // IMG_SIZE is parsed on each use; the gallery path
                                          // encodes the in-memory bitmap, while the camera path
                                          // reads the saved file back.
                                          final int resize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
                                          base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap);
                                          photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(bitmap, resize, PATH, filename);
                                          uploadImg();
                                      }
                                  }
                    );
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            Common.tips(this, "请选择照片或者拍照");
            finishWithCallback(null);
        } else {
            Common.tips(this, "请选择照片或者拍照");
            finishWithCallback(null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An action of "phone" opens the gallery at once; any other action leaves the activity on
        // the camera flow.
        if (transformer != null) {
            String action = transformer.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("phone")) {
                albumSelect();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports a null callback and is still passed to super, so the default
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCallback(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMyJpegCallback(final byte[] data, Camera camera) {
        // A null JPEG counts as a failed capture and goes through message 1.
        if (data == null) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    int resize = Integer.parseInt(ConfigManager.getInstance().getSystemConfigValue("IMG_SIZE"));
                    Bitmap bitmap = PictureUtils.getSmallBitmap(data, 800, 480);

                    // A landscape bitmap is turned -90 degrees into portrait; for example, 800x480
                    // becomes 480x800, and the original is recycled once the rotated copy exists.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        Matrix m = new Matrix();
                        m.postRotate(-90);
                        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), m, true);
                        bitmap.recycle();
                        bitmap = rotated;
                    }

                    photoFilePath = PictureUtils.qualityCompressAndSaveBitmap(bitmap, resize, PATH, filename);

                    try {
                        // The base64 is built from the saved, compressed file, so it matches what
                        // would be uploaded; if reading fails, message 1 resets the screen.
                        base64Str = "data:image/jpg;base64," + BitmapUtils.fileToBase64(photoFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    // Message 0 is sent only after both the file and the base64 string are ready,
                    // so submit never appears without them.
                    mHandler.sendEmptyMessage(0);
                }
            });
        }

    }

    @Override
    protected void onRestart() {
        // Pairs with onStop: the camera is closed when the activity stops and reopened with a
        // reset view when it restarts.
        if (photoView != null) {
            photoView.open(OpenPhotoView.FRONT_CAMERA);

            onRefreshViewState();
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        if (photoView != null) {
            photoView.close();
        }
        super.onStop();
    }

    @Override
    protected void setListeners() {

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                onTakePhoto();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        this.reload.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The tag, not the button text, decides the action: "cancel" finishes with a null
                // callback, and any other tag restarts the preview.
                if (HeadShotActivity.this.reload.getTag().equals("cancel"))
                    finishWithCallback(null);
                else {
                    onReload();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        submitPhoto.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                // All controls are hidden and the notice is blanked before uploadImg runs, so
                // nothing can be tapped again during the upload.
                takePhoto.setVisibility(View.GONE);
                reload.setVisibility(View.GONE);
                notice.setText(" ");
                notice.setVisibility(View.VISIBLE);
                submitPhoto.setVisibility(View.GONE);
                uploadImg();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
