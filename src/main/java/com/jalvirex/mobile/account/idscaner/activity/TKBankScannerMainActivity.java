/*
 * Starts a bank-card scanner for a result and turns what comes back into a JSON object for the web
 * page that asked for it. onCreate reads the module name and callback id, builds an image folder
 * under external storage and launches TkBankScannerActivity with request code 100.
 * onActivityResult then handles three result types: a recognised card (type 0), an image picked by
 * URI (type 1) or raw captured bytes (type 2). A result goes through setCallbackResult when a
 * callback id was given; otherwise it is posted on the framework handler as an AppMessage.
 */
package com.jalvirex.mobile.account.idscaner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.pelrofen.ccrengine.CCREngine;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.mobile.account.idscaner.ImageState;
import com.jalvirex.mobile.account.idscaner.TkBankScannerActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TKBankScannerMainActivity extends Activity{

    /**
     * Folder under the external storage root, set in onCreate; the scanner writes its images here,
     * and picked or captured images are saved here as bankImg.jpg.
     */
    private String path;
    private String bankImgPath;
    /**
     * Callback id taken from the launching intent; while it is null, results cannot go through
     * TkCallbackManager and fall back to an AppMessage.
     */
    private String mCallbackId;
    /**
     * Module that the fallback AppMessage is addressed to; onCreate replaces it with the intent's
     * "moduleName" extra when that extra is present.
     */
    private String moduleName = BaseConstant.OPEN_MODEL_NAME;

    /**
     * Cuts the central frame out of a photo that still shows the preview overlay: 14.5% is trimmed
     * on the left, about 12.7% on the right, 12.3% at the top and about 11.3% at the bottom. For a
     * 500 x 400 bitmap this gives x=72, y=49, width=364, height=305. Start plus size stays inside
     * the bitmap because the fractions sum to less than one and casting truncates.
     */
    private Bitmap cropTakeImg(Bitmap bitmap) {
        //图片实际宽度
        int bitmapWidth = bitmap.getWidth();
        //图片实际高度
        int bitmapHeight = bitmap.getHeight();

        //截取图片宽度比例
        int widthRatio = 0;
        //截取图片实际宽度的起始位置
        int widthStart = 0;
        //截取图片高度比例
        int heightRatio = 0;
        //截取图片实际高度的起始位置
        int heightStart = 0;
        //拍摄的照片包含预览样式
        widthRatio = (int) (bitmapWidth * 0.728);
        widthStart = (int)(bitmapWidth * 0.145);
        heightRatio = (int) (bitmapHeight * 0.764);
        heightStart = (int)(bitmapHeight * 0.123);
        return Bitmap.createBitmap(bitmap, widthStart, heightStart, widthRatio, heightRatio);
    }

    /**
     * Reads the saved file back into a Bitmap and encodes it, adding a JPEG data-URI prefix so the
     * web side can use the string directly as an image source.
     */
    private String getBase64(String path) {
        Bitmap bitmap = PictureUtils.loadBitmapWithFile(path);
        String base64Image = com.jalvirex.fxc.open.base.tools.BitmapUtils.bitmapToBase64(bitmap);
        return "data:image/jpg;base64," + base64Image;
    }

    /**
     * Posts the delivery to the framework's handler, so it runs later on that handler's thread. It
     * tries the registered callback first and sends AppMessage 60052 to moduleName only when there
     * is no callback id.
     */
    private void returnResultToH5(final JSONObject bankJsonObj) {

        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                //回调函数
                boolean isSetResult = setCallbackResult(bankJsonObj);
                if (!isSetResult) {
                    AppMessage message = new AppMessage(moduleName, 60052, bankJsonObj);
                    MessageManager.getInstance(TKBankScannerMainActivity.this).sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//判断结果码是否是成功的结果码。
            //判断操作方式是新扫描还是从相册中选取
            int type = data.getIntExtra("result_type", -1);
            if (type == 0 ) {
                //扫描完成以后获取ResultData
                CCREngine.ResultData resultData = (CCREngine.ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
                //资源路径
                final String takedPath = resultData.getBankShotsPath();
                try{
                    //银行卡识别结果存储
                    String cardnum = resultData.getCardNumber();
                    final JSONObject obj = new JSONObject();
                    // Spaces are stripped from the card number, so "1234 5678" becomes "12345678".
                    obj.put("cardNumber", cardnum.replace(" ", ""));
                    obj.put("bankID", resultData.getCardInsId());
                    obj.put("bankName", resultData.getCardInsName());
                    obj.put("cardType", resultData.getBankCardType());
                    obj.put("validDate", resultData.getCardValidThru());

                    // The shot image is optional; when the scanner gives no path, the JSON carries
                    // only the text fields.
                    if (takedPath != null) {
                        String base64Pic = BitmapUtils.fileToBase64(takedPath);
                        obj.put("bankImage", "data:image/jpg;base64," + base64Pic);
                    }

                    Toast.makeText(TKBankScannerMainActivity.this, "银行卡识别成功", Toast.LENGTH_SHORT).show();

                    //将识别结果设置给WebView
                    returnResultToH5(obj);
                } catch (Exception e) {
                    // A failure while building the JSON or encoding the image is only printed, and
                    // then no result reaches the caller; finish() still runs afterwards.
                    e.printStackTrace();
                }
                finish();
            } else if (type == 1) {
                // A missing URI or an image that can't be decoded answers the callback with null
                // before closing, so the caller is not left waiting.
                if (data.getData() == null) {
                    Toast.makeText(TKBankScannerMainActivity.this, "获取图片失败, 请重试", Toast.LENGTH_SHORT).show();
                    setCallbackResult(null);
                    finish();
                    return;
                }
                Bitmap bitmap = BitmapUtils.loadBitmapWithUri(TKBankScannerMainActivity.this, data.getData(), 500, 500);

                if (bitmap == null) {
                    Toast.makeText(TKBankScannerMainActivity.this, "获取图片失败, 请重试", Toast.LENGTH_SHORT).show();
                    setCallbackResult(null);
                    finish();
                    return;
                }

                // The saved file, not the in-memory bitmap, is what getBase64 reads back and
                // returns.
                bankImgPath = PictureUtils.saveBitmap(TKBankScannerMainActivity.this, bitmap, path, "bankImg.jpg");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bankOriginalImage", getBase64(bankImgPath));
                    boolean isSetResult = setCallbackResult(obj);
                    // With no callback id, returnResultToH5 calls setCallbackResult again; it
                    // returns false again, so the AppMessage is what gets sent.
                    if (!isSetResult) {
                        returnResultToH5(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finish();
            } else if (type == 2){
                // Raw bytes from the ImageState holder are shrunk with 500 x 500 as the target
                // size, then cropped to remove the preview frame before saving.
                byte[] resultData = ImageState.getImageState().getImageBytes();
                Bitmap bmp = PictureUtils.getSmallBitmap(resultData, 500, 500);
                Bitmap bitmap = cropTakeImg(bmp);
                bankImgPath = PictureUtils.saveBitmap(TKBankScannerMainActivity.this, bitmap, path, "bankImg.jpg");
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("bankOriginalImage", getBase64(bankImgPath));
                    boolean isSetResult = setCallbackResult(obj);
                    if (!isSetResult) {
                        returnResultToH5(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        } else {//如果返回结果是其他结果码。则直接关闭。。。（诸如按了返回键等）
            //回调函数
            setCallbackResult(null);
            //退出
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moduleName = getIntent() != null && getIntent().hasExtra("moduleName") ? getIntent().getStringExtra("moduleName") : BaseConstant.OPEN_MODEL_NAME;
        mCallbackId = getIntent().getStringExtra("callbackId");

        try {
            // If the storage lookup throws, the error is only printed and path stays null.
            String externalStoragePath = DirectoryLoader.getExtSDCardPath();
            path = externalStoragePath + "/opensdk";
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The scanner is launched only on a fresh start; after the activity is recreated, the
        // result of the first launch still arrives in onActivityResult, so launching again would
        // open a second scanner.
        if (savedInstanceState == null) {
            String appKey = ConfigManager.getInstance().getSystemConfigValue("ocrAppKey");
            // 启动银行卡扫描页面
            Intent intent = new Intent(TKBankScannerMainActivity.this, TkBankScannerActivity.class);
            // Passes on every extra of the incoming intent, including callbackId and moduleName,
            // then adds the folder, vertical orientation and the OCR app key from system config.
            intent.putExtras(getIntent());
            intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", path);
            intent.putExtra("EXTRA_KEY_ORIENTATION", "ORIENTATION_VERTICAL");
            intent.putExtra("EXTRA_KEY_APP_KEY", appKey);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Returns true after handing the value to TkCallbackManager under mCallbackId; null is passed
     * as the answer on cancel or failure. Returns false and does nothing when no id was given.
     */
    public boolean setCallbackResult(Object value){
        boolean isSetResult = false;
        if(null != mCallbackId){
            TkCallbackManager callbackManager = TkCallbackManager.getInstance();
            callbackManager.excute(mCallbackId, value);
            isSetResult = true;
        }
        return isSetResult;
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
