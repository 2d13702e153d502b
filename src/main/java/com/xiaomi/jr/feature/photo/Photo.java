package com.xiaomi.jr.feature.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.feature.photo.utils.Utils;
import com.xiaomi.jr.hybrid.FeaturePermissionAspect;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.hybrid.HybridMode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.hybrid.annotation.HybridParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.ByteArrayOutputStream;

/**
 * Photos for web pages: take one with the camera, pick one from the gallery (both answered as a
 * base64 JPEG scaled to the asked size), or save a base64 image to the gallery. Each action first
 * asks for its permissions.
 */
@HybridFeature2("Photo")
public class Photo extends HybridPlugin {
    private static final int ACTION_START_ACTIVITY_FOR_RESULT = 24;
    private static final int DEFAULT_SIZE = 1024;
    private static final FeaturePermissionAspect PERMISSIONS = new FeaturePermissionAspect();

    private static JoinPoint.StaticPart capturePoint;
    private static JoinPoint.StaticPart pickPoint;
    private static JoinPoint.StaticPart savePoint;

    static {
        Factory factory = new Factory("Photo.java", Photo.class);
        capturePoint = makePoint(factory, "capturePhoto");
        pickPoint = makePoint(factory, "pickPhoto");
        savePoint = makePoint(factory, "savePhoto");
    }

    private static JoinPoint.StaticPart makePoint(Factory factory, String name) {
        return factory.makeSJP("method-execution", factory.makeMethodSig("1", name,
                "com.xiaomi.jr.feature.photo.Photo", "com.xiaomi.jr.hybrid.HybridRequest", "request", "",
                "com.xiaomi.jr.hybrid.HybridResponse"), 60);
    }

    static class PhotoRequest {
        @SerializedName("width")
        int width;

        @SerializedName("height")
        int height;
    }

    @HybridMethod(mode = HybridMode.Mode.CALLBACK, paramClazz = PhotoRequest.class)
    @HybridParams({Manifest.permission.CAMERA})
    public HybridResponse capturePhoto(HybridRequest<PhotoRequest> request) throws NoSuchMethodException {
        JoinPoint joinPoint = Factory.makeJP(capturePoint, this, this, request);
        return PERMISSIONS.aroundExecFeatureNeedPermissionMethod(
                new CapturePhotoClosure(new Object[]{this, request, joinPoint}).linkClosureAndJoinPoint(69648),
                permissions("capturePhoto"));
    }

    @HybridMethod(mode = HybridMode.Mode.CALLBACK, paramClazz = PhotoRequest.class)
    @HybridParams({Manifest.permission.READ_EXTERNAL_STORAGE})
    public HybridResponse pickPhoto(HybridRequest<PhotoRequest> request) throws NoSuchMethodException {
        JoinPoint joinPoint = Factory.makeJP(pickPoint, this, this, request);
        return PERMISSIONS.aroundExecFeatureNeedPermissionMethod(
                new PickPhotoClosure(new Object[]{this, request, joinPoint}).linkClosureAndJoinPoint(69648),
                permissions("pickPhoto"));
    }

    @HybridMethod(mode = HybridMode.Mode.CALLBACK, paramClazz = String.class)
    @HybridParams({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public HybridResponse savePhoto(HybridRequest<String> request) throws NoSuchMethodException {
        JoinPoint joinPoint = Factory.makeJP(savePoint, this, this, request);
        return PERMISSIONS.aroundExecFeatureNeedPermissionMethod(
                new SavePhotoClosure(new Object[]{this, request, joinPoint}).linkClosureAndJoinPoint(69648),
                permissions("savePhoto"));
    }

    private static HybridParams permissions(String method) throws NoSuchMethodException {
        return Photo.class.getDeclaredMethod(method, HybridRequest.class).getAnnotation(HybridParams.class);
    }

    static final Object capturePhoto_aroundBody0(Photo photo, HybridRequest request, JoinPoint joinPoint) {
        Context context = HybridUtils.getContext(request);
        Uri output = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForImage(request, intent, output);
        return HybridResponse.NO_RESPONSE;
    }

    static final Object pickPhoto_aroundBody2(Photo photo, HybridRequest request, JoinPoint joinPoint) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startForImage(request, intent, null);
        return HybridResponse.NO_RESPONSE;
    }

    /**
     * The answer goes through sendResponse, since the permission step does not pass a return
     * value on.
     */
    static final Object savePhoto_aroundBody4(Photo photo, HybridRequest request, JoinPoint joinPoint) {
        HybridResponse response;
        byte[] bytes = null;
        try {
            bytes = Base64.decode((String) request.getData(), Base64.DEFAULT);
        } catch (IllegalArgumentException | NullPointerException e) {
            // answered as an invalid param below
        }
        Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null) {
            response = new HybridResponse.InvalidParamResponse(request, "not a base64 image");
        } else {
            String uri = MediaStore.Images.Media.insertImage(HybridUtils.getContext(request).getContentResolver(),
                    bitmap, "photo_" + System.currentTimeMillis(), null);
            response = uri != null ? new HybridResponse(uri) : new HybridResponse(HybridResponse.CODE_ERROR, "cannot save image");
        }
        HybridUtils.sendResponse(request, response);
        return HybridResponse.NO_RESPONSE;
    }

    /**
     * Starts the camera or gallery; the result image, scaled to the asked size, is sent as base64.
     */
    private static void startForImage(final HybridRequest request, Intent intent, final Uri output) {
        PhotoRequest size = (PhotoRequest) request.getData();
        final int width = size != null && size.width > 0 ? size.width : DEFAULT_SIZE;
        final int height = size != null && size.height > 0 ? size.height : DEFAULT_SIZE;
        HybridUtils.invokeCallback(request, ACTION_START_ACTIVITY_FOR_RESULT, intent, new HybridInvoker.HybridCallback() {
            @Override
            public void respond(Object... result) {
                super.respond(result);
                int resultCode = (int) result[0];
                Intent data = (Intent) result[1];
                Uri uri = data != null && data.getData() != null ? data.getData() : output;
                if (resultCode != Activity.RESULT_OK || uri == null) {
                    HybridUtils.sendResponse(request, new HybridResponse(HybridResponse.CODE_ERROR, "cancelled"));
                    return;
                }
                Bitmap bitmap = Utils.scalePictureFromUri(HybridUtils.getContext(request), width, height, uri);
                if (bitmap == null) {
                    HybridUtils.sendResponse(request, new HybridResponse(HybridResponse.CODE_ERROR, "cannot read image"));
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                HybridUtils.sendResponse(request, new HybridResponse(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
            }
        });
    }
}
