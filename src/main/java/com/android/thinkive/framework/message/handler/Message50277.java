/*
 * Lets a web page pick or shoot images, optionally upload them, and get them back as base64.
 * handlerMessage copies the request's options into fields, caches paramExt per server address,
 * then opens a bottom menu or goes straight to toMultiImageSelect, returning 1 at once. Once
 * storage and camera permissions are granted, the selector activity starts and its result reaches
 * uploadImages, which posts the files as a multipart request when the result carries a server
 * address. Replies are moved to the main thread and sent by sendMessage50274 (one image) or
 * sendMessage50278 (several), either to the JS callback or as a message evaluated in the web view.
 */
package com.android.thinkive.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jalvirex.framework.support.util.TKStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 多图上传
 */
public class Message50277 implements IMessageHandler {
    /**
     * Defaults for the selector's look. handlerMessage overwrites each of these on every call and
     * falls back to these same values when the request leaves one empty.
     */
    private String statusColor = "#ffffffff";
    private String statusStyle = "0";
    private String titleColor = "#ff333333";
    /**
     * Selection mode text. "2" opens the selector with scene 0, "1" with scene 1, and "0" shows a
     * menu first; any other value opens nothing.
     */
    private String mMode = "0";
    private String crop;
    private String compress;
    /**
     * Quality passed to the selector and to the single-image base64 encoding. onGrant derives it
     * from compress and leaves the previous value in place when compress can't be parsed.
     */
    private int compress1 = 1;
    private String height;
    private String width;
    private String mServerAddr;
    private String mFileName;
    private int mMaxNum = 9;
    /**
     * Paths from the last selection. uploadImages reassigns it and the upload listeners read the
     * field when they fire, so a newer selection replaces what a still-running upload reports.
     */
    private ArrayList<String> paths;
    private String mParamExt;
    private MyWebView mWebView;
    /**
     * Set only when a request asks for a JS callback and never cleared, so a value from an earlier
     * call on this instance stays in effect.
     */
    private ICallBack mICallback;

    /**
     * Static map keyed by server address, holding paramExt as string pairs used as form fields of
     * the multipart upload. A null entry (paramExt absent or not an object) means no extra fields,
     * and a later request for the same address replaces the entry.
     */
    private static final Map<String, Map<String, String>> paramExtCache = new HashMap<>();

    /**
     * Reads the whole file into memory in 1024-byte chunks until read returns -1. Both streams are
     * closed in finally even when reading fails, and errors such as a missing file propagate to
     * the caller.
     */
    private byte[] getFileBytes(String filePath) throws Exception {
        ByteArrayOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) break;
                outputStream.write(buffer, 0, len);
            }
            buffer = outputStream.toByteArray();
            return buffer;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * 处理结果
     */
    private void handleUploadResult(JSONObject jsonObject, final ArrayList<String> paths, final boolean multi) {
        if (jsonObject != null) {
            String serverUrl = jsonObject.optString("picurl");
            try {
                // mParamExt comes from optString, so after handlerMessage it is never null, only
                // possibly empty. An empty string is treated as an empty object. A non-object
                // string makes new JSONObject throw, which routes to the failure branch below.
                if (mParamExt != null) {
                    JSONArray array = jsonObject.optJSONArray("results");
                    JSONObject jsonObject1;
                    if (array != null) {
                        // An empty "results" array makes get(0) throw JSONException, which reports
                        // -1.
                        jsonObject1 = (JSONObject) array.get(0);
                        JSONObject paramJsonObje = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                        if (jsonObject1 != null) {
                            Iterator<String> keys = paramJsonObje.keys();
                            while (keys.hasNext()){
                                String key = keys.next();
                                jsonObject1.put(key, paramJsonObje.optString(key));
                            }
                        } else {
                            jsonObject1 = paramJsonObje;
                        }
                    } else {
                        jsonObject1 = TextUtils.isEmpty(mParamExt) ? new JSONObject() : new JSONObject(mParamExt);
                    }
                    jsonObject1.put("picurl", serverUrl);
                    if (!multi) {
                        sendMessage50274("0", paths.get(0), jsonObject1);
                    } else {
                        sendMessage50278("0", paths);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!multi) {
                    sendMessage50274("-1", paths.get(0), null);
                } else {
                    sendMessage50278("-1", paths);
                }
            }

        } else {
            if (!multi) {
                sendMessage50274("-1", paths.get(0), null);
            } else {
                sendMessage50278("-1", paths);
            }
        }
    }

    private Map<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> jsonMap = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonMap.put(key, jsonObject.optString(key));
            }
            return jsonMap;
        }
        return null;
    }

    /**
     * Makes handleUploadResult run on the main looper: it runs directly when the call is already
     * there and is posted otherwise.
     */
    private void postResult2Main(final JSONObject jsonObject, final ArrayList<String> paths, final boolean multi) {
        if (TKHelper.isMainlooper()){
            handleUploadResult(jsonObject, paths, multi);
        } else {
            TKHelper.getManilooper().post(new Runnable() {
                @Override
                public void run() {
                    handleUploadResult(jsonObject, paths, multi);
                }
            });
        }
    }

    /**
     * Posts to the initializer's handler, adds "funcNo" (the message id) to the content and calls
     * the page's callMessage with the JSON as its argument. Nothing happens when the message, its
     * web view or its content is null.
     */
    private void sendMessage2H5(final AppMessage message) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != message && null != message.getWebView()) {
                    JSONObject jsonObject = message.getContent();
                    if (null != jsonObject) {
                        try {
                            jsonObject.put("funcNo", message.getMsgId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // evaluateJavascript exists from KITKAT on; older versions run the script
                        // through loadUrl, and loadUrl2 passes the same view and URL to the
                        // analytics helper.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            message.getWebView().evaluateJavascript("javascript:callMessage(" + jsonObject.toString() + ")",
                                    new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                        } else {
                            final MyWebView webView = message.getWebView();
                            final String url = "javascript:callMessage(" + jsonObject.toString() + ")";
                            webView.loadUrl(url);
                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds one result with the image's base64 at quality compress1, success or failure text
     * chosen by error_no, and paramExt (an empty string when null). With a callback set it goes
     * out as a one-element array with code 0; otherwise it goes as message 50274 to mWebView. Any
     * exception is swallowed and nothing is sent.
     */
    private void sendMessage50274(String error_no, String path, JSONObject paramExt) {
        try {
            String base64 = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(path), compress1);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_no", error_no);
            if ("0".equals(error_no)) {
                jsonObject.put("error_info", "调用成功");
            } else {
                jsonObject.put("error_info", "调用失败");
            }
            jsonObject.put("paramExt", paramExt == null ? "" : paramExt);
            jsonObject.put("base64Image", base64);

            Log.d("sendMessage50274");
            if (null != mICallback) {
                JSONArray array = new JSONArray();
                array.put(jsonObject);
                String ret = MessageManager.getInstance().buildMessageReturn(0, null, array);
                mICallback.callback(ret);
            } else {
                AppMessage message = new AppMessage(50274, jsonObject);
                message.setWebView(mWebView);
                sendMessage2H5(message);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Encodes each path at a fixed quality of 100, in path order, into "base64Image"; a null list
     * gives an empty array. error_info and paramExt are always empty. Delivery follows the same
     * callback-or-message rule as sendMessage50274, using 50278.
     */
    private void sendMessage50278(String error_no, ArrayList<String> paths) {
        JSONArray array = new JSONArray();

        if (null != paths) {
            for (int i = 0; i < paths.size(); i++) {
                String base64 = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(paths.get(i)), 100);
                array.put(base64);
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error_no", error_no);
            jsonObject.put("error_info", "");
            jsonObject.put("paramExt", "");
            jsonObject.put("base64Image", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != mICallback) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            String ret = MessageManager.getInstance().buildMessageReturn(0, null, jsonArray);
            mICallback.callback(ret);
        } else {
            AppMessage message = new AppMessage(50278, jsonObject);
            message.setWebView(mWebView);
            sendMessage2H5(message);
        }
    }

    /**
     * Moves to the UI thread and requests storage and camera permissions. Only onGrant continues;
     * denial or a rationale request shows a toast and sends the page no reply.
     */
    private void toMultiImageSelect(final Activity curActivity, final JSONObject msg, final int sceneMode) {
        JalvirexInitializer.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TKPermission
                        .with(curActivity)
                        .callback(new IPermissionCallback() {
                            @Override
                            public void onGrant() {
                                int height2 = 0;
                                int width2 = 0;
                                try {
                                    // compress times 50, truncated: "1" gives 50 and "0.8" gives
                                    // 40. Exactly "0" becomes 20, but a small nonzero value such
                                    // as "0.01" truncates to 0 and stays 0.
                                    compress1 = (int) (Float.parseFloat(compress) * 100 * 0.5f);
                                    if (compress1 == 0 && Float.parseFloat(compress) == 0) {
                                        compress1 = 20;
                                    }
                                    // A parse failure leaves height2 and width2 at 0; a failure on
                                    // compress skips both of these parses.
                                    height2 = Integer.parseInt(height);
                                    width2 = Integer.parseInt(width);

                                } catch (Exception e) {
                                }
                                Intent intent = new Intent();
                                // The selector is started by class name with a single-mode count
                                // setting and the mMaxNum limit. Its result comes back through the
                                // callback to uploadImages.
                                intent.setClassName(curActivity, "com.android.thinkive.viewlibrary.imageselector.MultiImageSelectorActivity");
                                intent.putExtra("statusColor", statusColor);
                                intent.putExtra("statusStyle", statusStyle);
                                intent.putExtra("titleColor", titleColor);
                                intent.putExtra("compress", compress1);
                                intent.putExtra("crop", "1".equals(crop));
                                intent.putExtra("width", width2);
                                intent.putExtra("height", height2);
                                intent.putExtra("serverAddr", mServerAddr);
                                intent.putExtra("fileName", mFileName);
                                intent.putExtra("scene_mode", sceneMode);
                                intent.putExtra("select_count_mode", 1);
                                intent.putExtra("max_select_count", mMaxNum);
                                intent.putStringArrayListExtra("default_result", new ArrayList<String>());
                                TKHelper.startActivityForResult(curActivity, intent, 666, new IRequestCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        uploadImages(resultCode, data);
                                    }
                                });
                            }

                            @Override
                            public void onDenied(final List<String> permissions) {
                                Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissions), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void needShowRationale(List<String> permissions) {
                                Toast.makeText(curActivity, TkPermissionUtil.permissionDeniedPrompt(permissions), Toast.LENGTH_SHORT).show();
                            }

                        })
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                        .request();
            }
        });

    }

    /**
     * Acts only on RESULT_OK. serverAddr and fileName are read from the result intent, not from
     * the fields, so the upload target is whatever the selector returns.
     */
    private void uploadImages(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String serverAddr = data.getStringExtra("serverAddr");
            final String fileName = data.getStringExtra("fileName");

            final boolean multi = data.getBooleanExtra("multi", true);
            Map<String, FileBody> files = new HashMap<>();
            Map<String, String> cachedParams = paramExtCache.get(serverAddr);
            final Map<String, String> params = cachedParams != null
                    ? new HashMap<String, String>(cachedParams) : new HashMap<String, String>();

            paths = new ArrayList<String>();

            // A non-empty "path" extra supplies a single path; otherwise "select_result" supplies
            // the list. The second check also covers results with no "path" extra at all.
            if (data.hasExtra("path")) {
                String photoPath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(photoPath)) {
                    paths.clear();
                    paths.add(photoPath);
                } else {
                    if (data.hasExtra("select_result")) {
                        paths = data.getStringArrayListExtra("select_result");
                    }
                }
            }

            if (0 == paths.size()) {
                if (data.hasExtra("select_result")) {
                    paths = data.getStringArrayListExtra("select_result");
                }
            }

            // Form part names are fileName followed by the index, for example "img0" and "img1"
            // for fileName "img".
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++) {
                    files.put(fileName + i, new FileBody(new File(paths.get(i))));
                }
            }

            // Both listener outcomes go through postResult2Main; a failure is passed as a null
            // reply.
            if (!TextUtils.isEmpty(serverAddr)) {
                HttpService.getInstance().multiPartRequest(serverAddr,
                        files, params, 5 * 200 * 1000, 1, new ResponseListener<JSONObject>() {
                            @Override
                            public void onErrorResponse(Exception exception) {
                                postResult2Main(null, paths, multi);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                postResult2Main(response, paths, multi);
                            }
                        });
            } else {
                // With no server address, one image is reported with paramExt parsed as an object
                // (empty text becomes {}). Unparsable paramExt still sends the image, but with
                // error_no -1. An empty list sends nothing on the single path, while the multi
                // branch sends an empty array.
                if (!multi) {
                    if (paths.size() > 0) {
                        try {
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
    }

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        final Activity curActivity = JalvirexInitializer.getInstance().getCurActivity();
        final JSONObject msg = appMessage.getContent();
        mWebView = appMessage.getWebView();
        msg.optString("moduleName");

        // The callback is stored only when isJsCallBack is exactly "1"; otherwise the field keeps
        // whatever it held before.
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

        crop = msg.optString("cutFlag", "1");  // 不是1，即不裁剪
        if (TextUtils.isEmpty(crop)) {
            crop = "1";
        }

        compress = msg.optString("compress");
        if (TextUtils.isEmpty(compress)) {
            compress = "1";
        }
        // stringToInt receives the current mMaxNum as its second argument.
        String max_num = msg.optString("maxNum");
        if (!TextUtils.isEmpty(max_num)) {
            mMaxNum = TKStringUtils.stringToInt(max_num, mMaxNum);
        }

        height = msg.optString("height");
        if (TextUtils.isEmpty(height)) {
            height = "0";
        }

        width = msg.optString("width");
        if (TextUtils.isEmpty(width)) {
            width = "0";
        }

        // mServerAddr reaches the selector as an extra; the address used for the upload is the one
        // returned in the result.
        mServerAddr = msg.optString("serverAddr");
        mFileName = msg.optString("fileName");
        if (TextUtils.isEmpty(mFileName)) {
            mFileName = "image50273";
        }
        // paramExt is read twice: as text, merged into a single-image result, and as an object for
        // the upload cache. A value that isn't a JSON object leaves this address's cache entry
        // null.
        mParamExt = msg.optString("paramExt");
        JSONObject paramExtJsonObject = msg.optJSONObject("paramExt");
        Map<String, String> paramJsonMap = jsonToMap(paramExtJsonObject);
        paramExtCache.put(mServerAddr, paramJsonMap);

        final ArrayList<VlbMenuBean> menus = new ArrayList<VlbMenuBean>();

        // Each branch returns code 1 immediately; the image result arrives later through the
        // callback or a web-view message.
        if ("2".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 0);
            return MessageManager.getInstance().buildMessageReturn(
                    1, null, null);
        } else if ("1".equals(mMode)) {
            toMultiImageSelect(curActivity, msg, 1);
            return MessageManager.getInstance().buildMessageReturn(
                    1, null, null);
        } else if ("0".equals(mMode)) {
            VlbMenuBean menu = new VlbMenuBean();
            menu.setTitle("拍照");
            menu.setTag("camera");
            menus.add(menu);

            menu = new VlbMenuBean();
            menu.setTitle("从相册中选取");
            menu.setTag("selected");
            menus.add(menu);

            menu = new VlbMenuBean();
            menu.setTitle("取消");
            menu.setTag("cancel");
            menus.add(menu);

            // The bottom menu needs a support FragmentManager, so other activities skip it and
            // open the selector with scene 2. In the menu, "selected" maps to 1, "camera" to 0,
            // and "cancel" does nothing and sends no reply.
            if (curActivity instanceof FragmentActivity) {
                VlbBottomMenu.with()
                        .setMenus(menus)
                        .setOnMenuClickListener(new VlbBottomMenu.OnMenuClickListener() {
                            @Override
                            public void onClick(View view, VlbMenuBean data) {
                                int sceneMode = 2;
                                if ("selected".equals(data.getTag())) {
                                    sceneMode = 1;
                                } else if ("camera".equals(data.getTag())) {
                                    sceneMode = 0;
                                }

                                if (!"cancel".equals(data.getTag())) {
                                    toMultiImageSelect(curActivity, msg, sceneMode);
                                }
                            }
                        })
                        .show(((FragmentActivity) curActivity).getSupportFragmentManager());
            } else {
                toMultiImageSelect(curActivity, msg, 2);
            }
            return MessageManager.getInstance().buildMessageReturn(
                    1, null, null);
        }

        // Other mode values also return 1 but open nothing, so the page never gets an image reply.
        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }
}
