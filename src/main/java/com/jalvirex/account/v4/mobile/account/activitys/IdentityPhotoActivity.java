/*
 * Runs a landscape camera screen that captures one or both sides of an identity card, crops and
 * watermarks each shot, and returns it as a file path, as base64 strings, or as fields read by a
 * server OCR upload. initData reads the requested image types from transformer, and
 * dispatchImageType sets up the prompts for the first type. A shutter press goes through
 * onMyJpegCallback, displayPhoto and postStoragePhoto to onPhotoFinish, which shows the cropped
 * image and turns the shutter button into a submit button. Submitting returns the path, sends
 * IDJsonObj as an app message, or uploads the file and lets onOCRResult fill IDJsonObj. When two
 * types are requested, img_type is shortened after the first side and onReload restarts preview
 * for the second. The takePhoto tag, "0" while previewing and "1" once a photo is ready, decides
 * what each press does.
 */
package com.jalvirex.account.v4.mobile.account.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;
import com.jalvirex.account.v4.android.widget.AlphaImageView;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.FileUploadHelper;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.OpenJpegCallback;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.OpenPhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoView;
import com.jalvirex.fxc.open.base.widget.photoview.PhotoViewAttacher;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证拍摄界面，支持对图片做旋转
 *
 */
public class IdentityPhotoActivity extends OpenAcBaseActivity implements OpenJpegCallback {

    /**
     * 拍照模式
     */
    public static final int RESULT_TYPE_PHOTO = 1;
    /**
     * ocr识别模式
     */
    public static final int RESULT_TYPE_OCR = 0;
    /**
     * 回传数据的模式
     **/
    public static final String RESULT_TYPE = "result_type";
    /**
     * 界面动作标志
     */
    private static final String ACTION_TAKE_PHOTO = "0";
    private static final String ACTION_RECOGNIZE_PHOTO = "1";
    /**
     * 传回H5的图片的base64字符串
     */
    protected static String base64Str;
    /**
     * 待拍摄的图片类型，以逗号分隔
     */
    protected static String img_type;
    //是否是从系统相册选照片
    private boolean isSelectPhotoAction;
    /**
     * Camera preview widget. onResume opens it, and onPause, finish and onDestroy close it.
     */
    private OpenPhotoView photoView;
    private Button takePhoto;
    private TextView selectPhoto;
    private Button back;

    /**
     * Folder for saved photos: the external storage path followed by the VIDEO_SAVE_PATH config
     * value. It is set in initData.
     */
    private String PATH;
    /**
     * filename is userId_type.jpg for the current type, for example "u1_4.jpg". It is rebuilt on
     * every dispatchImageType and reused as the upload file name.
     */
    private String filename, photoFilePath;

    /**
     * Shows the cropped photo. While it is visible the camera is not reopened on resume or closed
     * on pause.
     */
    private PhotoView idCard;
    private Bitmap idCardBM;
    private TextView reload;
    //预览身份证时，对齐身份证头像部分的提示图片
    private ImageView touxiang;
    //预览身份证国徽图片时，对齐国徽位置的提示图片
    private ImageView guohui;
    //拍照提示字样
    private TextView tv1, tv2;
    /**
     * RESULT_TYPE_PHOTO returns only the file path through returnImg. Any other value takes the
     * base64 or upload path.
     */
    private int actionType = RESULT_TYPE_OCR;
    private FileUploadHelper mHelper;
    /**
     * Collects front and back fields across both captures and is sent once by postSendH5Message.
     * It lives for the whole activity, so front data survives the reload for the back side.
     */
    private JSONObject IDJsonObj = new JSONObject();
    /**
     * "4" selects the portrait-side prompts and events, "5" the emblem-side ones.
     * dispatchImageType sets it from the first entry of img_type.
     */
    private String currentImageType = "4";
    /**
     * Gesture helper made fresh for each displayed photo in onPhotoFinish and cleaned up in
     * onReload and onDestroy.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * what 0 carries the saved file path on to onPhotoFinish, and what 1 shows the "failed to get
     * image" tip. It is built without a Looper argument on the thread that constructs the
     * activity, so messages and the runnables posted here run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    photoFilePath = (String) msg.obj;
                    onPhotoFinish(photoFilePath);
                    break;
                }
                case 1: {
                    Common.tips(IdentityPhotoActivity.this, "获取图片失败,请重新从相册选择");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Degrees turned so far in the current rotation. rotaLoop resets it to 0 each time it reaches
     * a multiple of 90.
     */
    private float rotateCount = 0;
    private Runnable rotateRunnable;

    private AlphaImageView rotationPhoto;

    @NonNull
    private Map<String, String> createEventParams(String errorInfo) {
        Map<String, String> eventParams;
        if (transformer.getExtParams() != null) {
            eventParams = new HashMap<>(transformer.getExtParams());
        } else {
            eventParams = new HashMap<>();
        }

        eventParams.put("event_err", errorInfo);
        return eventParams;
    }

    private void dispatchImageType(String imageTypes) {
        // Example: "4,5" gives currentImageType "4" and filename userId_4.jpg. A list of more than
        // two types shows "数据异常" and closes the screen. Any first value other than 4 or 5 also
        // closes it through the default branch.
        String[] typeArray = imageTypes.split(",");
        currentImageType = typeArray[0];
        MyLogger.e("IdentityPhotoActivity  dispatchImageType" + " currentImageType = " + currentImageType);
        filename = transformer.getUserId() + "_" + currentImageType + ".jpg";
        if (typeArray.length <= 0 || typeArray.length > 2) {
            Common.tips(IdentityPhotoActivity.this, "数据异常");
            finish();
            return;
        }
        switch (Integer.parseInt(currentImageType)) {
            case 4:
                tv1.setText("拍摄身份证人像照片");
                tv2.setText("请将身份证人像面置于框内，尽可能对齐边缘");
                touxiang.setVisibility(View.VISIBLE);
                guohui.setVisibility(View.GONE);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_START, createEventParams(null));
                TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1002");
                break;
            case 5:
                tv1.setText("拍摄身份证国徽照片");
                tv2.setText("请将身份证国徽面置于框内，尽可能对齐边缘");
                touxiang.setVisibility(View.GONE);
                guohui.setVisibility(View.VISIBLE);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_START, createEventParams(null));
                TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1004");
                break;
            default:
                Common.tips(IdentityPhotoActivity.this, "数据异常");
                finish();
                break;
        }
    }

    /*
     * 对拍摄的图片进行裁剪，截取出身份证所在的区域
     */
    private void displayPhoto(Bitmap photo) {
        // Keeps a fixed centre window: for a 1000x800 photo, x=134, y=108, width=699, height=611.
        // The window ends at 833 and 719, inside the bitmap. The fractions must keep x+width and
        // y+height within the bitmap, or createBitmap throws.
        int w = photo.getWidth();
        int h = photo.getHeight();
        int x = (int) (w * 0.134);
        int y = (int) (h * 0.136);
        int width = (int) (w * 0.699);
        int height = (int) (h * 0.764);
        Bitmap rectBitmap2 = Bitmap.createBitmap(photo, x, y, width, height);
        postStoragePhoto(rectBitmap2);
    }


    /**
     * Parses the upload response with Gson into IdentityCard. The error number picks the outcome:
     * "-999" shows the logout notice, "0" copies the first result into IDJsonObj, and anything
     * else shows the error text and restarts capture of the same type.
     */
    private void onOCRResult(String body) {
        Gson gson = new Gson();
        IdentityCard identityCard = gson.fromJson(body, IdentityCard.class);
        String status = identityCard.getError_no();
        String errorInfo = identityCard.getError_info();
        if ("-999".equals(status)) {
            showLogoutNoticeDialog(-999, "您还未登录");
            return;
        }

        if (currentImageType.equals("4")) {
            if ("0".equals(status)) {
                // Only the first entry of results is read.
                IdentityCard info = identityCard.getResults().get(0);
                try {
                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("idNo", info.getIdno());
                    IDJsonObj.put("custName", info.getCustname());
                    IDJsonObj.put("native", info.getNativeAdress());
                    IDJsonObj.put("birthday", info.getBirthday());
                    IDJsonObj.put("ethnicName", info.getEthnicname());
                    IDJsonObj.put("frontBase64", base64Str);
                    IDJsonObj.put("frontFilePath", info.getFilepath());
                    IDJsonObj.put("frontSecret", info.getSecret());
                    IDJsonObj.put("userSex", info.getSex());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A one-character img_type means only the front was asked for, so the data is sent
                // at once. With "4,5" the leading "4," is cut off, leaving "5", and onReload
                // starts capture of the back side.
                if (img_type.length() == 1) {
                    postSendH5Message();
                } else {
                    Common.tips(IdentityPhotoActivity.this, "识别成功");
                    if (img_type.length() > 2) {
                        img_type = img_type.substring(2);
                        onReload(img_type);
                    }
                }

                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(null));
            } else {
                Common.tips(IdentityPhotoActivity.this, errorInfo);
                // img_type is not shortened here, so the same side is taken again.
                onReload(img_type);

                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, createEventParams(errorInfo));
            }
        } else if (currentImageType.equals("5")) {
            if ("0".equals(status)) {
                IdentityCard info = identityCard.getResults().get(0);
                try {

                    IDJsonObj.put("errorNo", "0");
                    IDJsonObj.put("policeOrg", info.getPoliceorg());
                    IDJsonObj.put("idbeginDate", info.getIdbegindate());
                    IDJsonObj.put("idendDate", info.getIdenddate());
                    IDJsonObj.put("backBase64", base64Str);
                    IDJsonObj.put("backFilePath", info.getFilepath());
                    IDJsonObj.put("backSecret", info.getSecret());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The back side is always last, so a success sends the collected data and closes
                // the screen.
                postSendH5Message();

                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(errorInfo));
            } else {
                Common.tips(IdentityPhotoActivity.this, errorInfo);
                onReload(img_type);
                TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, createEventParams(errorInfo));
            }
        }

    }

    /**
     * 图片截取出身份证后，一个图片视图的显示，
     * 还有后续的加工，包括生成bitmap的base64字符串，
     * 并绑定图片放大缩小等手势事件
     */
    private void onPhotoFinish(String photoFilePath) {
        // Ends the preview-page statistics visit before the result page visit starts below.
        TkStatisticAgentHelper.visitPageFinish();
        photoView.setVisibility(View.GONE);
        idCardBM = BitmapFactory.decodeFile(photoFilePath);
        // The base64 string is prefixed as a JPEG data URI and kept in the static field.
        // returnToH5 or onOCRResult later copies it into IDJsonObj.
        base64Str = "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(idCardBM);
        idCard.setImageBitmap(idCardBM);
        idCard.setImageURI(Uri.fromFile(new File(photoFilePath)));

        // A new attacher binds zoom and pan gestures to the freshly shown image. onReload cleans
        // up the previous one.
        mAttacher = new PhotoViewAttacher(idCard);
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnSingleFlingListener(new SingleFlingListener());

        idCard.setVisibility(View.VISIBLE);
        // In album mode the reload button stays hidden, because onReload would just close the
        // screen.
        reload.setVisibility(isSelectPhotoAction ? View.GONE : View.VISIBLE);
        tv1.setVisibility(View.INVISIBLE);
        tv2.setVisibility(View.INVISIBLE);
        touxiang.setVisibility(View.GONE);
        guohui.setVisibility(View.GONE);

        takePhoto.setText("识别");
        // The tag switches the shutter handler in setListeners to its submit branch.
        takePhoto.setTag("1");  //1代表拍摄完成，可以上传

        if (currentImageType.equals("4")) {
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1003");
        } else {
            TkStatisticAgentHelper.visitPage("tk.fxcstkkh.app.3.1005");
        }

        selectPhoto.setVisibility(View.GONE);
        // takePhoto was disabled when the shutter was pressed. It is re-enabled only once a photo
        // has been shown.
        takePhoto.setEnabled(true);
    }


    /**
     * 当无法识别时，点击重拍应该回到预览画面，对齐身份证，再拍摄
     */
    private void onReload(String imageType) {
        // A screen opened only to pick from the album has no preview to return to, so it closes
        // instead.
        if (isSelectPhotoAction) {  //从系统相册浏览再返回
            finish();
            return;
        }
        photoView.startPreView(); //重新预览
        // Re-reads img_type, which resets currentImageType, filename and the alignment hints for
        // the type now at the head of the list.
        dispatchImageType(imageType);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        idCardBM = null;
        reload.setVisibility(View.INVISIBLE);

        takePhoto.setText("拍照");
        takePhoto.setTag("0"); //0代表正在拍摄

        if ("true".equals(transformer.getIsAlbum()) || "1".equals(transformer.getIsAlbum())) {
            selectPhoto.setVisibility(View.VISIBLE);
        } else {
            selectPhoto.setVisibility(View.GONE);
        }
        rotationPhoto.setVisibility(View.INVISIBLE);

        // Preview restarts at once, but idCard stays visible for 500 ms before the two views swap
        // back.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        idCard.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);
                    }
                }, 500);

        mAttacher.cleanup();
        rotationPhoto.cancelAlphaAnim();
    }

    /**
     * 将身份证信息发送给H5模块，稍后关闭界面
     **/
    private void postSendH5Message() {
        // Sends IDJsonObj with FUNCTION_60050 to the module named by transformer. After 1000 ms on
        // the framework handler the progress dialog is dismissed and the screen closed.
        setLockTips("数据提交中...");
        showProgress();
        AppMessage message = new AppMessage(transformer.getModuleName(), Constant.FUNCTION_60050, IDJsonObj);
        MessageManager.getInstance(this).sendMessage(message);

        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                IdentityPhotoActivity.this.finish();
            }
        }, 1000);
    }

    /**
     * 将拍摄的图片存放到制定的文件夹底下
     */
    private void postStoragePhoto(final Bitmap bitPhoto) {
        // The work runs later on mHandler's thread, not at once. A watermark name given with an
        // extension is trimmed, for example "mark.png" becomes "mark", so it can be looked up as a
        // drawable. With no name the default drawable is used. A non-empty saved path goes on as
        // message 0 to onPhotoFinish, and an empty one as message 1.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String imgName = transformer.getWatermarkImgName();
                Bitmap watermark;
                if (!TextUtils.isEmpty(imgName)) {
                    //此处是用来拼接的图片的名字不能是带后缀的全称如果是全称请去除截取后丢入getResourceID方法中
                    String filename = imgName;
                    if (imgName.lastIndexOf(".") != -1) {
                        filename = imgName.substring(0, imgName.lastIndexOf("."));
                    }
                    int watermarkId = ResourceUtil.getResourceID(IdentityPhotoActivity.this,
                            "drawable", filename);
                    watermark = BitmapFactory.decodeResource(getResources(), watermarkId);
                } else {
                    watermark = BitmapFactory.decodeResource(getResources(), R.drawable.fxc_kh_takephoto_watermark);
                }
                String path = PictureUtils.saveBitmap(bitPhoto, watermark, PATH, filename);
                if (!TextUtils.isEmpty(path)) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = path;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }


    /**
     * 只有当actionType == RESULT_TYPE_PHOTO时，才会调用
     */
    private void returnImg() {
        // Hands the saved photo path back to the caller under "filePath" and closes. photoFilePath
        // was set when message 0 was handled.
        Intent it = new Intent();
        it.putExtra("filePath", photoFilePath);
        setResult(RESULT_OK, it);
        finish();
    }

    /**
     * Used when the app does no upload itself: only the base64 image is stored. After the front, a
     * remaining type such as "5" in "4,5" starts the next capture; otherwise the data is sent and
     * the screen closes.
     */
    private void returnToH5() {
        try {
            if (currentImageType.equals("4")) {
                IDJsonObj.put("frontBase64", base64Str);
                if (img_type.length() > 2) {
                    img_type = img_type.substring(2);
                    onReload(img_type);
                } else {
                    postSendH5Message();
                }
            } else if (currentImageType.equals("5")) {
                IDJsonObj.put("backBase64", base64Str);
                postSendH5Message();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /*
     * 身份证拍摄页面，有“把图片旋转回正”功能
     * 使用handler.postDelayed的方式逐步旋转
     */
    private void rotaLoop() {
        // Each step turns idCard by 1.5 degrees every 10 ms. Since 1.5 adds up exactly in float,
        // the sixtieth step reaches 90 and the loop stops about 600 ms after the click. It then
        // re-enables the rotation button, which its click handler had disabled.
        if (rotateCount != 0 && rotateCount % 90 == 0) {  //累计旋转到90度的倍数时停止
            rotateCount = 0;
            rotationPhoto.setClickable(true);
            mHandler.removeCallbacks(rotateRunnable);
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateCount += 1.5;
                idCard.setRotationBy(1.5f);  //每次旋转1.5度
                rotaLoop();
            }
        }, 10);
    }


    /**
     * Uploads the saved photo with OCR requested and hands the response to onOCRResult. With no
     * saved path it shows a tip and closes rather than sending an empty file.
     */
    private void uploadImg() {
        if (TextUtils.isEmpty(photoFilePath)) {
            Common.tips(IdentityPhotoActivity.this, "图片路径异常,请重试!");
            finish();
            return;
        }

        // The base map from transformer is extended with the upload URL, key, local path and file
        // name. image_type tells the server which side this is.
        HashMap<String, String> map = transformer.createParameterMap();
        if (currentImageType.equals("4")) {
            map.put("image_type", "idfrontimg");
        } else {
            map.put("image_type", "idbackimg");
        }
        //1 为识别 0 只上传图片
        map.put("is_ocr", "1");
        map.put("fileUploadUrl", transformer.getUrl());
        map.put("filePath", photoFilePath);
        map.put("fileUploadKey", transformer.getFileUploadKey());
        map.put("fileName", filename);

        // A network failure only shows a tip and records the event. The screen stays on the
        // captured photo, so the user can press submit again.
        startTask(new UploadFileRequest(map, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(Exception error) {
                dismissProgress();

                String netErrTip = "网络异常了，请重试！";
                Common.tips(IdentityPhotoActivity.this, netErrTip);

                Map<String, String> eventParams = createEventParams(netErrTip);
                if (currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_UPLOAD_RESULT, eventParams);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_UPLOAD_RESULT, eventParams);
                }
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
        // Binds every view field. The later setup and listener methods use these fields without
        // null checks.
        photoView = (OpenPhotoView) findViewById(R.id.fxc_kh_takephoto_surface);
        takePhoto = (Button) findViewById(R.id.fxc_kh_takephoto_btn_takephoto);
        selectPhoto = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_selectphoto);
        back = (Button) findViewById(R.id.fxc_kh_takephoto_btn_back);
        tv1 = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice1);
        tv2 = (TextView) findViewById(R.id.fxc_kh_takephoto_tv_notice2);
        idCard = (PhotoView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        touxiang = (ImageView) findViewById(R.id.fxc_kh_takephoto_img_touxiang);
        guohui = (ImageView) findViewById(R.id.fxc_kh_takephoto_img_guohui);
        rotationPhoto = (AlphaImageView) findViewById(R.id.fxc_kh_takephoto_btn_rotation);
    }

    @Override
    public void finish() {
        // Releases the camera before the activity finishes. Every close path, including back and
        // the delayed close after sending, goes through here.
        if (photoView != null) {
            photoView.close();
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        //固定横屏拍照
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return R.layout.fxc_kh_activity_identity_photo;
    }

    @Override
    protected void initData() {
        MyLogger.e("IdentityPhotoActivity initData()");
        // The base setup runs first, so transformer can be checked right after.
        super.initData();
        // A null transformer calls finish and stops here, so the next lines never read from
        // transformer.
        if (transformer == null) {
            Common.tips(IdentityPhotoActivity.this, "数据异常");
            finish();
            return;
        }
        // The caller chooses the result mode through the RESULT_TYPE extra, with OCR mode as the
        // default.
        actionType = getIntent().getIntExtra(RESULT_TYPE, RESULT_TYPE_OCR);
        mHelper = FileUploadHelper.getInstance(this);
        // Copies the WebView cookies for the upload URL into the upload helper, so file uploads
        // carry the same session.
        mHelper.syncCookies(Common.getWebViewCookieStrings(this, transformer.getUrl()), transformer.getUrl());

        try {
            // If the storage path cannot be read, a permission tip is shown and the screen is
            // closed.
            PATH = DirectoryLoader.getExtSDCardPath()
                    + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
        } catch (IOException e) {
            Toast.makeText(IdentityPhotoActivity.this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finish();
        }
        // img_type is static, so it holds the list for the most recently started instance.
        img_type = transformer.getImgType();
        dispatchImageType(img_type);

        // Turns idCard one degree and then starts the 1.5-degree loop.
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                IdentityPhotoActivity.this.idCard.setRotationBy(1f);
                rotaLoop();
            }
        };

    }

    @Override
    protected void initViews() {
        // initData has already closed the screen when there is no transformer.
        if (transformer == null) {
            return;
        }
        // Uses the rear camera, and JPEG data comes back to onMyJpegCallback.
        photoView.setCamera_Orientation(OpenPhotoView.BEHIND_CAMERA);
        photoView.setMyJpegCallback(this);
        takePhoto.setTag("0");//0代表正在预览，可以拍摄
        // The album button is shown only when isAlbum is "true" or "1". onReload uses the same
        // rule.
        if ("true".equals(transformer.getIsAlbum()) || "1".equals(transformer.getIsAlbum())) {
            selectPhoto.setVisibility(View.VISIBLE);
        } else {
            selectPhoto.setVisibility(View.GONE);
        }

        setLockTips(transformer.getLockTips());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the album picker started by selectPhoto. The picked image is loaded
        // within 800x480 bounds and then goes through the same save path as a camera shot. A
        // missing URI or a failed decode shows the failure tip. A cancelled pick closes the screen
        // only in album mode.
        if (resultCode == RESULT_OK) {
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
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.e("IdentityPhotoActivity onCreate");
        // The "phone" action opens the screen straight into album mode. The result view is set up,
        // and performClick opens the picker at once, even though the button itself is hidden.
        if (transformer != null && !TextUtils.isEmpty(transformer.getAction()) && transformer.getAction().equals("phone")) { //从系统相册选取图片进行上传
            isSelectPhotoAction = true;
            photoView.setVisibility(View.GONE);
            idCard.setVisibility(View.VISIBLE);
            reload.setVisibility(View.GONE);
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            touxiang.setVisibility(View.GONE);
            guohui.setVisibility(View.GONE);

            takePhoto.setText("识别");
            takePhoto.setTag("1");  //1代表拍摄完成，可以上传

            selectPhoto.setVisibility(View.GONE);
            selectPhoto.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        MyLogger.e("IdentityPhotoActivity activity onDestroy");
        super.onDestroy();
        if (photoView != null) {
            photoView.close();
        }
        dismissProgress();
        // Frees the last shown bitmap, then clears the static base64 string so a later instance
        // does not reuse this image.
        if (idCardBM != null) {
            idCardBM.recycle();
        }
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
        if (rotationPhoto != null) {
            rotationPhoto.cancelAlphaAnim();
        }
        //清除静态缓存，避免再次进入时使用旧图
        base64Str = null;
        TkStatisticAgentHelper.visitPageFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. The key event is still passed on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMyJpegCallback(byte[] data, Camera camera) {
        // The size is logged in whole KB, since the division is integer.
        MyLogger.e(String.format("拍照原始图片大小为:%sKB", data.length / 1024));
        Bitmap bitmap ;
        // 512 * 1024 = 524288 bytes. Larger captures are decoded downscaled toward 800x480;
        // smaller ones are decoded as they are. A null bitmap is dropped without a message, which
        // leaves takePhoto disabled.
        if (data.length > 512 * 1024) {  //超过512KB时压缩加载
            bitmap = PictureUtils.getSmallBitmap(data, 800, 480);
        } else {
            bitmap = PictureUtils.loadBitmapWithByte(data);
        }
        if (bitmap != null) displayPhoto(bitmap);
        System.gc();
    }

    @Override
    protected void onPause() {
        MyLogger.e("camera activity onPause");
        // The camera is closed only while preview is showing. When idCard is visible it has
        // already been closed or is not in use.
        if (photoView != null && idCard != null && idCard.getVisibility() != View.VISIBLE) {
            photoView.close();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        MyLogger.e("camera activity onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        MyLogger.e("camera activity onResume");
        // Reopens the rear camera after 88 ms, but only when no captured photo is on screen.
        if (idCard.getVisibility() != View.VISIBLE) {
            //延迟打开相机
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
        // Tag "0" takes a picture and disables the button until onPhotoFinish re-enables it. Any
        // other tag submits the shown photo.
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (takePhoto.getTag().equals("0")) {    //正在预览图像为0,可以点击拍摄
                    takePhoto.setEnabled(false);
                    photoView.takePicture();

                    if (currentImageType.equals("4")) {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_PHOTO, createEventParams(null));
                        TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2",
                                "tk.fxcstkkh.app.3.205", null);
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_PHOTO, createEventParams(null));
                        TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1016", "2",
                                "tk.fxcstkkh.app.3.207", null);
                    }

                } else {                              //不然。点的就是识别
                    if (currentImageType.equals("4")) {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_COMMIT, createEventParams(null));
                        TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2",
                                "tk.fxcstkkh.app.3.205", null);
                    } else {
                        TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_COMMIT, createEventParams(null));
                        TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1022", "2",
                                "tk.fxcstkkh.app.3.213", null);
                    }

                    // Photo mode returns the path. Otherwise isAppUpload 0 means no upload from
                    // here and only base64 data is sent; any other value uploads for OCR.
                    if (actionType == RESULT_TYPE_PHOTO) {
                        returnImg();
                    } else {
                        if (transformer.getIsAppUpload() == 0) {
                            returnToH5();
                        } else {
                            uploadImg();
                        }
                    }
                }
            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the media store is tried first. If no app handles it,
                // ACTION_GET_CONTENT is used. Both use request code 2, which onActivityResult
                // expects.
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

                if (currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_ALBUM, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1013", "2",
                            "tk.fxcstkkh.app.3.204", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_ALBUM, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1019", "2",
                            "tk.fxcstkkh.app.3.210", null);
                }

            }
        });

        rotationPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are blocked until rotaLoop reaches the next multiple of 90 degrees, so a
                // second loop cannot start mid-turn.
                rotaLoop();
                rotationPhoto.setClickable(false);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_CANCEL, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1012", "2",
                            "tk.fxcstkkh.app.3.203", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_CANCEL, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1018", "2",
                            "tk.fxcstkkh.app.3.209", null);

                }
                // Records the cancel event for the current side, then closes through finish, which
                // also releases the camera.
                finish();
            }
        });

        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageType.equals("4")) {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_FRONT_TAKE_RELOAD, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2",
                            "tk.fxcstkkh.app.3.205", null);
                } else {
                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.IDCARD_BACK_TAKE_RELOAD, createEventParams(null));
                    TkStatisticAgentHelper.onEvent("tk.fxcstkkh.app.3.1014", "2",
                            "tk.fxcstkkh.app.3.205", null);
                }

                // Restarts capture for the type at the head of img_type, the side whose photo is
                // being discarded.
                onReload(img_type);
            }
        });
    }

    /**
     * Returning true consumes every single fling on the photo.
     */
    private class SingleFlingListener implements PhotoViewAttacher.OnSingleFlingListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    }

    /**
     * Matrix changes are received but ignored.
     */
    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {

        }
    }

    /**
     * Taps on and outside the photo are received but ignored.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

        }

        @Override
        public void onOutsidePhotoTap() {

        }
    }
}
