/*
 * Runs a landscape ID-card capture screen that takes one or two card images in turn, from the
 * camera or the gallery, and shows each as a preview. For each image it either returns the saved
 * path, keeps the Base64 image for the web page, or uploads it for OCR and gathers the recognised
 * fields. The transformer supplies the image type list, which nextImageType walks one entry at a
 * time, while refreshImageType updates the prompt and frame. Captured bitmaps go through
 * postStoragePhoto and mHandler to onPhotoFinish, which fills the shared base64Str. When no types
 * remain, postSendH5Message delivers IDJsonObj and closes the screen.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照、回显界面
 */
public class NewIdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    /**
     * Intent extra key read in initData. RESULT_TYPE_PHOTO makes the upload button return the file
     * path through returnImg. Any other value, including the default RESULT_TYPE_OCR, goes to
     * returnToH5 or uploadImg depending on transformer.getIsAppUpload().
     */
    public static final String RESULT_TYPE = "result_type";
    public static final int RESULT_TYPE_OCR = 0;
    public static final int RESULT_TYPE_PHOTO = 1;

    /** 图片的base64字符串 **/
    protected static String base64Str;
    private ImageButton back;
    private Drawable photoBoxDrawable;
    /**
     * Set in onCreate when the transformer action is "phone". In that mode onResume never opens
     * the camera, the retake button stays hidden, onReload reopens the gallery instead of the
     * preview, and cancelling the gallery closes the screen.
     */
    private boolean isSelectPhotoAction;
    private OpenPhotoView photoView;
    private ImageButton selectPhoto;
    private Button takePhoto;
    private TextView reload;
    private TextView upload;
    private ImageView photoBox;
    private ImageView idCard;
    private TextView tv1;
    private View tv_album;
    /** 主色调 **/
    private String mainColor;
    /**
     * Front-side frame, tinted with mainColor in initViews and shown by refreshImageType for type
     * "4".
     */
    private Drawable photoBoxBg;
    /**
     * Emblem-side frame, tinted the same way and shown for type "5".
     */
    private Drawable photoBoxEmblemBg;
    /**
     * Bitmap decoded for the preview. It is dropped on a camera retake and recycled in onDestroy.
     */
    private Bitmap idCardBM;
    private RelativeLayout previewLayout;
    /**
     * Save directory built in initData from the external storage path plus the "VIDEO_SAVE_PATH"
     * config value, and passed with filename to PictureUtils.saveBitmap.
     */
    private String PATH;
    /**
     * Rebuilt by refreshImageType as userId_type.jpg, for example "u1_4.jpg" and "u1_5.jpg". The
     * two sides therefore get separate files, and a retake of the same side reuses its name.
     */
    private String filename;
    /** 照片路径 **/
    private String photoFilePath;
    /** 图片类型：4.身份证人像面，5.身份证国徽面 **/
    private String[] image_types;
    /** 操作类型 **/
    private int actionType = 0;
    /**
     * Current element of image_types, set only by nextImageType. Branches compare it with "4" for
     * the portrait side and "5" for the emblem side. Statistics and the upload parameter treat any
     * value that is not "4" as the emblem side.
     */
    private String image_type;
    /** 身份证各项信息 **/
    private JSONObject IDJsonObj = new JSONObject();
    /** 当前上传类型的下标 **/
    private int currentImageIndex = -1;

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity.
     * Message 0 carries a saved file path and opens the preview, and message 1 reports that a
     * picture could not be obtained. postStoragePhoto also posts its save work here, so the save
     * and its result message run in order on this same thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //文件保存成功
                case 0:
                    photoFilePath = (String) msg.obj;
                    //显示预览
                    onPhotoFinish(photoFilePath);
                    break;

                //文件保存失败
                case 1:
                    Common.tips(NewIdentityPhotoActivity.this, "获取图片失败,请重新从相册选择");
                    break;
            }
        }
    };


    /**
     * Copies the transformer's extra parameters into a new map, so adding "event_err" never
     * changes the transformer's own map. Success events pass null, which is stored as the value.
     */
    @NonNull
    private Map<String, String> createEventParams(String errMsg) {
        Map<String, String> params;
        if (transformer.getExtParams() != null) {
            params = new HashMap<>(transformer.getExtParams());
        } else {
            params = new HashMap<>();
        }
        params.put("event_err", errMsg);
        return params;
    }

    /**
     * Splits the comma-separated type list; for example "4,5" gives two types. More than two
     * entries, or none, shows a toast and closes the screen with a null callback. Each entry is
     * checked again later by refreshImageType, which accepts only "4" or "5".
     */
    private void dispatchImageType(String imgType) {
        image_types = imgType.split(",");
        if (image_types.length <= 0 || image_types.length > 2) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }
    }

    /**
     * Limits the width to height / 0.64, about 1.56 times the height, by cropping equally from
     * both sides. For an 800x480 bitmap, max is 750 and xMin is 25, giving a centred 750x480 crop.
     * Narrower bitmaps are saved unchanged.
     */
    private void displayPhoto(final Bitmap bitmap) {
        int bitmap_width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        Bitmap myBitmap;
        int max = (int) (bitmap_height / 0.64);
        if (bitmap_width > max) {
            //获得需要居中裁剪的宽度
            int xMin = (bitmap_width - max) / 2;
            myBitmap = Bitmap.createBitmap(bitmap, xMin, 0, max, bitmap_height);
            postStoragePhoto(myBitmap);
        } else {
            postStoragePhoto(bitmap);
        }
    }

    /**
     * Advances currentImageIndex and copies the entry into image_type. With ["4","5"], the first
     * call moves from -1 to 0 and selects "4", the second moves to 1 and selects "5", and the
     * third returns false without changing image_type. A false result tells callers that every
     * type is done.
     */
    private boolean nextImageType() {
        if (image_types.length < 1) {
            return false;
        } else if (currentImageIndex == -1) {
            currentImageIndex = 0;
        } else if (currentImageIndex >= image_types.length - 1) {
            return false;
        } else {
            currentImageIndex = currentImageIndex + 1;
        }
        image_type = image_types[currentImageIndex];
        return true;
    }

    /**
     * Parses the upload response into IdentityCard with Gson. The error number "-999" shows the
     * not-logged-in dialog and stops. For types "4" and "5", error number "0" copies that side's
     * fields into IDJsonObj and advances through onUploadSuccess. Any other error number shows
     * error_info and calls onReload, which retakes the same side because image_type is unchanged.
     * A type other than "4" or "5" leaves everything as it is.
     */
    private void onOCRResult(String resultJson) {
        Gson gson = new Gson();
        IdentityCard  resultData = gson.fromJson(resultJson, IdentityCard .class);
        String error_no = resultData.getError_no();
        String error_info = resultData.getError_info();
        if ("-999".equals(error_no)) {
            //弹出未登录提示对话框
            showLogoutNoticeDialog(-999, "您还未登录");
            return;
        }
        if ("4".equals(image_type)) {
            if ("0".equals(error_no)) {
                // Only the first entry of results supplies the recognised fields.
                List<?> results = resultData.getResults();
                IdentityCard card = (IdentityCard) results.get(0);
                try {
                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("idNo", card.getIdno());
                    IDJsonObj.put("custName", card.getCustname());
                    IDJsonObj.put("native", card.getNativeAdress());
                    IDJsonObj.put("birthday", card.getBirthday());
                    IDJsonObj.put("ethnicName", card.getEthnicname());
                    // The image stored is the static base64Str that onPhotoFinish built for this
                    // same photo.
                    IDJsonObj.put("frontBase64", base64Str);
                    IDJsonObj.put("frontFilePath", card.getFilepath());
                    IDJsonObj.put("frontSecret", card.getSecret());
                    IDJsonObj.put("userSex", card.getSex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onUploadSuccess();

                //上传身份证正面成功
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(null));
            } else {
                Common.tips(this, error_info);
                onReload();

                //上传身份证正面失败
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(error_info));
            }
        } else if ("5".equals(image_type)) {
            if ("0".equals(error_no)) {
                List<?> results = resultData.getResults();
                IdentityCard card = (IdentityCard) results.get(0);
                try {
                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("policeOrg", card.getPoliceorg());
                    IDJsonObj.put("idbeginDate", card.getIdbegindate());
                    IDJsonObj.put("idendDate", card.getIdenddate());
                    IDJsonObj.put("backBase64", base64Str);
                    IDJsonObj.put("backFilePath", card.getFilepath());
                    IDJsonObj.put("backSecret", card.getSecret());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onUploadSuccess();

                //上传身份证背面成功
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(error_info));
            } else {
                Common.tips(this, error_info);
                onReload();

                //上传身份证背面失败
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(error_info));
            }
        }
    }

    /**
     * Called from mHandler once a file is saved. The file is decoded for the preview and turned
     * into a data-URI Base64 string. If the encoding fails, a tip is shown and onReload runs
     * before any preview appears, so base64Str keeps its previous value. In gallery mode the
     * retake button stays hidden.
     */
    private void onPhotoFinish(String filePath) {
        //统计
        TkStatisticAgentHelper.visitPageFinish();
        photoView.setVisibility(View.GONE);
        idCardBM = BitmapFactory.decodeFile(filePath);
        try {
            //data:image/jpg;base64,这是base64的字头标识
            base64Str = "data:image/jpg;base64," + BitmapUtils.fileToBase64(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            Common.tips(this, "获取图片失败");
            onReload();
            return;
        }
        previewLayout.setVisibility(View.VISIBLE);
        idCard.setImageBitmap(idCardBM);
        // This replaces the drawable just set from idCardBM with one loaded from the file URI.
        // idCardBM is still kept so that onDestroy can recycle it.
        idCard.setImageURI(Uri.fromFile(new File(filePath)));
        reload.setVisibility(isSelectPhotoAction? View.GONE:View.VISIBLE);

        //统计
        if ("4".equals(image_type)) {
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1003");
        } else {
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1005");
        }
    }

    /**
     * Retakes the current image_type, which may just have been advanced by nextImageType. Gallery
     * mode clicks selectPhoto to reopen the picker. Camera mode refreshes the prompt and frame,
     * restarts the camera preview, drops the preview bitmap and swaps the preview layout back to
     * the camera view.
     */
    private void onReload() {
        if (isSelectPhotoAction) {
            selectPhoto.performClick();
        } else {
            refreshImageType(image_type);
            photoView.startPreView();
            idCardBM = null;
            previewLayout.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves to the next image type, or submits the collected data once nextImageType reports that
     * none remain.
     */
    private void onUploadSuccess() {
        Common.tips(this, "识别成功");
        if (!nextImageType()) {
            postSendH5Message();
        } else {
            onReload();
        }
    }

    /**
     * Shows the "submitting" progress. If setCallbackResult does not accept IDJsonObj, the data is
     * sent instead as an AppMessage with Constant.FUNCTION_60050 to the transformer's module.
     * Either way, the progress is dismissed and the screen finishes 1000 ms later on the framework
     * handler.
     */
    private void postSendH5Message() {
        setLockTips("数据提交中...");
        showProgress();
        if (!setCallbackResult(IDJsonObj)) {
            AppMessage message = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj);
            MessageManager.getInstance(this).sendMessage(message);
        }
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 1000);
    }

    /**
     * Saves the bitmap with a watermark and the transformer's compress size into PATH/filename,
     * then reports the result through mHandler: message 0 with the path, or message 1 if no path
     * came back. A watermark name such as "seal.png" is cut at its last dot to the drawable name
     * "seal". An empty name uses the default watermark drawable.
     */
    private void postStoragePhoto(final Bitmap bitmap) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap watermark;
                String watermarkImageName = transformer.getWatermarkImgName();
                if (!TextUtils.isEmpty(watermarkImageName)) {
                    //传递过来的drawable资源图片
                    String fileName;
                    if (watermarkImageName.lastIndexOf(".") != -1) {
                        //如果包含有文件后缀名就去掉后缀
                        fileName = watermarkImageName.substring(0, watermarkImageName.lastIndexOf("."));
                    } else {
                        fileName = watermarkImageName;
                    }
                    int resourceID = ResourceUtil.getResourceID(NewIdentityPhotoActivity.this, "drawable", fileName);
                    watermark = BitmapFactory.decodeResource(getResources(), resourceID);
                } else {
                    watermark = BitmapFactory.decodeResource(getResources(), R.drawable.fxc_kh_takephoto_watermark);
                }
                int compressSize = transformer.getCompressSize();
                String picturePath = PictureUtils.saveBitmap(bitmap, compressSize, watermark, PATH, filename);
                if (!TextUtils.isEmpty(picturePath)) {
                    //文件保存成功
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = picturePath;
                    mHandler.sendMessage(message);
                } else {
                    //文件读写失败
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * filename is set before validation, so it already matches imgType even if the screen then
     * closes. An unknown type, or a list with more than two entries or none, shows "数据异常" and
     * finishes with a null callback. Valid types update the prompt text and frame and log the
     * start events for that side.
     */
    private void refreshImageType(String imgType) {
        MyLogger.e("IdentityPhotoActivity  dispatchImageType currentImageType = " + imgType);
        filename = transformer.getUserId() + "_" + imgType + ".jpg";

        if (image_types.length <= 0 || image_types.length > 2) {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
            return;
        }
        if ("4".equals(imgType)) {
            tv1.setText("身份证人像面");
            photoBox.setImageDrawable(photoBoxBg);

            //上传身份证正面开始
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_START, createEventParams(null));

            //识别前面统计
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1002");
        } else if ("5".equals(imgType)) {
            tv1.setText("身份证国徽面");
            photoBox.setImageDrawable(photoBoxEmblemBg);

            //上传身份证背面开始
            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_START, createEventParams(null));

            //识别反面统计
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1004");
        } else {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
            return;
        }
    }

    /**
     * Returns only the current photo as the "filePath" extra with RESULT_OK and closes. Remaining
     * image types are not visited.
     */
    private void returnImg() {
        Intent intent = new Intent();
        intent.putExtra("filePath", photoFilePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the current side's Base64 image in IDJsonObj without uploading it, then either
     * reloads for the next type or submits everything. If the JSON put throws, the exception is
     * only printed and the flow does not advance.
     */
    private void returnToH5() {
        try {
            if ("4".equals(image_type)) {
                IDJsonObj.put("frontBase64", base64Str);
            } else if ("5".equals(image_type)) {
                IDJsonObj.put("backBase64", base64Str);
            }
            if (!nextImageType()) {
                postSendH5Message();
            } else {
                onReload();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty photoFilePath closes the screen with a null callback. Otherwise the transformer's
     * base parameters are extended with the image label ("idfrontimg" for "4", "idbackimg" for
     * anything else), is_ocr=1, and the upload URL, key, path and file name. A network error
     * dismisses the progress, logs the failure and retakes the same side. A response is serialised
     * back to a string and handled by onOCRResult.
     */
    private void uploadImg() {
        if (TextUtils.isEmpty(photoFilePath)) {
            Common.tips(this, "图片路径异常,请重试!");
            finishWithCallback(null);
            return;
        }
        HashMap<String, String> paramMap = transformer.createParameterMap();
        if ("4".equals(image_type)) {
            paramMap.put("image_type", "idfrontimg");
        } else {
            paramMap.put("image_type", "idbackimg");
        }
        paramMap.put("is_ocr", "1");
        paramMap.put("fileUploadUrl", transformer.getUrl());
        paramMap.put("filePath", photoFilePath);
        paramMap.put("fileUploadKey", transformer.getFileUploadKey());
        paramMap.put("fileName", filename);
        showProgress();

        startTask(new UploadFileRequest(paramMap, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception e) {
                e.printStackTrace();
                dismissProgress();
                Common.tips(NewIdentityPhotoActivity.this, "网络异常了，请重试！");

                //上传图片网络异常
                Map<String, String> params = createEventParams("网络异常了，请重试！");
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, params);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, params);
                }
                onReload();
            }

            @Override
            public void onResponse(JSONObject response) {
                dismissProgress();
                onOCRResult(response.toString());
            }
        }));
    }

    @Override
    protected void findViews() {
        photoBox = (ImageView) findViewById(R.id.fxc_kh_photograph_main_bg);
        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_takephoto_surface);
        takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
        selectPhoto = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
        tv_album = findViewById(R.id.tv_album);
        back = (ImageButton) findViewById(R.id.fxc_kh_takephoto_btn_back);
        tv1 = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
        previewLayout = (RelativeLayout) findViewById(R.id.fxc_kh_takephoto_preview_layout);
        idCard = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        upload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);
    }

    /**
     * Releases the camera before the activity finishes. photoView is null-checked because finish
     * can run before findViews has bound it.
     */
    @Override
    public void finish() {
        /**关闭相机**/
        if (photoView != null) {
            photoView.close();
        }
        super.finish();
    }

    /**
     * Locks the screen to landscape as a side effect of supplying the layout.
     */
    @Override
    protected int getLayoutId() {
        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return R.layout.fxc_kh_activity_new_identity_photo;
    }

    /**
     * Stops early with a null callback when no transformer is present. Otherwise it reads the
     * action type, builds the save path, splits the image types and picks the main colour.
     */
    @Override
    protected void initData() {
        MyLogger.e("IdentityPhotoActivity initData()");
        super.initData();
        // The method returns after finishing here, so the transformer calls further down never
        // run on a null transformer.
        if (transformer == null) {
            Common.tips(this, "数据异常");
            finishWithCallback(null);
            return;
        }

        // A missing extra defaults to RESULT_TYPE_OCR.
        actionType = getIntent().getIntExtra(RESULT_TYPE, RESULT_TYPE_OCR);

        try {
            //文件保存路径
            PATH = DirectoryLoader.getExtSDCardPath() + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }

        //设置需要上传的图片
        dispatchImageType(transformer.getImgType());

        //主色调
        mainColor = transformer.getMainColor();
        // The fallback colour must stay a string that Color.parseColor accepts, because initViews
        // parses mainColor directly.
        if (TextUtils.isEmpty(mainColor)) {
            mainColor = "#2F85FF";
        }
    }

    /**
     * Uses the rear camera and routes its JPEG data to onMyJpegCallback. The album button and its
     * label are shown only when getIsAlbum() is "true" or "1". The two frames and both buttons are
     * tinted with mainColor.
     */
    @Override
    protected void initViews() {
        // initData has already closed the screen when there is no transformer.
        if (transformer == null) {
            return;
        }

        photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);

        photoView.setMyJpegCallback(this);

        //如果可以从相册选择，就显示
        if ("true".equals(transformer.getIsAlbum()) || "1".equals(transformer.getIsAlbum())) {
            selectPhoto.setVisibility(View.VISIBLE);
            tv_album.setVisibility(View.VISIBLE);
        } else {
            selectPhoto.setVisibility(View.GONE);
            tv_album.setVisibility(View.GONE);
        }

        setLockTips(transformer.getLockTips());

        photoBoxBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_main_bg), mainColor);
        photoBoxEmblemBg = PictureUtils.setDrawableColor(getResources().getDrawable(R.drawable.fxc_kh_new_photograph_emblem_bg), mainColor);
        Drawable bg = PictureUtils.setDrawableColor(upload.getBackground(), mainColor);
        upload.setBackgroundDrawable(bg);
        reload.setBackgroundDrawable(PictureUtils.setDrawableColor(reload.getBackground(), mainColor));
        reload.setTextColor(Color.parseColor(mainColor));
    }

    /**
     * Request code 2 matches the picker started by the selectPhoto listener. The picked image is
     * decoded within 800x480. A null decode, or missing data, sends message 1. The image goes
     * straight to postStoragePhoto, skipping the crop in displayPhoto. Cancelling the picker
     * closes the screen only in gallery mode; in camera mode the camera view stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            /** 选择照片并返回 **/
            if (requestCode == 2) {
                if (data != null && data.getData() != null) {
                    Bitmap bitmap = BitmapUtils.loadBitmapWithUri(this, data.getData(), 800, 480);
                    if (bitmap == null) {
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    postStoragePhoto(bitmap);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        } else {
            if (isSelectPhotoAction) {
                finishWithCallback(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * image_types must already be filled by dispatchImageType, because nextImageType reads it here
     * to select index 0 before the first prompt is drawn. The action "phone" switches to gallery
     * mode and opens the picker at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.e("IdentityPhotoActivity onCreate");
        if (transformer != null) {
            nextImageType();

            //设置图片信息，路径信息
            refreshImageType(image_type);

            if (!TextUtils.isEmpty(transformer.getAction()) && transformer.getAction().equals("phone")) {
                isSelectPhotoAction = true;
                photoView.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                selectPhoto.performClick();
            }
        }
    }

    /**
     * Releases the camera and progress and recycles the preview bitmap. It also clears the static
     * base64Str, so a later instance does not start with this session's image.
     */
    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity onDestroy");
        super.onDestroy();

        if (photoView != null) {
            photoView.close();
        }

        dismissProgress();
        if (idCardBM != null) {
            idCardBM.recycle();
        }
        base64Str = null;

        //统计
        TkStatisticAgentHelper.visitPageFinish();

    }

    /**
     * The back key also reports a null result through finishWithCallback, then still passes the
     * event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCallback(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Raw JPEG data larger than 512 KB (524288 bytes) is downsampled within 800x480; smaller data
     * is decoded directly. For example, 600000 bytes logs as 585 KB and takes the downsampling
     * path. A null bitmap saves nothing and sends no message, so the camera view stays.
     */
    @Override
    public void onMyJpegCallback(byte[] data, Camera camera) {
        MyLogger.e(String.format("拍照原始图片大小为:%sKB", data.length / 1024));
        Bitmap bitmap;
        if (data.length > 512 * 1024) {
            bitmap = PictureUtils.getSmallBitmap(data, 800, 480);
        } else {
            bitmap = PictureUtils.loadBitmapWithByte(data);
        }
        if (bitmap != null) {
            //保存图片
            displayPhoto(bitmap);
        }
        System.gc();
    }

    /**
     * Closes the camera whenever the screen leaves the foreground; onResume reopens it.
     */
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
     * Outside gallery mode, the rear camera is reopened 88 ms after resuming through mHandler.
     */
    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");
        if (!isSelectPhotoAction) {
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

    /**
     * Each button logs statistics for the side in image_type, treating anything that is not "4" as
     * the emblem side. A capture arrives later in onMyJpegCallback, and a gallery pick arrives in
     * onActivityResult with request code 2.
     */
    @Override
    protected void setListeners() {
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //拍照开始
                photoView.takePicture();
                //拍照监控
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_PHOTO, createEventParams(null));
                    //识别前面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_PHOTO, createEventParams(null));
                    //识别反面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1016", "2", "tk.fxcstkkh.app.3.207", null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Opens the image picker with request code 2, which onActivityResult checks to load the
        // chosen picture.
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                }
                startActivityForResult(intent, 2);

                //相册选择照片监控
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_ALBUM, createEventParams(null));
                    //识别前面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1013", "2", "tk.fxcstkkh.app.3.204", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_ALBUM, createEventParams(null));
                    //识别反面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1019", "2", "tk.fxcstkkh.app.3.210", null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Cancels the whole flow with a null callback, whichever side is current.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                //取消拍照监控
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_CANCEL, createEventParams(null));
                    //上传身份证正面后退
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1012", "2", "tk.fxcstkkh.app.3.203", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_CANCEL, createEventParams(null));
                    //上传身份证反面后退
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1018", "2", "tk.fxcstkkh.app.3.209", null);
                }
                finishWithCallback(null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Retakes the current side through onReload without changing image_type.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //重拍
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_RELOAD, createEventParams(null));
                    //识别前面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_RELOAD, createEventParams(null));
                    //识别反面统计
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null);
                }
                onReload();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //上传图片
                if ("4".equals(image_type)) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams(null));
                    //上传身份证正面上传
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2", "tk.fxcstkkh.app.3.205", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_COMMIT, createEventParams(null));
                    //上传身份证反面上传
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1022", "2", "tk.fxcstkkh.app.3.213", null);
                }

                // The photo mode returns the file path. An app-upload flag of 0 keeps the Base64
                // image for the web page. Anything else uploads the file for OCR.
                if (actionType == RESULT_TYPE_PHOTO) {
                    returnImg();
                } else if (transformer.getIsAppUpload() == 0) {
                    returnToH5();
                } else {
                    uploadImg();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
