package com.xiaomi.jr.web.chrome;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.hybrid.ActivityResultDispatcher;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.web.WebFragment;

/**
 * WebChromeClient file chooser implementation.
 * <p/>
 * Depending on the requested mime type and capture mode it launches the camera, the video recorder,
 * or a chooser combining the album picker with a capture action, and hands the picked {@link Uri}
 * to the pending {@link ValueCallback}.
 */
public class WebChromeClientFileChooser {

    private static final String IMAGE_ANY_TYPE = "image/*";
    private static final String IMAGE_CAMERA_TYPE = "image/camera";
    private static final String VIDEO_ANY_TYPE = "video/*";
    private static final String VIDEO_CAMERA_TYPE = "video/camera";
    private static final String VIDEO_PREFIX = "video/";
    private static final String IMAGE_PREFIX = "image/";

    private static WebChromeClientFileChooser instance;

    @Nullable
    private ValueCallback<Uri> singleCallback;

    @Nullable
    private ValueCallback<Uri[]> multipleCallback;

    /**
     * Return the Singleton pattern object.
     */
    public static synchronized WebChromeClientFileChooser getInstance() {
        // Lazy creation under the class lock; the single instance holds the pending callback
        // shared by all fragments.
        if (instance == null) {
            instance = new WebChromeClientFileChooser();
        }
        return instance;
    }

    private WebChromeClientFileChooser() {
    }

    /**
     * Entry point taking a callback that receives a single {@link Uri}.
     * <p/>
     * For an image type like {@code image/XXX}, show image capture or the album chooser.
     * <p/>
     * For a video type like {@code video/XXX}, show video capture or the album chooser.
     *
     * @param mediaType mediaType, such as image/*, video/*
     * @param capture   capture attribute; a non-empty value enables capture mode, "user" selects the front camera
     */
    public void chooseFile(
            @NonNull WebFragment fragment,
            @NonNull ValueCallback<Uri> responseCallback,
            String mediaType,
            String capture) {
        // Completes any still pending callback with null before replacing it; WebView expects
        // every callback to be answered once, and a second chooser would otherwise leave the first
        // one hanging.
        deliverResult(null);
        setSingleCallback(responseCallback);
        dispatchMimeType(fragment, mediaType, !TextUtils.isEmpty(capture), "user".equals(capture) ? 1 : 0);
    }

    /**
     * Entry point for {@link WebChromeClient#onShowFileChooser}.
     * <p/>
     * <input type='file' accept='image/*' /> : show image capture and image Explorer chooser;
     * <p/>
     * <input type='file' accept='video/*' /> : show video capture and video Explorer chooser;
     * <p/>
     * Only the first accept type is considered; a type ending with "-front" selects the front camera.
     *
     * @param fileChooserParams chooser parameters
     * @return true if the first accept type is handled here
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean showFileChooser(
            @NonNull WebFragment fragment,
            @Nullable ValueCallback<Uri[]> callback,
            @NonNull WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // A one-element array holding null lets the next line index [0] safely when the page
        // supplies no accept types; that null then fails the isEmpty check and returns false.
        String[] mimeTypes = new String[]{null};
        if (acceptTypes != null && acceptTypes.length > 0) {
            mimeTypes = acceptTypes;
        }
        String mimeType = mimeTypes[0];

        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        if (!mimeType.startsWith(IMAGE_PREFIX) && !mimeType.startsWith(VIDEO_PREFIX)) {
            return false;
        }

        // Runs only after the checks above, so a rejected type returns false without touching
        // a pending callback.
        deliverResult(null);
        setMultipleCallback(callback);

        int cameraFacing = 0;
        if (mimeType != null) {
            // For example "image/jpeg-front" still starts with "image/" and so reaches the image
            // branch, but with cameraFacing 1.
            if (mimeType.endsWith("-front")) {
                cameraFacing = 1;
            }
        }
        return dispatchMimeType(fragment, mimeType, fileChooserParams.isCaptureEnabled(), cameraFacing);
    }

    /**
     * Apply mimeType to related action
     * <p/>
     * The grant states of the called methods are supplied by the permission aspect woven around these calls.
     *
     * @param mimeType      main document mime type, expressing by RFC mime format, e.g. text/xml
     * @param isCaptureMode is auto image or video capture action
     * @param cameraFacing  {@code 0} for back camera; {@code 1} for front camera
     */
    private boolean dispatchMimeType(
            @NonNull WebFragment fragment,
            String mimeType,
            boolean isCaptureMode,
            int cameraFacing
    ) {

        // && binds tighter than ||, so "image/camera" launches capture even when capture mode is
        // off, while any other image type needs capture mode to skip the chooser.
        if (isCaptureMode && mimeType != null && mimeType.startsWith(IMAGE_PREFIX)
                || mimeType != null && mimeType.startsWith(IMAGE_CAMERA_TYPE)) {
            takePhoto(fragment, cameraFacing);
            return true;

        } else if (isCaptureMode && mimeType != null && mimeType.startsWith(VIDEO_PREFIX)
                || mimeType != null && mimeType.startsWith(VIDEO_CAMERA_TYPE)) {
            recordVideo(fragment, cameraFacing);
            return true;

        } else if (mimeType != null && mimeType.startsWith(IMAGE_PREFIX)) {
            openAlbumAndImageCaptureChooser(fragment, IMAGE_ANY_TYPE, cameraFacing);
            return true;

        } else if (mimeType != null && mimeType.startsWith(VIDEO_PREFIX)) {
            openAlbumAndVideoCaptureChooser(fragment, VIDEO_ANY_TYPE, cameraFacing);
            return true;
        }
        return false;
    }

    /**
     * Sets the callback that receives a single Uri.
     */
    private void setSingleCallback(@Nullable ValueCallback<Uri> callback) {
        this.singleCallback = callback;
    }

    /**
     * Sets the callback that receives an array of Uris.
     */
    private void setMultipleCallback(@Nullable ValueCallback<Uri[]> callback) {
        this.multipleCallback = callback;
    }

    /**
     * Delivers the result to the pending callback and clears it.
     * <p/>
     * A null resultUri means that nothing was chosen.
     */
    private void deliverResult(@Nullable Uri resultUri) {
        // The multiple callback wins if both are set; each entry point clears the other through
        // deliverResult before storing its own, so normally only one is set.
        if (multipleCallback != null) {
            // A null array, rather than an empty one, tells WebView the chooser was cancelled.
            Uri[] os = resultUri == null ? null : new Uri[]{resultUri};
            multipleCallback.onReceiveValue(os);
            multipleCallback = null;
        } else if (singleCallback != null) {
            singleCallback.onReceiveValue(resultUri);
            singleCallback = null;
        }
    }

    private Intent createImageCaptureIntent(Uri uri, int cameraType) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Extra read by some camera apps to choose the lens: 0 for back, 1 for front.
        intent.putExtra("android.intent.extras.CAMERA_FACING", cameraType);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private Intent createVideoCaptureIntent(int cameraType) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // setFlags replaces any existing flags, unlike addFlags in the image variant; the result
        // is the same on a fresh Intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("android.intent.extras.CAMERA_FACING", cameraType);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 0-lowest res, 1-high res
        return intent;
    }

    private void startForResult(
            @NonNull final WebFragment fragment,
            @NonNull Intent intent,
            @Nullable final Uri captureUri
    ) {
        // The application's resolver, as the result may come to a new fragment after the activity
        // was recreated, when this one has none.
        final ContentResolver contentResolver = fragment.getActivity().getApplicationContext().getContentResolver();
        HybridInvoker.HybridCallback hybridCallback = new HybridInvoker.HybridCallback() {
            @Override
            public void respond(Object... p) {
                super.respond(p);
                // The dispatcher is expected to respond with the result code first and the result
                // Intent second.
                int resultCode = (int) p[0];
                Intent data = (Intent) p[1];
                Uri resultUri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
                // Image capture writes to the EXTRA_OUTPUT uri and usually returns no data uri, so
                // the pre-inserted MediaStore uri is used as the result on RESULT_OK.
                if (resultUri == null && captureUri != null && resultCode == Activity.RESULT_OK) {
                    resultUri = captureUri;
                }
                // The row inserted for the camera is removed when the camera didn't fill it.
                if (captureUri != null && !captureUri.equals(resultUri)) {
                    contentResolver.delete(captureUri, null, null);
                }
                deliverResult(resultUri);
            }
        };
        // Registers the callback before launching so the result can be routed back by its id; the
        // id doubles as the request code.
        ActivityResultDispatcher.register(hybridCallback);
        fragment.startActivityForResult(intent, hybridCallback.getCallbackId());
    }

    /**
     * The GrantState varargs are never passed by callers in this class; the permission aspect
     * supplies them, so an empty or denied set ends the request with a null result instead of
     * launching the camera.
     */
    @UncheckedException
    @NeedPermission({Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void takePhoto(@NonNull WebFragment fragment, int cameraFacing, GrantState... grantStates) {
        if (!GrantState.isGranted(grantStates)) {
            deliverResult(null);
            return;
        }
        ContentResolver contentResolver = fragment.getActivity().getContentResolver();
        // Inserts an empty MediaStore row first to get a uri the camera app can write into; the
        // read and write grant flags on the intent let it do so.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent cameraIntent = createImageCaptureIntent(uri, cameraFacing);
        startForResult(fragment, cameraIntent, uri);
    }

    @UncheckedException
    @NeedPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void openAlbumAndImageCaptureChooser(@NonNull WebFragment fragment, String mediaType,
                                                 int cameraFacing, GrantState... grantStates) {
        if (!GrantState.isGranted(grantStates)) {
            deliverResult(null);
            return;
        }
        Intent albumIntent = new Intent(Intent.ACTION_PICK);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaType);
        ContentResolver contentResolver = fragment.getActivity().getContentResolver();
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent cameraIntent = createImageCaptureIntent(uri, cameraFacing);
        // The album picker is the main intent and the camera capture an extra initial entry, so
        // the user sees both choices in one chooser.
        Intent chooserIntent = Intent.createChooser(albumIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        // The inserted uri is passed as a fallback even though the user may pick from the album; a
        // data uri from the picker takes precedence.
        startForResult(fragment, chooserIntent, uri);
    }

    @UncheckedException
    @NeedPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    private void recordVideo(@NonNull WebFragment fragment, int cameraFacing, GrantState... grantStates) {
        if (!GrantState.isGranted(grantStates)) {
            deliverResult(null);
            return;
        }

        Intent videoIntent = createVideoCaptureIntent(cameraFacing);
        // No capture uri here: the video recorder returns its own uri in the result data.
        startForResult(fragment, videoIntent, null);
    }

    @UncheckedException
    @NeedPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    private void openAlbumAndVideoCaptureChooser(@NonNull WebFragment fragment, String mediaType,
                                                 int cameraFacing, GrantState... grantStates) {
        if (!GrantState.isGranted(grantStates)) {
            deliverResult(null);
            return;
        }
        Intent videoCaptureIntent = new Intent(Intent.ACTION_PICK);
        videoCaptureIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaType);
        Intent m3u8CaptureIntent = createVideoCaptureIntent(cameraFacing);
        Intent chooserIntent = Intent.createChooser(videoCaptureIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{m3u8CaptureIntent});
        startForResult(fragment, chooserIntent, null);
    }
}
