package com.xiaomi.jr.feature.bankcard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks the source of a bank-card photo: the camera (with the card frame drawn over the screen) or
 * the gallery. The chosen image is copied to the cache and its path returned under
 * {@link BankCardConstants#IMAGE_PATH_KEY}.
 */
public class BankCardSelectSourceActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    private static JoinPoint.StaticPart startPoint;
    private static JoinPoint.StaticPart failurePoint;
    private static JoinPoint.StaticPart createPoint;
    private static JoinPoint.StaticPart resumePoint;

    static {
        Factory factory = new Factory("BankCardSelectSourceActivity.java", BankCardSelectSourceActivity.class);
        startPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 60);
        failurePoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "e",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:java.lang.Throwable:[Ljava.lang.String;",
                "message:t:options", "", "void"), 70);
        createPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate",
                "com.xiaomi.jr.feature.bankcard.BankCardSelectSourceActivity", "android.os.Bundle", "state", "", "void"), 80);
        resumePoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume",
                "com.xiaomi.jr.feature.bankcard.BankCardSelectSourceActivity", "", "", "", "void"), 90);
    }

    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
        run(new SelectSourceActivityTask(new Object[]{this, this, Factory.makeJP(createPoint, this, this, savedInstanceState)}));
        FrameLayout root = new FrameLayout(this);
        root.addView(new OverLayerTopView(this));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button camera = new Button(this);
        camera.setText(R.string.bankcard_take_photo);
        camera.setOnClickListener(v -> startCamera());
        Button album = new Button(this);
        album.setText(R.string.bankcard_pick_album);
        album.setOnClickListener(v -> start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM));
        buttons.addView(camera);
        buttons.addView(album);
        root.addView(buttons, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        run(new SelectSourceResumeTask(new Object[]{this, this, Factory.makeJP(resumePoint, this, this)}));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", cameraUri);
    }

    private void startCamera() {
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAMERA);
    }

    private void start(Intent intent, int requestCode) {
        String message = "select bank card image from " + (requestCode == REQUEST_CAMERA ? "camera" : "album");
        String[] options = new String[0];
        run(new SelectSourceStartTask(new Object[]{this, message, options,
                Factory.makeJP(startPoint, this, null, message, options)}));
        try {
            startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            fail("cannot start image source", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            return;
        }
        File file = new File(getCacheDir(), "bankcard_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            fail("cannot copy bank card image", e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(BankCardConstants.IMAGE_PATH_KEY, file.getPath()));
        finish();
    }

    private void fail(String message, Throwable t) {
        String[] options = new String[0];
        run(new SelectSourceFailureTask(new Object[]{this, message, t, options,
                Factory.makeJP(failurePoint, this, null, new Object[]{message, t, options})}));
    }

    private static void run(AroundClosure closure) {
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(4112));
        } catch (Throwable ignored) {
            // logging never fails the page
        }
    }

    static final void startAroundBody(BankCardSelectSourceActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void failureAroundBody(BankCardSelectSourceActivity activity, String message, Throwable t,
                                        String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, t, options);
    }

    static final void activityAroundBody(BankCardSelectSourceActivity activity, BankCardSelectSourceActivity target, JoinPoint joinPoint) {
        MifiLog.d("open " + target.getClass().getSimpleName());
    }

    static final void resumeAroundBody(BankCardSelectSourceActivity activity, BankCardSelectSourceActivity target, JoinPoint joinPoint) {
        MifiLog.d("resume " + target.getClass().getSimpleName());
    }
}
