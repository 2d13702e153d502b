/*
 * Captures a bank card photo, either from the rear camera in landscape or, when allowed, picked
 * from the gallery, saves it as a JPEG and returns it as a base64 data URI. The base class drives
 * setup: getLayoutId forces landscape, findViews and initData fill the fields, and initViews
 * configures the camera view and colors. Camera shots are cropped to the card frame by
 * displayPhoto. Both sources then go through postStoragePhoto, which saves the bitmap and sends
 * mHandler message 0 with the saved path, or 1 on failure. Message 0 shows a preview, and upload
 * reads the saved file back, encodes it and delivers it through setCallbackResult or, failing
 * that, as an app message to moduleName. The camera is closed on pause, finish and destroy and
 * reopened shortly after each resume.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TKBankPhotoActivity extends OpenAcBaseActivity implements
        OpenJpegCallback {
    private OpenPhotoView photoView;
    private ImageView photoBox;
    private TextView reload, upload;
    private RelativeLayout previewLayout;
    private ImageView idCard;
    private ImageButton back;
    private Button takePhoto;
    private ImageButton selectPhoto;
    private TextView tv1;
    private String moduleName;
    private Bitmap bankImage;
    /**
     * Static, so shared across instances; set in onPhotoFinish and cleared in onDestroy. The
     * upload path does not read it and encodes the saved file again instead.
     */
    protected static String base64Str;
    /**
     * True unless the isAlbum extra is exactly "0", so a missing extra shows the gallery button.
     */
    private boolean isAlbum;
    /**
     * Directory and file name for the saved image; every photo uses the same name, so a new shot
     * replaces the previous file.
     */
    private String filename, PATH;
    private String mainColor;
    /**
     * Path of the last saved image, set on message 0 and read by postSendH5Message.
     */
    private String photoFilePath;

    /**
     * Crops the camera output to the frame area by skipping the left 14% and the top 12% and
     * keeping 69.9% of the width and 76.4% of the height. Example: a 1920x1080 image gives a
     * region starting at (268, 129) that is 1342 wide and 825 tall, ending at 1610 and 954, inside
     * the source.
     */
    private void displayPhoto(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Crop to the region inside the card frame
        int startX = (int) (width * 0.14);
        int startY = (int) (height * 0.12);

        int cutWidth = (int) (width * 0.699);
        int cutHeight = (int) (height * 0.764);
        bitmap = Bitmap.createBitmap(bitmap, startX, startY, cutWidth,
                cutHeight);

        postStoragePhoto(bitmap);
    }

    /**
     * Hides the camera view and shows the preview. The image view is set first from the decoded
     * bitmap and then from the file URI, so the file contents are what end up displayed.
     */
    private void onPhotoFinish(String photoPath) {
        photoView.setVisibility(View.GONE);
        bankImage = BitmapFactory.decodeFile(photoPath);
        base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bankImage);
        previewLayout.setVisibility(View.VISIBLE);
        idCard.setImageBitmap(bankImage);
        idCard.setImageURI(Uri.fromFile(new File(photoPath)));
        reload.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the camera preview and hides the preview layout; photoFilePath keeps the old path
     * until the next save.
     */
    private void onReload() {
        photoView.startPreView();
        bankImage = null;
        previewLayout.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the result JSON: error_no "0" with a jpg data URI on success, or error_no "-1" with
     * an error_info message when the file cannot be read. setCallbackResult comes from the base
     * class, and when it returns false the same JSON is sent as app message 60038 to moduleName.
     * The screen closes 800 ms later on the framework's handler, after the progress indicator is
     * hidden.
     */
    private void postSendH5Message() {
        setLockTips("\u6570\u636e\u63d0\u4ea4\u4e2d...");
        showProgress();
        JSONObject callBackJson = new JSONObject();
        try {
            File file = new File(photoFilePath);
            String base64 = Base64Utils.getBase64FromInputStream(new FileInputStream(file));
            callBackJson.put("error_no", "0");
            callBackJson.put("base64", "data:image/jpg;base64," + base64);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                callBackJson.put("error_no", "-1");
                callBackJson.put("error_info", "\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        if (!setCallbackResult(callBackJson)) {
            AppMessage message = new AppMessage(moduleName,
                    60038, callBackJson);
            MessageManager.getInstance(this).sendMessage(message);
        }

        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 800L);
    }

    /**
     * Created on the main thread, so both the saving posted by postStoragePhoto and the preview
     * updates run there. Message 0 carries the saved path in obj; message 1 shows a failure tip.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    photoFilePath = (String) msg.obj;
                    onPhotoFinish(photoFilePath);
                    break;
                case 1:
                    Common.tips(TKBankPhotoActivity.this, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25,\u8bf7\u91cd\u65b0\u4ece\u76f8\u518c\u9009\u62e9");
                    break;
            }
        };
    };

    /**
     * Saves through PictureUtils.saveBitmap into PATH plus filename, and an empty returned path
     * counts as failure. Posting to mHandler makes the save run after the current callback
     * returns, on the same thread.
     */
    private void postStoragePhoto(final Bitmap photo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = PictureUtils.saveBitmap(photo,
                        200, null,
                        new String[] { PATH, filename });

                if (!TextUtils.isEmpty(filePath)) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = filePath;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    protected void findViews() {

        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_takephoto_surface);
        photoBox = (ImageView) findViewById(R.id.fxc_kh_photograph_main_bg);
        takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
        selectPhoto = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
        back = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_back);
        tv1 = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
        previewLayout = (RelativeLayout) findViewById(R.id.fxc_kh_takephoto_preview_layout);
        idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_bank);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);
    }

    /**
     * Releases the camera before every finish, including the delayed one after upload.
     */
    @Override
    public void finish() {
        if (photoView != null) {
            photoView.close();
        }
        super.finish();
    }

    /**
     * Forces landscape before returning the layout; the orientation call is skipped when landscape
     * is already requested.
     */
    @Override
    protected int getLayoutId() {

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return R.layout.fxc_kh_tack_bank_photo;
    }

    /**
     * PATH is the external storage root plus the VIDEO_SAVE_PATH config value. If the storage path
     * lookup throws, a toast is shown, a null result is reported and the screen finishes.
     */
    @Override
    protected void initData() {
        MyLogger.e("TKBankPhotoActivity initData()");
        super.initData();
        isAlbum = !"0".equals(getIntent().getStringExtra("isAlbum"));
        moduleName = getIntent().getStringExtra("moduleName");
        mainColor = this.getIntent().getStringExtra("mainColor");
        try {
            PATH = DirectoryLoader.getExtSDCardPath()
                    + ConfigManager.getInstance().getSystemConfigValue(
                    "VIDEO_SAVE_PATH");
            filename = "/" + "bankImg" + ".jpg";
        } catch (IOException e) {
            Toast.makeText(this, "\u542f\u52a8\u62cd\u7167\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542fSD\u5361\u8bfb\u5199\u6743\u9650",
                    Toast.LENGTH_SHORT).show();
            setCallbackResult(null);
            finish();
        }
    }

    /**
     * Selects the rear camera and registers this activity to receive the JPEG bytes in
     * onMyJpegCallback. With mainColor set, the frame image, the upload and reload backgrounds and
     * the reload text are tinted, so mainColor must be a string that Color.parseColor accepts.
     */
    @Override
    protected void initViews() {
        photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);
        photoView.setMyJpegCallback(this);

        if (isAlbum) {
            selectPhoto.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_album).setVisibility(View.VISIBLE);
        } else {
            selectPhoto.setVisibility(View.GONE);
            findViewById(R.id.tv_album).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mainColor)) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.fxc_kh_bank_photograph);
            drawable = PictureUtils.setDrawableColor(drawable, mainColor);
            photoBox.setImageDrawable(drawable);

            drawable = upload.getBackground();
            drawable = PictureUtils.setDrawableColor(drawable, mainColor);
            upload.setBackgroundDrawable(drawable);

            drawable = reload.getBackground();
            drawable = PictureUtils.setDrawableColor(drawable, mainColor);
            reload.setBackgroundDrawable(drawable);
            reload.setTextColor(Color.parseColor(mainColor));
        }
    }

    /**
     * Request 2 is the gallery pick. The image is loaded within 800 by 480 and saved without the
     * frame crop used for camera shots; missing data, a missing URI or an image that cannot be
     * decoded sends message 1. Results other than OK, such as a cancelled pick, change nothing
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (null != data && data.getData() != null) {
                    Uri uri = data.getData();
                    System.gc();

                    Bitmap bitmap =BitmapUtils.loadBitmapWithUri(this, uri, 800, 480);
                    if (null == bitmap) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    postStoragePhoto(bitmap);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Closes the camera, hides the progress indicator, recycles the preview bitmap and clears the
     * static base64Str.
     */
    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity onDestroy");
        super.onDestroy();
        if (photoView != null) {
            photoView.close();
        }

        dismissProgress();
        if (bankImage != null)
            bankImage.recycle();
        base64Str = null;
    }

    /**
     * Back reports a null result and finishes before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCallbackResult(null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the camera's JPEG bytes. Data above 512 KB (524288 bytes) is decoded scaled down
     * toward 800 by 480, and smaller data is decoded at full size. When decoding returns null,
     * nothing is shown and no message is sent.
     */
    public void onMyJpegCallback(byte[] data, Camera camera) {
        MyLogger.e(String.format("\u62cd\u7167\u539f\u59cb\u56fe\u7247\u5927\u5c0f\u4e3a:%sKB", data.length / 1024));

        Bitmap bitmap = null;
        // Images above 512 KB are scaled down while decoding
        if (data.length > 524288) {
            bitmap = PictureUtils.getSmallBitmap(data, 800, 480);
        } else {
            bitmap = PictureUtils.loadBitmapWithByte(data);
        }
        if (null != bitmap)
            displayPhoto(bitmap);
        System.gc();
    }

    @Override
    protected void onPause() {
        MyLogger.e("camera activity onPause");
        if (photoView != null) {
            photoView.close();
        }
        super.onPause();

    }

    @Override
    protected void onRestart() {
        MyLogger.e("camera activity onRestart");
        super.onRestart();
    }

    /**
     * The camera is reopened 88 ms after resume through mHandler, pairing with the close in
     * onPause.
     */
    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");

        if (photoView != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoView.open(OpenPhotoView.BEHIND_CAMERA);
                }
            }, 88);
        }

        super.onResume();
    }

    @Override
    protected void onStop() {

        MyLogger.e("camera activity onStop");
        super.onStop();
    }

    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                photoView.takePicture();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        selectPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // ACTION_PICK on the media store images is tried first; if no activity handles it,
                // ACTION_GET_CONTENT for images is used. Both use request code 2.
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
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            public void onClick(View v) {
                setCallbackResult(null);
                TKBankPhotoActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onReload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                postSendH5Message();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
