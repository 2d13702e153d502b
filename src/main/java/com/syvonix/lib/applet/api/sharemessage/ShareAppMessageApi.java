/*
 * Implements the shareAppMessage call. It checks the request, picks a share image, and hands a
 * JSON description of the running applet plus the caller's params to a server reached through
 * host.invokeAidlServerApi. doShare either sends with no bitmap, for a network imageUrl, or
 * resolves a local image through loadShareImage, which falls back to a page screenshot.
 * ShareRequest builds the payload and makes the AIDL call. Its nested ShareResultCallback only
 * brings the activity's task back to the front when the remote side answers. The Context given to
 * the constructor must be a FinAppHomeActivity, because doShare casts it.
 */
package com.syvonix.lib.applet.api.sharemessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.ApiCallback;
import com.syvonix.lib.applet.ipc.IFinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.display.ToastUtils;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class ShareAppMessageApi extends BaseApi {

    private static final String TAG = "e";
    /**
     * Declared as Context but cast to FinAppHomeActivity in doShare, so any other Context throws
     * ClassCastException there.
     */
    private Context activity;
    /**
     * Supplies both the AIDL bridge used by invokeShare and the app config used to resolve local
     * image paths.
     */
    private ApiListener host;

    @Override
    public String[] apis() {
        return new String[]{"shareAppMessage"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if ("shareAppMessage".equals(event)) {
            doShare(event, param, callback);
        }
    }

    public ShareAppMessageApi(Context context, @NonNull ApiListener apiHost) {
        super(context);
        this.activity = context;
        this.host = apiHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void doShare(final String event, final JSONObject param, final ICallback onResult) {
        FinAppTrace.d(TAG, String.format("invoke event:%s", event));
        // An absent or empty param fails at once. An isCheck of true cancels before any image work
        // or remote call.
        if (param == null || param.length() == 0) {
            onResult.onFail();
            return;
        }
        if (param.optBoolean("isCheck")) {
            onResult.onCancel();
            return;
        }
        // 获取appService信息，组装
        final FinAppInfo info = ((FinAppHomeActivity) activity).getMFinAppInfo();
        final FinAppHomeActivity finAppHomeActivity = (FinAppHomeActivity) activity;
        String imageUrl = param.optString("imageUrl");
        // A network imageUrl is sent with a null bitmap, and the URL still travels inside params.
        // Anything else, including an empty string, goes through loadShareImage first.
        if (URLUtil.isNetworkUrl(imageUrl)) {
            invokeShare(finAppHomeActivity, info, param, null, onResult);
        } else {
            loadShareImage(finAppHomeActivity, imageUrl, new FinCallback<Bitmap>() {
                @Override
                public void onProgress(int progress, String extraData) {

                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    invokeShare(finAppHomeActivity, info, param, bitmap, onResult);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Posted via runOnUiThread so the toast and the failure report run on the main
                    // thread, whichever thread reports the load error.
                    finAppHomeActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(finAppHomeActivity, "\u83b7\u53d6\u56fe\u7247\u4fe1\u606f\u5931\u8d25");
                            onResult.onFail();
                        }
                    });
                }
            });
        }
    }

    private void invokeShare(final FinAppHomeActivity finAppHomeActivity, final FinAppInfo info, final JSONObject param,
                             Bitmap bitmap, ICallback onResult) {
        // host is given the ShareRequest, whose invoke receives the IFinAppAidlServer and performs
        // the remote call.
        host.invokeAidlServerApi("shareAppMessage", new ShareRequest(info, param, onResult, bitmap, finAppHomeActivity));
    }

    /**
     * Captures everything one share needs, so the remote call can run later inside invoke without
     * touching the outer object's state.
     */
    class ShareRequest implements Function1<IFinAppAidlServer, Object> {

        final JSONObject param;
        final ICallback onResult;
        final FinAppInfo info;
        final Bitmap bitmap;
        final FinAppHomeActivity activity;

        ShareRequest(FinAppInfo info, JSONObject param, ICallback onResult, Bitmap bitmap, FinAppHomeActivity activity) {
            this.info = info;
            this.param = param;
            this.onResult = onResult;
            this.bitmap = bitmap;
            this.activity = activity;
        }

        /**
         * Remote outcomes are not forwarded to onResult, which has already been told success.
         * Every outcome just returns the user to the applet's task.
         */
        class ShareResultCallback extends ApiCallback.Stub {

            final ShareRequest request;

            ShareResultCallback(ShareRequest request) {
                this.request = request;
            }

            private void bringHostToFront() {
                request.activity.moveTaskToFront();
            }

            @Override
            public void onSuccess(final String contentId) {
                bringHostToFront();
            }

            @Override
            public void onCancel() {
                bringHostToFront();
            }

            @Override
            public void onFailure(int errorCode, final String errorMessage) {
                bringHostToFront();
            }
        }

        @Override
        public Object invoke(IFinAppAidlServer finAppAidlServer) {
            try {
                // Payload layout: applet identity fields from FinAppInfo, plus the caller's whole
                // param object under "params".
                JSONObject sharedJson = new JSONObject();
                try {
                    sharedJson.put("appTitle", info.getAppTitle());
                    sharedJson.put("appAvatar", info.getAppAvatar());
                    sharedJson.put("appId", info.getAppId());
                    sharedJson.put("appType", info.getAppType());
                    sharedJson.put("userId", info.getUserId());
                    sharedJson.put("cryptInfo", info.getCryptInfo());
                    sharedJson.put("params", param);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    onResult.onFail();
                    return null;
                }
                finAppAidlServer.shareAppMessage(sharedJson.toString(), bitmap, new ShareResultCallback(this));
                // Success is reported as soon as the binder call returns, not when
                // ShareResultCallback hears back. A later cancel or failure on the remote side is
                // therefore not seen by the caller.
                onResult.onSuccess(null);
            } catch (RemoteException e) {
                e.printStackTrace();
                onResult.onFail();
            }
            return null;
        }

    }

    // Falls back to a screenshot of the current page when the image cannot be loaded
    @SuppressLint("CheckResult")
    private void loadShareImage(FinAppHomeActivity activity, String imagePath, final FinCallback<Bitmap> finCallback) {
        // The screenshot is taken before any branch so every path, including the asynchronous
        // network load, can fall back to it. The capture happens even when the real image loads.
        final Bitmap defaultBitmap = getPageBitmap(activity.getCurrentPage());
        // With no path there is nothing to resolve, so the result rests only on the screenshot.
        // The error is code -1 with an empty message.
        if (TextUtils.isEmpty(imagePath)) {
            if (defaultBitmap == null) {
                finCallback.onError(-1, "");
            } else {
                finCallback.onSuccess(defaultBitmap);
            }
            return;
        }
        if (URLUtil.isNetworkUrl(imagePath)) {
            ImageLoader.Companion.get(activity).load(imagePath, new BitmapCallback() {
                @Override
                public void onLoadFailure() {
                    if (defaultBitmap == null) {
                        finCallback.onError(-1, "");
                    } else {
                        finCallback.onSuccess(defaultBitmap);
                    }
                }

                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    finCallback.onSuccess(bitmap);
                }
            });
        } else if (imagePath.startsWith("finfile://")) {
            String fullImagePath = host.getAppConfig().getFinFileAbsolutePath(activity, imagePath);
            Bitmap bitmap = BitmapFactory.decodeFile(fullImagePath);
            if (bitmap == null) {
                bitmap = defaultBitmap;
            }
            if (bitmap == null) {
                finCallback.onError(-1, "");
            } else {
                finCallback.onSuccess(bitmap);
            }
        } else {
            // The leading slash is dropped so "/img/a.png" is read relative to the applet source
            // directory, giving sourcePath + "img/a.png".
            if (imagePath.startsWith("/")) {
                imagePath = imagePath.substring(1);
            }

            String sourcePath = host.getAppConfig().getMiniAppSourcePath(activity);
            String fullImagePath = sourcePath + imagePath;
            // Paths that canonicalize outside the source directory, such as "../x.png", are never
            // decoded and fall back to the screenshot.
            Bitmap bitmap = isInsideFolder(sourcePath, fullImagePath) ? BitmapFactory.decodeFile(fullImagePath) : null;
            if (bitmap == null) {
                bitmap = defaultBitmap;
            }
            if (bitmap == null) {
                finCallback.onError(-1, "");
            } else {
                finCallback.onSuccess(bitmap);
            }
        }

    }

    private static boolean isInsideFolder(String baseDir, String path) {
        try {
            // Canonical paths resolve ".." segments and symbolic links, so the comparison is made
            // on real locations.
            String base = new File(String.valueOf(baseDir)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so base "/a/src" does not accept "/a/src2/x". With prefix
            // "/a/src/", "/a/src/img/x" passes.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be canonicalized, the target is treated as outside the folder.
            return false;
        }
    }

    private Bitmap getPageBitmap(AppletPageView frameLayout) {
        // No current page yields null, which callers turn into the screenshot-less error path.
        if (frameLayout == null) {
            return null;
        }
        return frameLayout.captureScreenshot(false);
    }

}
