/*
 * Validates an H5 request, asks for storage (and, unless the action is "phone", camera)
 * permission, then either opens the head-shot screen for imgType "3", opens the gallery picker for
 * action "phone", or opens the ID photo screen otherwise. handlerMessageSync answers code 1 at
 * once, and every real result reaches H5 later through returnMessageResultAsync or
 * startActivityForCallback under code 60050. On the gallery path, selectPhoto either returns the
 * picked image as base64 or saves a compressed copy and uploads it with OCR enabled. onOCRResult
 * then maps the server reply into the JSON H5 receives. uploadDialog is shared between
 * showProgress and dismissProgress for the length of one upload.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.android.common.Constant;
import com.jalvirex.account.v4.mobile.account.activitys.HeadShotActivity;
import com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity;
import com.jalvirex.account.v4.mobile.account.data.IdentityCard;
import com.jalvirex.account.v4.mobile.account.requests.UploadFileRequest;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.DirectoryLoader;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.mobile.account.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片扫描识别
 * 通过H5跳转该消息,进入身份证扫描界面。扫描照片后返回结果
 * 参数：moduleName  模块名称  必输
 *       imgType  3：头像拍摄 4：身份证正面 5：身份证反面
 *       fileUploadKey  文件要上传的标识
 *       requestParam  请求参数
 *       url  文件上传地址
 *       compressSize  压缩大小(整数)
 *       isAppUplod	0：不是 app 上传  1：app 上传
 */
public class Message60013 extends BaseMessageHandler {

    /**
     * Loading dialog for the upload in progress; dismissProgress sets it to null, so a non-null
     * value means one was created and not yet cleared.
     */
    private AlertDialog uploadDialog;

    public Message60013() {

    }

    /**
     * Creates a new non-cancellable loading dialog each call and overwrites uploadDialog, so calls
     * must pair with dismissProgress or the earlier dialog can no longer be reached.
     */
    private void showProgress(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FXC_LoadingDialog);
        uploadDialog = builder.create();
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.show();
        // Applied after show() so the custom layout replaces the content the dialog installs when
        // it is first created.
        uploadDialog.setContentView(R.layout.tk_kh_upload_dialog);
    }

    /**
     * Resolves both paths canonically so ".." and links are collapsed before comparing, e.g. dir
     * "/sdcard/a" with name "../b.jpg" gives "/sdcard/b.jpg", which lacks the prefix "/sdcard/a/"
     * and yields false. The separator suffix keeps a sibling such as "/sdcard/ab" from matching;
     * an IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Can be called repeatedly or with no dialog shown; clearing the field lets the next
     * showProgress start fresh.
     */
    private void dismissProgress() {
        if(uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            uploadDialog = null;
        }
    }

    /**
     * 图片上传ocr识别识别回调
     * @param context
     * @param frontbase64
     * @param result
     * @param intentTransformer
     */
    private void onOCRResult(Context context, String frontbase64, String result, final IntentTransformer intentTransformer){
        // Gson maps the raw reply onto IdentityCard; any error_no other than the string "0",
        // including a missing one, takes the failure branch.
        IdentityCard card = (new Gson()).fromJson(result,IdentityCard.class);
        String error_no = card.getError_no();
        JSONObject returnJsonobject = new JSONObject();
        if(!"0".equals(error_no)){
            String error_info = card.getError_info();
            try {
                // The failure JSON uses the keys error_no/error_info, while the success branches
                // below use errorNo, so H5 must read both spellings.
                returnJsonobject.put("error_no", error_no);
                returnJsonobject.put("error_info", error_info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Common.tips(context, error_info);

            returnMessageResultAsync(returnJsonobject, Constant.FUNCTION_60050);
        } else {
            // Only imgType "4" and "5" produce a success result; any other type sends nothing back
            // to H5.
            if("4".equals(intentTransformer.getImgType())){ //正面
                // The first entry of results carries the recognised fields; the cast assumes Gson
                // filled the list with IdentityCard objects.
                IdentityCard identityCard = (IdentityCard)card.getResults().get(0);
                try {
                    returnJsonobject.put("errorNo", "0");
                    returnJsonobject.put("idNo", identityCard.getIdno());
                    returnJsonobject.put("custName", identityCard.getCustname());
                    returnJsonobject.put("native", identityCard.getNativeAdress());
                    returnJsonobject.put("birthday", identityCard.getBirthday());
                    returnJsonobject.put("ethnicName", identityCard.getEthnicname());
                    // frontbase64 is the data URL of the locally saved file, so H5 gets the image
                    // alongside the server-side path and secret.
                    returnJsonobject.put("frontBase64",frontbase64);
                    returnJsonobject.put("frontFilePath", identityCard.getFilepath());
                    returnJsonobject.put("frontSecret", identityCard.getSecret());
                    returnJsonobject.put("userSex", identityCard.getSex());
                }catch(Exception e){
                    e.printStackTrace();
                }
                returnMessageResultAsync(returnJsonobject, Constant.FUNCTION_60050);
            } else if ("5".equals(intentTransformer.getImgType())) { // 反面
                IdentityCard identityCard = (IdentityCard)card.getResults().get(0);
                try {
                    returnJsonobject.put("errorNo", "0");
                    returnJsonobject.put("policeOrg", identityCard.getPoliceorg());
                    returnJsonobject.put("idbeginDate", identityCard.getIdbegindate());
                    returnJsonobject.put("idendDate", identityCard.getIdenddate());
                    // The same frontbase64 parameter holds the back image here; the name does not
                    // limit it to the front side.
                    returnJsonobject.put("backBase64",frontbase64);
                    returnJsonobject.put("backFilePath", identityCard.getFilepath());
                    returnJsonobject.put("backSecret", identityCard.getSecret());
                }catch(Exception e){
                    e.printStackTrace();
                }
                returnMessageResultAsync(returnJsonobject, Constant.FUNCTION_60050);

            }
        }
    }

    /**
     * 选择手机相册并进行图片压缩上传
     */
    private void selectPhoto(final Context context, final IntentTransformer intentTransformer){
        Intent photoIntent;
        try {
            // Prefers a pick from the external images collection, with a GET_CONTENT intent as the
            // alternative built in the catch.
            photoIntent = new Intent(Intent.ACTION_PICK, null);
            photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } catch (ActivityNotFoundException e) {
            photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoIntent.setType("image/*");
        }

        // Request code 2 is matched again in the callback, and anything other than RESULT_OK with
        // that code is ignored.
        ActivityHelper.startActivityForResult(context, photoIntent, 2, new ActivityHelper.ActivityCallback() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK && requestCode == 2){
                    Uri uri = data.getData();
                    // Decoding is bounded by 800 by 800 before compressing; a null bitmap ends the
                    // flow silently.
                    Bitmap bitmap = BitmapUtils.loadBitmapWithUri(context, uri, 800, 800);
                    if (bitmap != null) {
                        // isAppUpload 0 means H5 does the upload itself, so the compressed image
                        // is returned inline as a data URL and no network call is made.
                        if(intentTransformer.getIsAppUpload() == 0){
                            String returnImgStr = "data:image/jpg;base64," + BitmapUtils.compressBitmapSizeWithBase64(bitmap, intentTransformer.getCompressSize());
                            JSONObject object=new JSONObject();
                            try {
                                // Only "4" and "5" add fields; another imgType still returns an
                                // empty object with no error_no.
                                if("4".equals(intentTransformer.getImgType())){
                                    object.put("error_no","0");
                                    object.put("frontBase64",returnImgStr);
                                }else if("5".equals(intentTransformer.getImgType())){
                                    object.put("error_no","0");
                                    object.put("backBase64",returnImgStr);
                                }

                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            returnMessageResultAsync(object, Constant.FUNCTION_60050);
                        }else {
                            // Copies WebView cookies for the upload URL before the request so the
                            // upload shares the H5 session.
                            WebViewCompat.syncCookie(context, intentTransformer.getUrl());

                            try {
                                String path = DirectoryLoader.getExtSDCardPath(context)
                                        + ConfigManager.getInstance().getSystemConfigValue("VIDEO_SAVE_PATH");
                                // The name is derived from user and image type, e.g. userId "u1"
                                // with imgType "4" gives "u1_4.jpg", so a repeat capture of the
                                // same side reuses that name.
                                String fileName = intentTransformer.getUserId() + "_" + intentTransformer.getImgType()+".jpg";

                                // The user id comes from the H5 message, so the name is checked to
                                // resolve inside the configured directory before anything is
                                // written.
                                if (!isInsideDirectory(path, fileName)) {
                                    Common.tips(context, "图片路径异常,请重试!");
                                    return;
                                }

                                String filePath = PictureUtils.qualityCompressAndSaveBitmap(bitmap, intentTransformer.getCompressSize(), path, fileName);

                                // An empty path means the compressed image could not be saved, and
                                // the user is told to retry.
                                if(TextUtils.isEmpty(filePath)){
                                    Common.tips(context, "图片路径异常,请重试!");
                                }else {
                                    final String jsResultImgStr = "data:image/jpg;base64," + BitmapUtils.fileToBase64(filePath);

                                    // Starts from the parameters built from the message and adds
                                    // the upload fields; any imgType other than "4" is labelled as
                                    // the back image.
                                    HashMap<String, String> params = intentTransformer.createParameterMap();
                                    if("4".equals(intentTransformer.getImgType())){
                                        params.put("image_type", "idfrontimg");
                                    }else {
                                        params.put("image_type", "idbackimg");
                                    }

                                    // Asks the server to run OCR on the upload, which is what
                                    // makes the reply parseable by onOCRResult.
                                    params.put("is_ocr", "1");
                                    params.put("fileUploadUrl", intentTransformer.getUrl());
                                    params.put("filePath", filePath);
                                    params.put("fileUploadKey", intentTransformer.getFileUploadKey());
                                    params.put("fileName", fileName);
                                    // The dialog is shown before the request starts and dismissed
                                    // in both callbacks, so neither path leaves it on screen.
                                    showProgress(context);
                                    JalvirexInitializer.getInstance().getScheduler().start(new UploadFileRequest(params, new ResponseListener<JSONObject>() {

                                        @Override
                                        public void onErrorResponse(Exception e) {
                                            e.printStackTrace();
                                            dismissProgress();
                                            Common.tips(context, "网络异常了，请重试！");
                                        }

                                        @Override
                                        public void onResponse(JSONObject jsonObject) {

                                            dismissProgress();
                                            // The JSON reply is turned back into a string because
                                            // onOCRResult parses it with Gson.
                                            onOCRResult(context, jsResultImgStr, jsonObject.toString(), intentTransformer);
                                        }
                                    }));
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                Common.tips(context, "图片路径异常,请重试!");
                            }

                        }

                    }

                }
            }
        });
    }

    /**
     * Checks run in order (requestParam and url only when isAppUpload is 1, then imgType, then
     * moduleName), and each failure returns -60013 with its message. The message's target module
     * overrides moduleName before its check, so a target module alone satisfies it.
     */
    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject paramJsonObject = appMessage.getContent();

        final IntentTransformer intentTransformer = (new Gson()).fromJson(paramJsonObject.toString(),
                IntentTransformer.class);

        if (!TextUtils.isEmpty(appMessage.getTargetModule())) {
            intentTransformer.setModuleName(appMessage.getTargetModule());
        }

        if(intentTransformer.getIsAppUpload() == 1 && TextUtils.isEmpty(intentTransformer.getRequestParam())){
            Common.tips(context, "requestParam不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "requestParam不能为空", null);
        }

        if (TextUtils.isEmpty(intentTransformer.getImgType())) {
            Common.tips(context, "imgType不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "imgType不能为空", null);
        }

        if(intentTransformer.getIsAppUpload() == 1 && TextUtils.isEmpty(intentTransformer.getUrl())){
            Common.tips(context, "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "url不能为空", null);
        }

        if (TextUtils.isEmpty(intentTransformer.getModuleName())) {
            Common.tips(context, "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-60013, "moduleName不能为空", null);
        }

        // Passes the incoming message to NetWorkRequestCompat.initFromH5Message before any screen
        // is opened or upload started.
        NetWorkRequestCompat.initFromH5Message(appMessage);


        String[] permissions = null;
        // The gallery path needs no camera, so "phone" asks only for storage.
        if("phone".equals(intentTransformer.getAction())){
            permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        }else {
            permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
        }
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60013")) {

            @Override
            public void onGrant() {
                // The screen launch is posted through the framework handler rather than run inside
                // the permission callback.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        Intent intent = new Intent();

                        // imgType "3" wins over action, so a head shot never goes to the gallery
                        // even when action is "phone".
                        if(intentTransformer.getImgType().equals("3")){//头像拍摄
                            intent.setClass(context, HeadShotActivity.class);
                            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, intentTransformer);
                            startActivityForCallback(context, intent, 60050);
                        }else if("phone".equals(intentTransformer.getAction())){ //手机相册上传
                            selectPhoto(context, intentTransformer);
                        } else {
                            intent.setClass(context, NewIdentityPhotoActivity.class);
                            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, intentTransformer);
                            startActivityForCallback(context, intent, 60050);
                        }

                    }
                });
            }
        });

        // Success only means the flow was started; H5 receives the outcome later under code 60050.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

}
