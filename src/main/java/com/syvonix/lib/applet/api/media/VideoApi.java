/*
 * Serves three applet calls: choosing a video from the album or camera, previewing a video, and
 * saving a video to public storage. Choosing launches an activity with request code 1019 (album)
 * or 1020 (camera), and the result returns through onActivityResult. That method hands the file to
 * a single background thread. The thread copies the file into the applet temp directory, extracts
 * a cover frame and metadata, and posts the result back to the main thread. Saving is gated first
 * by the writePhotosAlbum scope and then by storage permissions.
 */
package com.syvonix.lib.applet.api.media;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.display.UrlUtils;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener;
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetMenuItem;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.FileInfo;
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager;
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean;
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.modules.permission.PermissionKt;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HashUtils;
import com.google.gson.JsonObject;

import kotlin.Unit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频能力
 */

public class VideoApi extends BaseApi {
    private Activity activity;
    /**
     * Used only on Android Q and newer to open the picked or recorded video as a stream.
     */
    private ContentResolver contentResolver;
    private ApiListener fileProvider;
    /**
     * One retriever is created in the constructor and reused for every choose result. It is only
     * touched inside assembleChooseResult, which runs solely on the single-thread executor, so its
     * uses never overlap.
     */
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Set by openCamera just before the capture activity starts, and read when request 1020
     * returns. Each openCamera call overwrites it, so only the latest capture target is known.
     */
    private FileInfo cameraFileInfo;

    /**
     * A single thread, so choose results are assembled one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public VideoApi(Activity activity, @NonNull ApiListener listener) {
        super(activity);
        this.activity = activity;
        this.contentResolver = activity.getContentResolver();
        this.fileProvider = listener;
        metadataRetriever = new MediaMetadataRetriever();
    }

    /**
     * These names are the only events invoke dispatches; any other event falls through every
     * branch and gets no callback at all.
     */
    @Override
    public String[] apis() {
        return new String[]{"chooseVideo", "previewVideo", "saveVideoToPhotosAlbum"};
    }

    @Override
    public void invoke(final String event, final JSONObject param, final ICallback callback) {
        FinAppTrace.d("VideoModule", "invoke event=" + event + " param=" + param);
        if ("chooseVideo".equals(event)) {
            chooseVideoSource(event, param, callback);
        } else if ("previewVideo".equals(event)) {
            previewVideoFile(param, callback);
        } else if ("saveVideoToPhotosAlbum".equals(event)) {
            // The scope is looked up and requested for the applet currently running, not for one
            // passed in the parameters.
            String appId = AppletRuntime.Companion.getAppId();
            AppletScopeManager manager = new AppletScopeManager(getContext(), appId);
            AppletScopeBean bean = AppletScopeBean.getBean(getContext(), "scope.writePhotosAlbum");
            // A missing scope definition is reported as an invalid scope, and neither the user
            // prompt nor the permission check happens.
            if (bean == null) {
                CallbackHandlerKt.invalidScope(callback, event);
                return;
            }
            // Only an allow result with true continues to the runtime permission check in
            // saveVideoToAlbum; false ends as an auth denial.
            manager.requestScope(bean, new AppletScopeRequestCallback() {
                @Override
                public void allow(boolean hasAllowed) {
                    if (!hasAllowed) {
                        CallbackHandlerKt.authDeny(callback, event);
                        return;
                    }
                    saveVideoToAlbum(event, param, callback);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // Any non-OK result ends as a cancel, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        // 1019: video picked from the album
        if (requestCode == 1019) {
            if (data == null) {
                callback.onFail();
                return;
            }

            Uri uri;
            // The picker may deliver its selection as ClipData even when multiple selection is
            // off, so that is checked first. Otherwise the single Uri from getData is used.
            ClipData clip = data.getClipData();
            if (clip != null) {
                int count = clip.getItemCount();
                if (count < 1) {
                    callback.onFail();
                    return;
                }
                ClipData.Item target = null;
                // Takes the first non-null item; with multiple selection disabled there is
                // normally just one.
                for (int i = 0; i < count; i++) {
                    target = clip.getItemAt(i);
                    if (target != null) {
                        break;
                    }
                }
                if (target == null) {
                    callback.onFail();
                    return;
                }
                uri = target.getUri();
            } else {
                uri = data.getData();
            }
            // Both a Uri and a resolvable file path are required, because assembleChooseResult
            // needs the Uri for the retriever and the path for naming and for copying before
            // Android Q.
            String path = FileUtils.getPathFromUri(activity, uri);
            if (uri == null || TextUtils.isEmpty(path)) {
                callback.onFail();
                return;
            }
            FileInfo fileInfo = new FileInfo(uri, path);
            // Copying and frame extraction can be slow, so they run on the executor instead of the
            // thread delivering the activity result.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    assembleChooseResult(fileInfo, callback);
                }
            });
        } else if (requestCode == 1020) {
            // 1020: video recorded with the camera
            if (cameraFileInfo == null) {
                // No capture target was recorded, for example if the activity was recreated and
                // this object is new, so there is no file to report.
                callback.onFail();
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    assembleChooseResult(cameraFileInfo, callback);
                }
            });
        }
    }

    /**
     * Runs only after the scope was granted. The first lambda runs when both storage permissions
     * are held. The String[] lambda receives the refused permissions and reports them as
     * unauthorized. The last lambda reports disableAuthorized.
     */
    private void saveVideoToAlbum(final String event, final JSONObject param, final ICallback callback) {
        PermissionKt.checkPermissions(activity,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (param == null || JsonUtils.isEmpty(param)) {
                            callback.onFail();
                            return null;
                        }
                        String path = param.optString("filePath");
                        if (TextUtils.isEmpty(path)) {
                            callback.onFail();
                            return null;
                        }
                        if (!path.startsWith("finfile://")) {
                            callback.onFail();
                            return null;
                        }
                        File file = fileProvider.getAppConfig().getLocalFile(activity, path);
                        if (!file.exists()) {
                            callback.onFail();
                            return null;
                        }
                        Uri uri = Uri.fromFile(file);
                        String mimeType = FileUtils.getMimeType(activity, uri);
                        // The type is taken from the file Uri and must be a video type: video/mp4
                        // passes, while image/png or an unknown type fails.
                        if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("video/")) {
                            callback.onFail();
                            return null;
                        }
                        // The destination is the public Downloads directory. The mkdirs result is
                        // not checked; success is decided only by saveMediaToDirectory.
                        File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }

                        // The name is the current time in milliseconds followed by the source
                        // path's extension, so saving the same file twice gives two names unless
                        // both saves fall in the same millisecond.
                        String saveName = System.currentTimeMillis() +
                                FileUtils.getFileExtension(path);

                        if (FileUtils.saveMediaToDirectory(activity, file, dirFile, saveName, mimeType)) {
                            callback.onSuccess(null);
                        } else {
                            callback.onFail();
                        }

                        return null;
                    }
                }, null, new kotlin.jvm.functions.Function1<String[], Unit>() {
                    @Override
                    public Unit invoke(String[] strings) {
                        CallbackHandlerKt.unauthorized(callback, event, strings);
                        return null;
                    }
                }, new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        CallbackHandlerKt.disableAuthorized(callback, event);
                        return null;
                    }
                });
    }


    /**
     * With one sourceType entry, "album" opens the album and any other value, including unknown
     * ones, opens the camera. With two or more entries a bottom sheet is shown. Only "album" and
     * "camera" entries become items there, and a duplicate entry gives a duplicate item.
     */
    private void chooseVideoSource(final String event, final JSONObject param, final ICallback callback) {
        if (param == null || JsonUtils.isEmpty(param)) {
            callback.onFail();
            return;
        }
        JSONArray jSourceType = param.optJSONArray("sourceType");
        if (jSourceType == null) {
            callback.onFail();
            return;
        }
        int typeCount = jSourceType.length();
        if (typeCount < 1) {
            callback.onFail();
            return;
        } else if (typeCount == 1) {
            String type = jSourceType.optString(0);
            if ("album".equals(type)) {
                openAlbum(event, callback);
            } else {
                openCamera(event, param, callback);
            }
        } else {
            List<MenuItem> menuItemList = new ArrayList<>();
            for (int i = 0; i < typeCount; i++) {
                String type = jSourceType.optString(i);
                if ("album".equals(type)) {
                    MenuItem albumItem = new BottomSheetMenuItem(getContext(), i,
                            activity.getString(R.string.fin_applet_album), null);
                    menuItemList.add(albumItem);
                } else {
                    if ("camera".equals(type)) {
                        MenuItem cameraItem = new BottomSheetMenuItem(getContext(), i,
                                activity.getString(R.string.fin_applet_camera), null);
                        menuItemList.add(cameraItem);
                    }
                }
            }

            // The cancel item takes id typeCount, one past the last source index, so it never
            // shares an id with a source item.
            MenuItem cancelItem = new BottomSheetMenuItem(getContext(), typeCount,
                    activity.getString(R.string.fin_applet_cancel), null);
            menuItemList.add(cancelItem);

            // A one-element array lets the anonymous listener change the flag. Once a selection
            // has set it, a later dismissal does not send a second result.
            final boolean[] handled = {false};
            new BottomSheet.Builder(getContext()).setMenuItems(menuItemList).setListener(new
                    BottomSheetListener() {
                        @Override
                        public void onSheetShown(@NonNull BottomSheet bottomSheet, @Nullable
                                Object object) {
                        }

                        @Override
                        public void onSheetItemSelected(@NonNull BottomSheet bottomSheet,
                                                        MenuItem menuItem, @Nullable Object object) {
                            // Selection is matched by the localized title text, not by the item
                            // id. The cancel item matches neither title and ends as a cancel.
                            handled[0] = true;
                            String keyString = menuItem.getTitle().toString();
                            if (activity.getString(R.string.fin_applet_album).equals(keyString)) {
                                openAlbum(event, callback);
                            } else if (activity.getString(R.string.fin_applet_camera).equals(keyString)) {
                                openCamera(event, param, callback);
                            } else {
                                callback.onCancel();
                            }

                        }

                        @Override
                        public void onSheetDismissed(@NonNull BottomSheet bottomSheet,
                                                     @Nullable Object object, int dismissEvent) {
                            // Dismissing the sheet without picking anything, for example by
                            // tapping outside it, ends as a cancel exactly once.
                            if (!handled[0]) {
                                handled[0] = true;
                                callback.onCancel();
                            }
                        }
                    }).show();
        }

    }

    /**
     * Runs on the executor thread. It first posts a loading overlay to the current page on the
     * main thread, then builds the result. Every outcome, success or failure, posts
     * requestPageBack to remove that overlay.
     */
    private void assembleChooseResult(FileInfo fileInfo, final ICallback callback) {
        Uri uri = fileInfo.getUri();
        String path = fileInfo.getPath();
        if (uri == null || TextUtils.isEmpty(path)) {
            callback.onFail();
            return;
        }

        final FinAppHomeActivity finAppHomeActivity = (FinAppHomeActivity) activity;
        final AppletPageView pageView = finAppHomeActivity.getCurrentPage();
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                JsonObject data = new JsonObject();
                data.addProperty("title", "加载中");
                data.addProperty("image", "loading");
                if (pageView != null) {
                    pageView.setPageCoreEnabled(true, data.toString());
                }
            }
        });

        try {
            metadataRetriever.setDataSource(activity, uri);
            // The hash input is the source path, so choosing the same file again maps to the same
            // temp and cover names and overwrites the earlier copies.
            String tempName = HashUtils.hash("chooseVideo_" + path);
            String tmpFileName = "tmp_" + tempName + FileUtils.getFileExtension
                    (path);

            String miniAppTempPath = fileProvider.getAppConfig().getMiniAppTempPathWithUserId
                    (activity);
            File targetFile = new File(miniAppTempPath, tmpFileName);

            String finTempFilePath;
            boolean copySuc;
            // From Android Q the bytes are read through the content resolver stream; older
            // versions copy straight from the resolved file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                InputStream inputStream = contentResolver.openInputStream(uri);
                copySuc = FileUtils.copyStreamToFile(inputStream, targetFile.getAbsolutePath());
            } else {
                copySuc = FileUtils.copyFile(path,
                        targetFile.getAbsolutePath());
            }
            if (copySuc) {
                finTempFilePath = "finfile://" + tmpFileName;
            } else {
                finTempFilePath = "file:" + path;
            }
            // A time of -1 lets the retriever choose which frame to return. Its size is reported
            // as the video width and height.
            Bitmap firstBitmap = metadataRetriever.getFrameAtTime(-1);
            int videoWidth = firstBitmap.getWidth();
            int videoHeight = firstBitmap.getHeight();

            // The cover is a quarter of the frame in each dimension: a 1920x1080 frame gives a
            // 480x270 cover. A frame under 4 pixels wide or high would give a zero size, and the
            // resulting exception ends in the catch below.
            Bitmap coverBitmap = Bitmap.createScaledBitmap(firstBitmap, videoWidth / 4,
                    videoHeight / 4, false);
            String coverFileName = "tmp_" + tempName + ".png";
            File coverFile = new File(miniAppTempPath, coverFileName);
            // PNG is lossless, so the quality value 50 has no effect on the saved cover.
            FileUtils.saveBitmap(coverFile, coverBitmap,
                    Bitmap.CompressFormat.PNG, 50);

            String coverImagePath = "finfile://" + coverFileName;

            final JSONObject result = new JSONObject();
            result.put("tempFilePath", finTempFilePath);
            result.put("coverImagePath", coverImagePath);
            // The duration metadata is a millisecond count held as text. If it is absent, parsing
            // throws and the call fails through the catch.
            result.put("duration", Integer.parseInt(metadataRetriever.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_DURATION)));
            // The size is read from the temp copy, not from the source file.
            result.put("size", FileUtils.getFileSize
                    (targetFile.getAbsolutePath()));
            result.put("width", videoWidth);
            result.put("height", videoHeight);
            // The callback and page change must run on the main thread, so the result is posted
            // through HANDLER.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                    if (pageView != null) {
                        pageView.requestPageBack();
                    }
                }
            });

        } catch (Exception e) {
            // Any failure ends here and is reported on the main thread with the same page back as
            // on success. Such failures include an unreadable source, a null frame or a bad
            // duration.
            FinAppTrace.e("VideoModule", "chooseVideo assemble result exception!");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                    if (pageView != null) {
                        pageView.requestPageBack();
                    }
                }
            });
        }
    }


    /**
     * Storage read permission is checked first. Then the system document picker opens for a single
     * video, and its result arrives in onActivityResult as request 1019.
     */
    private void openAlbum(final String event, final ICallback callback) {
        PermissionKt.checkPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        String[] mimeTypes = {"video/*"};
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        activity.startActivityForResult(intent, 1019);
                        return null;
                    }
                }, null, new kotlin.jvm.functions.Function1<String[], Unit>() {
                    @Override
                    public Unit invoke(String[] strings) {
                        CallbackHandlerKt.unauthorized(callback, event, strings);
                        return null;
                    }
                }, new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        CallbackHandlerKt.disableAuthorized(callback, event);
                        return null;
                    }
                });

    }

    /**
     * Needs camera and both storage permissions. It records into a new tmp_<millis>.mp4 in the
     * applet pending temp directory, and the result arrives as request 1020.
     */
    private void openCamera(final String event, final JSONObject param, final ICallback callback) {
        PermissionKt.checkPermissions(activity,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        File saveFile = fileProvider.getAppConfig().getMiniAppTempPendingFile(activity,
                                "tmp_" + System.currentTimeMillis() + ".mp4");
                        Uri saveUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            saveUri = FileUtils.getUriForFile(activity, saveFile);
                        } else {
                            saveUri = Uri.fromFile(saveFile);
                        }
                        // Stored before the capture starts so that onActivityResult can find the
                        // file. The camera app writes to the Uri, and the path is used afterwards.
                        cameraFileInfo = new FileInfo(saveUri, saveFile.getAbsolutePath());
                        param.optString("camera", "back");
                        // EXTRA_DURATION_LIMIT is in seconds, so the default allows one minute.
                        // EXTRA_VIDEO_QUALITY 0 requests the low-quality setting.
                        int maxDuration = param.optInt("maxDuration", 60);
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore
                                .EXTRA_OUTPUT, saveUri)
                                .putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration)
                                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        activity.startActivityForResult(intent, 1020);
                        return null;
                    }
                }, null, new kotlin.jvm.functions.Function1<String[], Unit>() {
                    @Override
                    public Unit invoke(String[] strings) {
                        CallbackHandlerKt.unauthorized(callback, event, strings);
                        return null;
                    }
                }, new kotlin.jvm.functions.Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        CallbackHandlerKt.disableAuthorized(callback, event);
                        return null;
                    }
                });

    }

    /**
     * 预览视频文件
     */
    private void previewVideoFile(JSONObject param, ICallback callback) {

        // The applet must supply a non-empty parameter object.
        if(param == null || JsonUtils.isEmpty(param)){
            callback.onFail();
            return;
        }

        String url = param.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            FinAppTrace.w("VideoModule", "urls is null");
            callback.onFail();
            return;
        }
        param.optBoolean("autoplay", false);

        if (url.startsWith("finfile://")) {
            String newUrl;
            if (url.startsWith("finfile://usr/")) {
                newUrl = fileProvider.getAppConfig().getUserDataFileAbsolutePath(activity, url);
            } else {
                newUrl = fileProvider.getAppConfig().getFinFileAbsolutePath(activity, url);
            }
            if (newUrl == null) {
                callback.onFail(CallbackHandlerKt.apiFail("previewVideo", "url not exist"));
                return;
            }
            File video = new File(newUrl);
            if (!video.exists()) {
                FinAppTrace.d("VideoModule", "The url(" + url + ") is not exists.");
                callback.onFail(CallbackHandlerKt.apiFail("previewVideo", "url not exist"));
                return;
            }
            url = newUrl;
        } else if (UrlUtils.isOnlineUrl(url)) {
            // online urls are previewed as they are
        } else {
            // Relative urls are resolved first against the applet source package. A raw path is
            // accepted only if it exists and its canonical location lies inside the applet store
            // directory.
            File file = fileProvider.getAppConfig().getMiniAppSourcePendingFile(activity, url);
            if (file.exists()) {
                url = file.getAbsolutePath();
            } else {
                File video = new File(url);
                if (video.exists() && isInsideDirectory(video,
                        fileProvider.getAppConfig().getMiniAppStorePath(activity))) {
                    url = video.getAbsolutePath();
                } else {
                    url = null;
                }
            }
            if(url == null){
                callback.onFail(CallbackHandlerKt.apiFail("previewVideo", "url not exist"));
                return;
            }
        }

        ArrayList<MediaViewerData> videoList = new ArrayList<>();

        videoList.add(new MediaViewerData(2, url));
        // The viewer opens at index 0 of a one-item list. Success is reported as soon as it
        // starts, not after playback.
        MediaViewerActivity.Companion.start(activity, videoList, 0, null,
                fileProvider.getAppConfig().getMiniAppStorePath(activity));
        callback.onSuccess(null);
    }

    /**
     * Canonical paths resolve ".." parts and symlinks before comparing. The base gets a trailing
     * separator so that a sibling with a shared prefix does not count: with base /data/store,
     * /data/store/a.mp4 is inside but /data/store2/a.mp4 is not. A null base or an I/O error
     * returns false.
     */
    private static boolean isInsideDirectory(File file, String baseDir) {
        if (baseDir == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
