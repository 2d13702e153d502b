/*
 * Lets a web page pick or shoot images and then either returns them as Base64 or uploads them
 * first. handlerMessage reads the options from the incoming message into fields and answers at
 * once. It then either opens the image selector directly or shows a camera, album and cancel menu
 * first. The selector result reaches uploadImages, which sends the files as a multipart request
 * when a server address is given, with the cached paramExt as form values. Results come back on
 * the main thread through handleUploadResult. sendMessage50274 (single image) or sendMessage50278
 * (multiple images) then delivers them, either to the JS callback or as a callMessage script run
 * in the web view.
 */
package com.android.thinkive.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.viewlibrary.dialog.VlbBottomMenu;
import com.android.thinkive.viewlibrary.dialog.VlbMenuBean;
import com.android.thinkive.viewlibrary.imageselector.IRequestCallback;
import com.android.thinkive.framework.util.BitmapUtil;
import com.android.thinkive.viewlibrary.imageselector.utils.TKHelper;
import com.android.thinkive.viewlibrary.imageselector.utils.TkPermissionUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message50273 implements IMessageHandler {
    /**
     * Static, so it outlives each handler instance: maps a server address to the paramExt fields
     * given for it. uploadImages looks entries up by the address the selector returns, and a key
     * may map to null when paramExt was not a JSON object.
     */
    private static final Map<String, Map<String, String>> paramExtCache = new HashMap<>();
    /**
     * The status bar and title values below are passed as extras to the selector activity;
     * handlerMessage resets them to these same defaults whenever the message leaves them empty.
     */
    private String statusColor = "#ffffffff";
    private String statusStyle = "0";
    private String titleColor = "#ff333333";
    private String mMode = "0";//选择图片的模式：0 弹出菜单选择，1、2 直接打开选择页
    private String crop;//裁剪标识  0：不裁剪  1：裁剪
    /**
     * Raw compress ratio string from the message; toMultiImageSelect turns it into the integer
     * quality held in compress1.
     */
    private String compress;
    /**
     * Quality used for single-image Base64 output; it keeps the value from the last successful
     * parse in toMultiImageSelect.
     */
    private int compress1 = 1;
    private String height;//裁剪图片高度（单位像素）
    private String width;//裁剪图片宽度（单位像素）
    private String mServerAddr;//上传的地址
    private String mParamExt;
    private String mFileName;//图片名称，为空时采用image50273
    /**
     * The web view and callback come from the latest message and are reused by the asynchronous
     * result senders later on.
     */
    private MyWebView mWebView;
    private ICallBack mICallback;
    /**
     * Selected file paths, shared between uploadImages and the response listener that reports them
     * once the upload finishes.
     */
    private ArrayList<String> paths;

    /**
     * Reads the whole file into memory in 1024-byte chunks until read returns -1.
     */
    private byte[] getFileBytes(String filepath) throws Exception {
        InputStream in = null;
        ByteArrayOutputStream stream = null;
        try {
            in = new FileInputStream(filepath);
            stream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                stream.write(buf, 0, len);
            }
            byte[] bytes = stream.toByteArray();
            return bytes;
        } finally {
            if (in != null) {
                in.close();
            }

            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Runs on the main thread via postResult2Main; a null response means the upload failed, and it
     * is reported with error_no -1.
     */
    private void handleUploadResult(JSONObject response, ArrayList<String> path, boolean multi) {
        if (response != null) {
            String picurl = response.optString("picurl");
            try {
                // mParamExt comes from optString, which yields an empty string rather than null,
                // so this branch is taken after handlerMessage has run.
                if (mParamExt != null) {
                    JSONObject data = null;
                    JSONArray array = response.optJSONArray("results");
                    if (array != null) {
                        // Only the first entry of "results" gets the paramExt keys; on a clash the
                        // paramExt value wins. Example: results [{"id":"7"}] with paramExt
                        // {"a":"1"} gives {"id":"7","a":"1"} before picurl is added.
                        data = (JSONObject) array.get(0);
                        JSONObject paramExtJson = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                        if (data != null) {
                            Iterator<String> keys = paramExtJson.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                data.put(key, paramExtJson.optString(key));
                            }
                        } else {
                            data = paramExtJson;
                        }
                    } else {
                        data = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                    }
                    // Put last, so a picurl key in paramExt is overwritten by the server's value,
                    // which is empty when the response has none.
                    data.put("picurl", picurl);
                    if (!multi) {
                        sendMessage50274("0", path.get(0), data);
                    } else {
                        sendMessage50278("0", path);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!multi) {
                    sendMessage50274("-1", path.get(0), null);
                } else {
                    sendMessage50278("-1", path);
                }
            }
        } else {
            if (!multi) {
                sendMessage50274("-1", path.get(0), null);
            } else {
                sendMessage50278("-1", path);
            }
        }
    }


    /**
     * Flattens one level of a JSON object into strings via optString, so nested objects or arrays
     * become their JSON text; a null input gives null.
     */
    private Map<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.optString(key));
            }
            return map;
        }
        return null;
    }

    /**
     * Listener callbacks from the HTTP layer may arrive on another thread; this makes the result
     * handling and the web view calls that follow run on the main looper.
     */
    private void postResult2Main(final JSONObject response, final ArrayList<String> paths, final boolean multi) {
        if (TKHelper.isMainlooper()) {
            handleUploadResult(response, paths, multi);
        } else {
            TKHelper.getManilooper().post(new Runnable() {
                @Override
                public void run() {
                    handleUploadResult(response, paths, multi);
                }
            });
        }
    }

    /**
     * 调用js方法,通知结果
     */
    private void sendMessage2H5(final AppMessage appMessage) {
        // Posted to the shared handler so the web view is touched on the thread that handler
        // belongs to; a message with no web view or content is dropped silently.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(null == appMessage || null == appMessage.getWebView()){
                    return;
                }

                JSONObject jsonObj = appMessage.getContent();

                if(null == jsonObj) {
                    return;
                }

                try {
                    // The page's callMessage function receives the message id as funcNo inside the
                    // content object, for example funcNo 50274 for a single image.
                    jsonObj.put("funcNo",appMessage.getMsgId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // evaluateJavascript exists from KITKAT on; older systems run the script by
                // loading a javascript: URL instead, and that URL is also passed to the analytics
                // helper.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    appMessage.getWebView().evaluateJavascript("javascript:callMessage(" + jsonObj.toString() + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    MyWebView webView = appMessage.getWebView();
                    String url = "javascript:callMessage(" + jsonObj.toString() + ")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            }
        });
    }


    /**
     * 获取本地图片。当选择单张图片时调用
     *
     * @param error_no
     * @param path
     * @param paramExt
     */
    private void sendMessage50274(String error_no, String path, JSONObject paramExt) {
        try {
            // Decodes the full file and encodes it with the compress1 quality; any failure here or
            // while building the JSON is swallowed and nothing is sent.
            Bitmap bmp = BitmapFactory.decodeFile(path);
            String base64 = BitmapUtil.bitmapToBase64(bmp, compress1);
            JSONObject resultJson = new JSONObject();
            resultJson.put("error_no", error_no);
            if ("0".equals(error_no)) {
                resultJson.put("error_info", "调用成功");
            } else {
                resultJson.put("error_info", "调用失败");
            }
            // An empty string stands in for paramExt when there is none, so the page always finds
            // the key.
            resultJson.put("paramExt", paramExt == null ? "" : paramExt);
            resultJson.put("base64Image", base64);

            Log.d("sendMessage50274");
            // A JS callback registered by handlerMessage takes priority; the result is then
            // wrapped as a one-element array in a return message with code 0.
            if (null != mICallback) {
                JSONArray jsArray = new JSONArray();
                jsArray.put(resultJson);
                String message = MessageManager.getInstance().buildMessageReturn(0, null, jsArray);
                mICallback.callback(message);
            } else {
                AppMessage appMessage = new AppMessage(50274, resultJson);
                appMessage.setWebView(mWebView);
                sendMessage2H5(appMessage);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取本地图片。当选择多张图片时调用
     *
     * @param error_no
     * @param paths
     */
    private void sendMessage50278(String error_no, ArrayList<String> paths) {
        JSONArray resultArray = new JSONArray();
        if (paths != null) {
            // Each image is encoded at fixed quality 100, whatever compress was; a null list
            // yields an empty base64Image array.
            for (int i = 0; i < paths.size(); i++) {
                Bitmap bmp = BitmapFactory.decodeFile(paths.get(i));
                String base64 = BitmapUtil.bitmapToBase64(bmp, 100);
                resultArray.put(base64);
            }
        }
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("error_no", error_no);
            resultJson.put("error_info", "");
            resultJson.put("paramExt", "");
            resultJson.put("base64Image", resultArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != mICallback) {
            JSONArray jsArray = new JSONArray();
            jsArray.put(resultJson);
            String message = MessageManager.getInstance().buildMessageReturn(0, null, jsArray);
            mICallback.callback(message);
        } else {
            // Unlike the single case, error_info and paramExt are sent as empty strings whatever
            // the outcome.
            AppMessage appMessage = new AppMessage(50278, resultJson);
            appMessage.setWebView(mWebView);
            sendMessage2H5(appMessage);
        }
    }

    /**
     * Permissions are requested from the shared handler's thread, and the selector is started only
     * after both storage and camera are granted.
     */
    private void toMultiImageSelect(final Activity curActivity, final JSONObject msg, final int sceneMode) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TKPermission.with(curActivity)
                        .callback(new IPermissionCallback() {
                            @Override
                            public void onGrant() {
                                int multiImageSelectWidth = 0;
                                int multiImageSelectHeight = 0;
                                try {

                                    // The ratio is halved into a percent quality: "1" gives 1 ×
                                    // 100 × 0.5 = 50, and "0.4" gives 20. An explicit "0" would
                                    // give 0, so it is raised to 20 instead.
                                    compress1 = (int) (Float.parseFloat(compress) * 100 * 0.5f);
                                    if (compress1 == 0 && Float.parseFloat(compress) == 0) {
                                        compress1 = 20;
                                    }
                                    // A non-numeric height or width leaves both at 0, and a bad
                                    // compress also skips them, because everything parses inside
                                    // one try.
                                    multiImageSelectHeight = Integer.parseInt(height);
                                    multiImageSelectWidth = Integer.parseInt(width);
                                } catch (Exception e) {

                                }
                                Intent intent = new Intent();
                                intent.setClassName(curActivity, "com.android.thinkive.viewlibrary.imageselector.MultiImageSelectorActivity");
                                intent.putExtra("statusColor", statusColor);
                                intent.putExtra("statusStyle", statusStyle);
                                intent.putExtra("titleColor", titleColor);
                                intent.putExtra("compress", compress1);
                                intent.putExtra("crop", "1".equals(crop));
                                intent.putExtra("width", multiImageSelectWidth);
                                intent.putExtra("height", multiImageSelectHeight);
                                intent.putExtra("serverAddr", mServerAddr);
                                intent.putExtra("fileName", mFileName);
                                // sceneMode 0 comes from camera, 1 from album, and 2 when no
                                // choice was made from the menu.
                                intent.putExtra("scene_mode", sceneMode);

                                // The selector's result reaches uploadImages through this
                                // callback; 666 is only the request code passed to the helper.
                                TKHelper.startActivityForResult(curActivity, intent, 666, new IRequestCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        uploadImages(resultCode, data);
                                    }
                                });

                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // Denial and the rationale case both just show the same prompt
                                // text; the selector is not opened.
                                Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissions), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void needShowRationale(List<String> permissions) {
                                String result = TkPermissionUtil.permissionDeniedPrompt(permissions);
                                Toast.makeText(curActivity, result, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                        .request();

            }
        });
    }

    /**
     * @param resultCode
     * @param data
     */
    private void uploadImages(int resultCode, final Intent data) {
        // Cancelled or failed selection ends the flow with nothing sent back to the page.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The server address and file name are read back from the result intent rather than the
        // fields, so they match what was passed at launch.
        final String serverAddr = data.getStringExtra("serverAddr");
        final String fileName = data.getStringExtra("fileName");
        final boolean multi = data.getBooleanExtra("multi", false);
        Map<String, ContentBody> fields = new HashMap<>();
        // The cached map is copied so the form values of this request are kept apart from the
        // shared cache.
        Map<String, String> params = paramExtCache.get(serverAddr);
        if (params != null) {
            params = new HashMap<String, String>(params);
        } else {
            params = new HashMap<String, String>();
        }

        if (paths == null) {
            paths = new ArrayList<>();
        }
        // A non-empty single "path" replaces the list contents; otherwise a "select_result" list,
        // when present, becomes the list itself.
        if (data.hasExtra("path")) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                paths.clear();
                paths.add(path);
            } else if (data.hasExtra("select_result")) {
                paths = data.getStringArrayListExtra("select_result");
            }
        }

        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                FileBody body = new FileBody(new File(paths.get(i)));
                // Each part is named with the file name plus its index, for example image502730
                // and image502731 with the default name.
                fields.put(fileName + i, body);
            }
        }

        if (!TextUtils.isEmpty(serverAddr)) {
            HttpService httpService = HttpService.getInstance();

            // The request reports its result on the listener, and postResult2Main passes it on to
            // handleUploadResult.
            httpService.multiPartRequest(serverAddr, fields, params, 1000000, 1, new ResponseListener<JSONObject>() {
                @Override
                public void onErrorResponse(Exception error) {
                    postResult2Main(null, paths, multi);
                }

                @Override
                public void onResponse(JSONObject response) {
                    postResult2Main(response, paths, multi);
                }
            });
        } else {
            if (!multi) {
                // An empty selection in single mode sends nothing at all.
                if (paths.size() > 0) {
                    try {

                        // An empty paramExt becomes an empty object; an unparsable one is reported
                        // as error -1 with the same image.
                        sendMessage50274("0", paths.get(0), TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt));
                    } catch (JSONException e) {
                        sendMessage50274("-1", paths.get(0), new JSONObject());
                    }
                }
            } else {
                sendMessage50278("0", paths);
            }
        }
    }

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // The current activity is captured once and used both for the menu and for the later
        // selector launch.
        final Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();

        final JSONObject msg = appMessage.getContent();
        mWebView = appMessage.getWebView();
        // The result of this call is discarded.
        msg.optString("moduleName");

        // The callback is only assigned here and never cleared, so without isJsCallBack "1" the
        // field keeps any callback set by an earlier message.
        if (!TextUtils.isEmpty(appMessage.getIsJsCallBack()) && "1".equals(appMessage.getIsJsCallBack())) {
            mICallback = appMessage.getCallBack();
        }
        statusColor = msg.optString("statusColor");
        if (TextUtils.isEmpty(statusColor)) {
            statusColor = "#ffffffff";
        }
        statusStyle = msg.optString("statusStyle");
        if (TextUtils.isEmpty(statusStyle)) {
            statusStyle = "0";
        }
        titleColor = msg.optString("titleColor");
        if (TextUtils.isEmpty(titleColor)) {
            titleColor = "#ff333333";
        }
        mMode = msg.optString("mode");
        if (TextUtils.isEmpty(mMode)) {
            mMode = "0";
        }
        // The crop flag defaults to "1", so cropping is on unless the page sends cutFlag "0" or
        // another value.
        crop = msg.optString("cutFlag", "1");
        if (TextUtils.isEmpty(crop)) {
            crop = "1";
        }
        compress = msg.optString("compress");
        if (TextUtils.isEmpty(compress)) {
            compress = "1";
        }
        height = msg.optString("height");
        if (TextUtils.isEmpty(height)) {
            height = "0";
        }
        width = msg.optString("width");
        if (TextUtils.isEmpty(width)) {
            width = "0";
        }
        mServerAddr = msg.optString("serverAddr");
        mFileName = msg.optString("fileName");
        if (TextUtils.isEmpty(mFileName)) {
            mFileName = "image50273";
        }
        mParamExt = msg.optString("paramExt");
        Map<String, String> map = jsonToMap(msg.optJSONObject("paramExt"));
        // Cached under the server address, even an empty one, so uploadImages can find the
        // paramExt map again from the selector's result.
        paramExtCache.put(mServerAddr, map);

        ArrayList<VlbMenuBean> menuSelectItems = new ArrayList<>();
        // Mode "2" opens the selector in scene 0 and mode "1" in scene 1, both skipping the menu;
        // any other mode besides "0" starts nothing.
        if ("2".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 0);
            // The immediate return only acknowledges the request; the images are delivered later
            // through the callback or a script call.
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
        }else if("1".equals(mMode)){
            toMultiImageSelect(curActivity, msg, 1);
            return MessageManager.getInstance().buildMessageReturn(1, null, null);
        }else if("0".equals(mMode)){
            VlbMenuBean vlbMenuBean0 = new VlbMenuBean();
            vlbMenuBean0.setTitle("拍照");
            vlbMenuBean0.setTag("camera");
            menuSelectItems.add(vlbMenuBean0);

            VlbMenuBean vlbMenuBean1 = new VlbMenuBean();
            vlbMenuBean1.setTitle("从相册中选取");
            vlbMenuBean1.setTag("selected");
            menuSelectItems.add(vlbMenuBean1);

            VlbMenuBean vlbMenuBean3 = new VlbMenuBean();
            vlbMenuBean3.setTitle("取消");
            vlbMenuBean3.setTag("cancel");
            menuSelectItems.add(vlbMenuBean3);

            // The bottom menu needs a FragmentActivity's fragment manager; any other activity goes
            // straight to the selector in scene 2.
            if (curActivity instanceof FragmentActivity) {
                VlbBottomMenu.with().setMenus(menuSelectItems).setOnMenuClickListener(new VlbBottomMenu.OnMenuClickListener() {
                    @Override
                    public void onClick(View view, VlbMenuBean menuBean) {
                        int sceneMode = 2;
                        if ("selected".equals(menuBean.getTag())) {
                            sceneMode = 1;
                        } else if ("camera".equals(menuBean.getTag())) {
                            sceneMode = 0;
                        }
                        // Cancel closes the menu without any reply to the page.
                        if (!"cancel".equals(menuBean.getTag())) {
                            toMultiImageSelect(curActivity, msg, sceneMode);
                        }
                    }
                })
                        .show(((FragmentActivity) curActivity).getSupportFragmentManager());
            } else {
                toMultiImageSelect(curActivity, msg, 2);
            }

        }

        // Reached for mode "0" and for unrecognised modes; either way the same acknowledgement is
        // returned.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
