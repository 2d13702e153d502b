/*
 * Captures one or two sides of an ID card, in the order given by a comma-separated image type
 * list, and returns everything collected as one JSON object. onCreate picks the first side and
 * startScanner opens the scanning activity. onActivityResult shows the returned photo and stores
 * its base64, plus any card fields read on the device, in idJsonObj; it then either uploads at
 * once or waits for the confirm button. An upload through uploadImg or commit ends in
 * onUploadSuccess, which either reopens the scanner for the next side after a short delay or hands
 * idJsonObj to postMessageToH5 and finishes. currentImageIndex, image_type, isLocalOcr, base64Str
 * and idJsonObj are shared state that each step reads and overwrites.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.google.gson.Gson;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.OpenAcBaseActivity;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.widget.Titanic;
import com.jalvirex.fxc.open.base.widget.TitanicTextView;
import com.jalvirex.mobile.account.idscaner.ImageState;
import com.jalvirex.mobile.account.idscaner.R;
import com.jalvirex.mobile.account.idscaner.TkIDScannerActivity;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.mobile.account.idscaner.requests.UploadOcrFileRequest;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TKIDScannerMainActivity extends OpenAcBaseActivity {

    /**
     * 扫描界面请求码
     */
    private static final int REQ_CODE_CAPTURE = 100;
    /**
     * Read once when the class is loaded, and passed unchanged to every scanner launch under
     * EXTRA_KEY_APP_KEY.
     */
    private static final String APP_KEY = ConfigManager.getInstance().getSystemConfigValue
            ("ocrAppKey");
    /**
     * Folder on external storage, set in initData, where the scanner and displayPhoto save images;
     * it stays null if the storage path lookup throws.
     */
    private String PATH;
    /**
     * Static, so the last saved photo path is shared by every instance of this activity; uploadImg
     * refuses to upload while it is empty.
     */
    private static String filePath;
    private TextView confirm, reload, tips;
    private ImageView image;
    private ImageView samplePic;
    private View sampleLayout;
    /**
     * Holds the entry of image_types at currentImageIndex; "4" selects the front-side keys, sample
     * and upload label, and any other value selects the back-side ones.
     */
    private String image_type;
    private String[] image_types;
    /**
     * Created together with the loading overlay in showProgress, reused on later calls, and
     * cancelled by dismissProgress.
     */
    private Titanic titanic;
    /**
     * 当前图片索引
     */
    private int currentImageIndex = -1;
    /**
     * 是否使用本地实时ocr
     */
    private boolean isLocalOcr = true;
    /**
     * 颜色
     */
    private String mainColor;
    /**
     * 是否需要显示确定界面
     */
    private boolean isNeedOcrAffirmView;
    /**
     * Base64 data URI of the last displayed photo, copied into frontBase64 or backBase64.
     */
    String base64Str = null;
    /**
     * Accumulates results for every side, each under its own keys, so front data survives while
     * the back is captured; the whole object is what postMessageToH5 delivers.
     */
    private JSONObject idJsonObj = new JSONObject();
    /**
     * Built while the activity is constructed on the main thread, so the Runnables posted from
     * confirm clicks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * 图片的上传类型；1 app上传；2 h5上传
     */
    private int uploadType = 1;

    private boolean isCheckComplete;//是否需要边框
    private boolean needLocalOcr;//是否本地识别
    /**
     * Overwritten from each scanner result and sent back on the next launch, so the mode last
     * chosen carries over between sides and retakes.
     */
    private boolean isAutoMode = true;//是否为自动识别，为false时为手动识别
    private boolean isCopies;//拍摄以复印件为准

    String tipsMsg;

    /**
     * 合成水印并保存、显示图片，返回图片的base64
     */
    private String displayPhoto(Bitmap src, boolean zoom) {
        Bitmap srcOut = src;
        if (zoom) {// 裁剪
            int w = srcOut.getWidth();
            int h = srcOut.getHeight();
            int corners[];
            corners = new int[4];
            corners[0] = (int) (w * 0.145);
            corners[1] = (int) (h * 0.123);
            corners[2] = (int) (w * 0.728);
            corners[3] = (int) (h * 0.764);
            srcOut = Bitmap.createBitmap(srcOut, corners[0], corners[1], corners[2], corners[3]);
            Log.e("asos","corners  [ " + corners[0] + ", " + corners[1] + ", " + corners[2] + ", " + corners[3] + "]");
        }
        // A configured watermark name such as wm.png is cut to wm and looked up as a drawable
        // resource by name; with no name the bundled default watermark is used.
        String imgName = transformer.getWatermarkImgName();
        Bitmap alphaBitmap;
        if (!TextUtils.isEmpty(imgName)) {
            if (imgName.lastIndexOf(".") != -1) {
                imgName = imgName.substring(0, imgName.lastIndexOf("."));
            }
            int id = ResourceUtil.getResourceID(this, "drawable", imgName);
            alphaBitmap = BitmapFactory.decodeResource(getResources(), id);
        } else {
            alphaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                    .fxc_kh_takephoto_watermark);
        }
        // Merges the watermark, saves the result under PATH as userId_imageType.jpg (for example
        // u1_4.jpg) and records that path in filePath for uploadImg.
        String photoName = transformer.getUserId() + "_" + image_type + ".jpg";
        //合成水印
        filePath = PictureUtils.saveBitmap(srcOut, alphaBitmap, PATH, photoName);
        // Reloads the saved file so the view and the base64 both come from the watermarked image,
        // not the raw input.
        Bitmap bitmap1=PictureUtils.loadBitmapWithFile(filePath);

        // The view shows a rotated copy, while the returned data URI is built from the unrotated
        // bitmap1.
        Bitmap bitmap2 = adjustPhotoRotation(bitmap1, 90);
        image.setImageBitmap(bitmap2);
        return "data:image/jpg;base64," + BitmapUtils.bitmapToBase64(bitmap1);
    }

    private void dispatchImageType(String img_type) {
        // Splits the list on commas, so "4,5" yields two sides and "4" one; more than two entries
        // shows a data error and finishes with no result.
        image_types = img_type.split(",");
        if (image_types.length <= 0 || image_types.length > 2) {
            tips("数据异常!");
            finishWithCallback(null);
        }
    }

    /**
     * 获取下一图片类型
     */
    private boolean nextImageType() {
        // Advances to the next side and updates image_type. With types 4,5 the first call selects
        // index 0 ("4"), the second index 1 ("5"), and the third returns false, which
        // onUploadSuccess treats as the signal to deliver results. It reads image_types, so
        // dispatchImageType must have run first.
        if (image_types.length < 1) {
            return false;
        }
        // -1 means no side has been chosen yet.
        if (currentImageIndex == -1) {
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
     * ocr 本地
     */
    private void onOCRLocalResult(final String result) {
        // Runs after a successful upload when the card fields were already read on the device, so
        // only the server file path and secret for the current side are taken from results[0]. An
        // error_no other than 0 shows error_info and reopens the scanner for the same side; a
        // missing key raises a JSONException, which is only logged.
        Gson gson = new Gson();
        if ("4".equals(image_type)) {
            try {
                JSONObject obj = new JSONObject(result);
                String error_code = obj.getString("error_no");
                String error_msg = obj.getString("error_info");
                if ("0".equals(error_code)) {
                    String r = obj.getJSONArray("results").getJSONObject(0).toString();
                    IdentityCard data = gson.fromJson(r, IdentityCard.class);//转换
                    idJsonObj.put("frontFilePath", data.getFilepath());
                    idJsonObj.put("frontSecret", data.getSecret());
                    onUploadSuccess();
                } else {
                    tips(error_msg);
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("5".equals(image_type)) {
            try {
                JSONObject obj = new JSONObject(result);
                String error_code = obj.getString("error_no");
                String error_msg = obj.getString("error_info");
                if ("0".equals(error_code)) {
                    String r = obj.getJSONArray("results").getJSONObject(0).toString();
                    IdentityCard data = gson.fromJson(r, IdentityCard.class);//转换
                    idJsonObj.put("backFilePath", data.getFilepath());
                    idJsonObj.put("backSecret", data.getSecret());
                    onUploadSuccess();
                } else {
                    tips(error_msg);
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ocr 远程
     */
    private void onOCRResult(final String result) {
        // Runs when the device did not read the card, so the server's first result supplies the
        // fields. Side 4 gets number, name, address, birthday, ethnicity and sex; side 5 gets
        // issuing office and validity dates. Both also get base64Str, file path and secret, with
        // errorNo set to 0.
        Gson gson = new Gson();
        if ("4".equals(image_type)) {
            try {
                JSONObject obj = new JSONObject(result);
                String error_code = obj.getString("error_no");
                String error_msg = obj.getString("error_info");
                if ("0".equals(error_code)) {
                    String r = obj.getJSONArray("results").getJSONObject(0).toString();
                    IdentityCard data = gson.fromJson(r, IdentityCard.class);//转换
                    idJsonObj.put("errorNo", "0");
                    idJsonObj.put("idNo", data.getIdno());
                    idJsonObj.put("custName", data.getCustname());
                    idJsonObj.put("native", data.getNativeAdress());
                    idJsonObj.put("birthday", data.getBirthday());
                    idJsonObj.put("ethnicName", data.getEthnicname());
                    idJsonObj.put("userSex", data.getUsersex());
                    idJsonObj.put("frontBase64", base64Str);
                    idJsonObj.put("frontFilePath", data.getFilepath());
                    idJsonObj.put("frontSecret", data.getSecret());
                    onUploadSuccess();
                } else {
                    tips(error_msg);
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("5".equals(image_type)) {
            try {
                JSONObject obj = new JSONObject(result);
                String error_code = obj.getString("error_no");
                String error_msg = obj.getString("error_info");
                if ("0".equals(error_code)) {
                    String r = obj.getJSONArray("results").getJSONObject(0).toString();
                    IdentityCard data = gson.fromJson(r, IdentityCard.class);//转换
                    idJsonObj.put("errorNo", "0");
                    idJsonObj.put("policeOrg", data.getPoliceorg());
                    idJsonObj.put("idbeginDate", data.getIdbegindate());
                    idJsonObj.put("idendDate", data.getIdenddate());
                    idJsonObj.put("backBase64", base64Str);
                    idJsonObj.put("backFilePath", data.getFilepath());
                    idJsonObj.put("backSecret", data.getSecret());
                    onUploadSuccess();
                } else {
                    tips(error_msg);
                    startScanner();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传成功或本地ocr成功
     */
    private void onUploadSuccess() {
        // 设置 锁 文字
        if (1 == uploadType) {
            // The lock text changes only for app uploads; with uploadType 2 the overlay keeps its
            // earlier text.
            setLockTips("身份证识别成功");
        }
        // nextImageType moves image_type on before startScanner runs, so the releaseData call in
        // startScanner clears only the next side's keys and keeps the side just finished.
        if (nextImageType()) {
            // After 666 ms on the shared handler the progress overlay is removed and the scanner
            // reopens for the new side.
            JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    startScanner();
                }
            }, 666);
        } else {
            // No sides remain, so the results are handed on and the activity finishes.
            postMessageToH5();
        }
    }

    /**
     * 传递数据给h5
     */
    private void postMessageToH5() {
        // When setCallbackResult returns false, idJsonObj is sent as an AppMessage to the module
        // named by transformer instead.
        if (!setCallbackResult(idJsonObj)) {
            AppMessage appMessage = new AppMessage(transformer.getModuleName(), 60050, idJsonObj);
            MessageManager messageManager = MessageManager.getInstance(TKIDScannerMainActivity.this);
            messageManager.sendMessage(appMessage);
        }
        // The overlay is dismissed and the activity finished 1666 ms later on the shared handler,
        // not at once.
        JalvirexInitializer.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                finish();
            }
        }, 1666);
    }

    Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears and hides the tips view; tips() schedules this 2 seconds after each message.
            if (tips != null) {
                tips.setText("");
                tips.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 释放数据
     */
    private void releaseData() {
        // Drops the current side's keys so a retake does not keep stale fields; "4" clears the
        // front keys, any other type the back keys, and errorNo goes in both cases.
        if ("4".equals(image_type)) {
            idJsonObj.remove("errorNo");
            idJsonObj.remove("idNo");
            idJsonObj.remove("custName");
            idJsonObj.remove("native");
            idJsonObj.remove("birthday");
            idJsonObj.remove("ethnicName");
            idJsonObj.remove("userSex");
            idJsonObj.remove("frontBase64");
            idJsonObj.remove("frontFilePath");
            idJsonObj.remove("frontSecret");
        } else {
            idJsonObj.remove("errorNo");
            idJsonObj.remove("policeOrg");
            idJsonObj.remove("idbeginDate");
            idJsonObj.remove("idendDate");
            idJsonObj.remove("backBase64");
            idJsonObj.remove("backFilePath");
            idJsonObj.remove("backSecret");
        }
    }

    /**
     * 启动扫描界面
     */
    private void startScanner() {
        // Opens the scanner for image_type with the storage folder, app key, album and camera
        // options, optional tip texts, colour, frame, local-reading and mode flags; the reply
        // arrives in onActivityResult under REQ_CODE_CAPTURE.
        Intent i = new Intent(TKIDScannerMainActivity.this, TkIDScannerActivity.class);
        //设置 每次拍照识别 保存图片的路径
        i.putExtra("EXTRA_KEY_IMAGE_FOLDER", PATH);
        //每次拍照识别 需要配置此key ,且每次key都一致
        i.putExtra("EXTRA_KEY_APP_KEY", APP_KEY);
        // 是否直接调起相册
        i.putExtra("ABLUM_ACTION", transformer.getAction());
        // 相机权限允许提示语
        if (!TextUtils.isEmpty(transformer.getTopTips())) {
            i.putExtra("topTips", transformer.getTopTips());
        }
        // 相机权限允许提示语
        if (!TextUtils.isEmpty(transformer.getBottomTips())) {
            i.putExtra("bottomTips", transformer.getBottomTips());
        }
        i.putExtra("IS_ALBUM", transformer.getIsAlbum());
        i.putExtra("IS_TAKE", transformer.getIsTake());
        // 正反面标识,识别结果返回
        i.putExtra("ORIENTATION_ID", image_type);

        // 视图颜色设置
        i.putExtra("mainColor", mainColor);
        i.putExtra("checkComplete", isCheckComplete);
        i.putExtra("needLocalOcr", needLocalOcr);
        i.putExtra("scannerMode", isAutoMode);

        startActivityForResult(i, REQ_CODE_CAPTURE);
        // onActivityResult may hide these buttons for an automatic upload; they are shown again
        // here, and the sample image switches to the side being captured.
        confirm.setVisibility(View.VISIBLE);
        reload.setVisibility(View.VISIBLE);
        if ("4".equals(image_type)) {
            samplePic.setImageResource(isCopies ? R.drawable.fxc_kh_base_ic_photograph_sample_face : R.drawable.fxc_kh_base_ic_photograph_sample_face_cp);
        } else {
            samplePic.setImageResource(isCopies ? R.drawable.fxc_kh_base_ic_photograph_sample_pic : R.drawable.fxc_kh_base_ic_photograph_sample_pic_cp);
        }
        // Runs after the launch, so the current side's old keys are gone before the new result is
        // written.
        releaseData();
    }

    /**
     * 提示
     */
    private void tips(String msg) {
        // Literal backslash-n sequences in messages become real line breaks; a null message is
        // shown as it is.
        tipsMsg = msg;
        if (msg != null) {
            tipsMsg = tipsMsg.replace("\\n", "\n");
        }
        // Any pending hide is cancelled first, so each new message stays a full 2 seconds, even if
        // an earlier one was about to vanish.
        if (tips != null) {
            //取消上次的隐藏任务
            JalvirexInitializer.getInstance().getHandler().removeCallbacks(tipsRunnable);
            tips.setText(tipsMsg);
            tips.setVisibility(View.VISIBLE);
            //2秒后前台消息消失
            JalvirexInitializer.getInstance().getHandler().postDelayed(tipsRunnable, 2000);
        }
    }

    // ----------图片上传-----------

    /**
     * 上传
     */
    private void commit() {
        // App uploads (uploadType 1) send the file; any other type uploads nothing here and moves
        // straight to the next side or to delivery.
        if (1 == uploadType) {
            uploadImg();
        } else {
            showProgress();
            onUploadSuccess();
        }
    }

    private void uploadImg() {
        // filePath is set only by displayPhoto, so an empty value means no photo was saved; the
        // activity then ends with no result.
        if (TextUtils.isEmpty(filePath)) {
            tips("图片路径异常,请重试!");
            finishWithCallback(null);
            return;
        } else {
            setLockTips("正在上传身份证照片,请稍后...");
            showProgress();
            HashMap<String, String> map = transformer.createParameterMap();
            //正反面标识
            if ("4".equals(image_type)) {
                map.put("image_type", "idfrontimg");
            } else {
                map.put("image_type", "idbackimg");
            }
            // is_ocr is 0 when the fields were read on the device and 1 when they were not; the
            // response is routed to onOCRLocalResult or onOCRResult on the same flag.
            if (isLocalOcr) {
                map.put("is_ocr", "0");
            } else {
                map.put("is_ocr", "1");
            }
            Log.e("asos", image_type);
            map.put("filePath", filePath);
            map.put("fileUploadKey",transformer.getFileUploadKey());

            map.put("fileName", filePath);
            UploadOcrFileRequest request = new UploadOcrFileRequest(map, new ResponseListener<JSONObject>() {
                @Override
                public void onErrorResponse(Exception error) {
                    // On a network error the activity ends only when local reading was used and no
                    // confirmation view is needed; otherwise it stays open so the buttons can
                    // retry.
                    dismissProgress();
                    tips("网络异常了，请重试！");
                    if (isLocalOcr && !isNeedOcrAffirmView) {
                        finishWithCallback(null);//不需要识别结果确定
                    }
                }
                @Override
                public void onResponse(final JSONObject response) {
                    //ocr 结果回调
                    String errorCode = response.optString("error_no", "-1");
                    String errorDesc = response.optString("error_info", "上传照片失败");
                    if (errorCode.equals("0")) {
                        if (isLocalOcr) {
                            onOCRLocalResult(response.toString());
                        } else {
                            onOCRResult(response.toString());
                        }
                    } else {
                        dismissProgress();
                        tips(errorDesc);
                        if (isLocalOcr && !isNeedOcrAffirmView) {
                            finishWithCallback(null);//不需要识别结果确定
                        }
                    }
                }
            });
            startTask(request);
        }
    }

    /**
     * 按给定角度旋转图片，内存不足时返回null
     */
    Bitmap adjustPhotoRotation(Bitmap orc, int degrees) {
        // Rotates about the centre; createBitmap with the matrix sizes the output to the rotated
        // bounds, so at 90 degrees a 1000x600 image becomes 600x1000.
        Matrix matrix = new Matrix();
        float px = orc.getWidth() / 2.0f;
        float py = orc.getHeight() / 2.0f;
        matrix.setRotate(degrees, px, py);
        try {
            // An out-of-memory error is swallowed and reported as null; a null passed to
            // setImageBitmap clears the view.
            return Bitmap.createBitmap(orc, 0, 0, orc.getWidth(), orc.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fxc_kh_id_scanner_main;
    }

    @Override
    protected void initData() {
        super.initData();
        try {
            // Images go to an opensdk folder on external storage; if the path cannot be found the
            // user is told to allow storage access and the activity ends.
            PATH = DirectoryLoader.getExtSDCardPath() + "/opensdk";
        } catch (IOException e1) {
            Toast.makeText(this, "启动拍照失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            finishWithCallback(null);
        }
        try {
            if (transformer != null) {
                mainColor = transformer.getMainColor();
                // An empty colour falls back to #2F85FF; initViews parses this value, so it must
                // be a valid colour string by then.
                if (TextUtils.isEmpty(mainColor)) {
                    mainColor = "#2F85FF";
                }
                // 图片的上传类型；1 app上传；2 h5上传
                uploadType = transformer.getIsAppUpload();
                String img_type = transformer.getImgType();
                Log.d("asos", "img_type == " + img_type);
                // Any exception in this block, such as a null type list, only shows a parameter
                // tip; this catch does not finish the activity.
                dispatchImageType(img_type);
            } else {
                tips("参数异常!");
            }
        } catch (Exception e) {
            tips("参数异常!");
        }
    }

    @Override
    protected void initViews() {
        setLockTips("正在上传身份证照片,请稍后...");
        // Tints both buttons and the reload text with mainColor, so findViews and initData must
        // already have run; the sample block is shown only when isNeedSample is "1".
        Drawable confirmDrawable = PictureUtils.setDrawableColor(confirm.getBackground(), mainColor);
        confirm.setBackgroundDrawable(confirmDrawable);
        Drawable borderDrawable = PictureUtils.setDrawableColor(reload.getBackground(), mainColor);
        reload.setBackgroundDrawable(borderDrawable);
        reload.setTextColor(Color.parseColor(mainColor));
        sampleLayout.setVisibility("1".equals(transformer.getIsNeedSample()) ? View.VISIBLE : View
                .GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any reply that is not RESULT_OK for REQ_CODE_CAPTURE, such as a cancelled scan, ends the
        // activity with no result.
        if (resultCode == RESULT_OK && requestCode == REQ_CODE_CAPTURE) {   //自定义视图 返回码
            int type = data.getIntExtra("EXTRA_KEY_RESULT_TYPE", 0);
            isAutoMode = data.getBooleanExtra("scannerMode", true);
            //回传结果的类型 自定义视图一般为0
            if (type == 0) { //自定义视图
                ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");//识别 返回结果
                // A non-null ResultData means the card was read on the device, so its fields go
                // straight into idJsonObj and isLocalOcr is true for the upload.
                if (result != null) {
                    isLocalOcr = true;
                    String path = result.getTrimImagePath();//裁切的图片路径
                    Log.e("asos", "src_image_path == " + path);
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = PictureUtils.loadBitmapWithFile(path);
                        try {
                            // Failures while showing the photo are only printed, and base64Str
                            // keeps the value from the previous capture.
                            base64Str = displayPhoto(bitmap, false);
                        } catch (OutOfMemoryError e) {
                            System.out.println("data=" + e.getMessage());
                        } catch (Exception e) {
                            System.out.println("data=" + e.getMessage());
                        }
                    }
                    if (result.isFront()) {//判断是正面还是反面
                        try {
                            idJsonObj.put("errorNo", "0");
                            idJsonObj.put("img_type", "4");
                            idJsonObj.put("idNo", result.getId());
                            idJsonObj.put("custName", result.getName());
                            idJsonObj.put("native", result.getAddress());
                            idJsonObj.put("birthday", result.getBirthday());
                            idJsonObj.put("ethnicName", result.getNational());
                            idJsonObj.put("userSex", result.getSex());
                            idJsonObj.put("frontBase64", base64Str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On the back side the confirm button is relabelled to upload.
                        confirm.setText("上传照片");
                        String validity = result.getValidity();  //(String 有效期限(如:2010.05.23-2020.05.23，有的身份证是长期有效的，有效期时间为'20071120-长期'形式)
                        // A validity of 2010.05.23-2020.05.23 splits into 2010-05-23 and
                        // 2020-05-23. A value with no hyphen makes v[1] throw; the catch below
                        // absorbs it after the keys put before idendDate are already stored.
                        String[] v = validity.split("-");
                        Log.i("asos", validity);
                        try {
                            idJsonObj.put("errorNo", "0");
                            idJsonObj.put("img_type", "5");
                            idJsonObj.put("policeOrg", result.getIssueauthority());
                            idJsonObj.put("backBase64", base64Str);
                            idJsonObj.put("idbeginDate", v[0].replaceAll("\\.", "-"));
                            idJsonObj.put("idendDate", v[1].replaceAll("\\.", "-"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With no confirmation view the buttons are hidden and the upload starts at
                    // once; otherwise the user confirms or retakes.
                    if (!isNeedOcrAffirmView) {
                        confirm.setVisibility(View.GONE);
                        reload.setVisibility(View.GONE);
                        uploadImg();
                    }
                } else {
                    // 获取图片
                    isLocalOcr = false;
                    // With no local result the captured bytes come from ImageState, scaled with
                    // 500 by 500 as the limits. Only the base64 is stored and isLocalOcr is false,
                    // so the upload waits for confirm and the server must read the card.
                    Bitmap bitmap = PictureUtils.getSmallBitmap(
                            ImageState.getImageState().getImageBytes(), 500, 500);
                    base64Str = displayPhoto(bitmap, false);
                    try {
                        if ("4".equals(image_type)) {
                            idJsonObj.put("frontBase64", base64Str);
                        } else {
                            idJsonObj.put("backBase64", base64Str);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (1 == type) {
                //---相册返回
                if (data.getData() == null) {
                    // A missing URI or a failed load shows a tip and reopens the scanner for the
                    // same side; otherwise the album image is loaded with 800 and 480 as size
                    // limits.
                    tips("获取图片失败, 请重试");
                    startScanner();
                    return;
                }
                Bitmap bitmap_src = BitmapUtils.loadBitmapWithUri(TKIDScannerMainActivity
                        .this, data.
                        getData(), 800, 480);
                if (bitmap_src == null) {
                    tips("获取图片失败, 请重试");
                    startScanner();
                    return;
                }
                // Album photos always go to the server for reading and, as on the camera path with
                // no local result, wait for confirm.
                isLocalOcr = false;
                base64Str = displayPhoto(bitmap_src, false);
                try {
                    if ("4".equals(image_type)) {
                        idJsonObj.put("frontBase64", base64Str);
                    } else {
                        idJsonObj.put("backBase64", base64Str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            finishWithCallback(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only on a fresh start: flags are read from transformer, the first side is
        // chosen and the scanner is opened. This class writes none of its flow state to the
        // bundle, so a recreated instance has no side or results to continue with and finishes
        // instead.
        if (savedInstanceState == null) {
            isNeedOcrAffirmView = transformer.getIsNeedOcrAffirmView();
            isCheckComplete = "1".equals(transformer.getIsCheckComplete());//是否需要边框
            needLocalOcr = "1".equals(transformer.getNeedLocalOcr());//是否本地识别
            isCopies = "1".equals(transformer.getIsCopies());
            if (nextImageType()) {
                startScanner();//正面
            }
        } else {
            // 从保存状态恢复时直接结束
            finish();
        }
    }

    @Override
    protected void findViews() {
        confirm = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_upload);
        reload = (TextView) findViewById(R.id.fxc_kh_takephoto_btn_reload);
        image = (ImageView) findViewById(R.id.fxc_kh_iv_takePhoto_idCard);
        samplePic = (ImageView) findViewById(R.id.fxc_kh_iv_sample_pic);
        sampleLayout = findViewById(R.id.sample_layout);
        tips = (TextView) findViewById(R.id.fxc_kh_toast_tips);
    }

    @Override
    protected void setListeners() {
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reopens the scanner for the current side without advancing image_type.
                startScanner();//启动拍照引擎
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // commit is posted to mHandler instead of being called inline, so it runs as a
                // later message on the main thread after the click returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        commit();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void showProgress() {
        // Returns early while the base class reports a lock; otherwise the overlay work runs on
        // the UI thread.
        if (isLocked()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading overlay is inflated and added only once, using tipsString as its
                // text when that is set; later calls only restart the Titanic animation and show
                // the overlay again.
                if (mProgress == null || lockTips == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    mProgress = (FrameLayout) inflater.inflate(R.layout.fxc_kh_id_scanner_loading, null);
                    FrameLayout.LayoutParams paramsFl = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lockTips = (TitanicTextView) mProgress.findViewById(R.id.fxc_kh_lock_tips);
                    if (!TextUtils.isEmpty(tipsString)) {
                        lockTips.setText(tipsString);
                    }
                    addContentView(mProgress, paramsFl);
                    titanic = new Titanic();
                    titanic.start(lockTips);
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    titanic.start(lockTips);
                    mProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void dismissProgress() {
        // Does nothing before the overlay exists; otherwise it cancels the animation and hides the
        // overlay on the UI thread, so network callbacks can call it.
        if (mProgress != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titanic != null) {
                        titanic.cancel();
                    }
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }
}
