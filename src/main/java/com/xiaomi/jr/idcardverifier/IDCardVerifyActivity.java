package com.xiaomi.jr.idcardverifier;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.cert.config.CertConstants;
import com.xiaomi.jr.cert.config.CertResponseParser;
import com.xiaomi.jr.cert.http.CertHttpManager;
import com.xiaomi.jr.cert.http.CertResponse;
import com.norlatix.facelive.task.CameraHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.idcardverifier.utils.IdCardVerifyConfig;

import java.io.IOException;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Scans the ID card with the Megvii ID-card quality SDK. The SDK needs its licence: without one
 * (the stand-in grants none) the page reports a cancelled verification. With it, the front and
 * then the back of the card are taken from the camera frames the SDK finds fit, sent with the
 * launcher's parameters to the certification server, and its answer is shown in
 * VerifyResultActivity (unless the caller skips that page) and returned to the caller.
 */
public class IDCardVerifyActivity extends FragmentActivity implements TextureView.SurfaceTextureListener {
    private static final String VERIFY_URL = CertConstants.baseUrl + "idcard/verify";
    private static final int REQUEST_RESULT = 1;
    private static final JoinPoint.StaticPart qualityPoint;
    private static final JoinPoint.StaticPart logPoint;

    static {
        Factory factory = new Factory("IDCardVerifyActivity.java", IDCardVerifyActivity.class);
        qualityPoint = factory.makeSJP("method-call", factory.makeMethodSig("2", "onQuality",
                "com.xiaomi.jr.idcardverifier.IDCardVerifyActivity", "d.c.b.d.a.a_2", "result", "", "void"), 90);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog",
                "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 60);
    }

    private final d.c.b.a assessment = new d.c.b.a();
    private final CameraHelper cameraHelper = new CameraHelper();
    private TextView promptView;
    private Rect cardArea;
    private volatile boolean scanning;
    private byte[] frontImage;
    private d.c.b.d.a.a_2 backResult;
    private CertResponse verifyResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new d.c.b.b_2(getApplicationContext()).a() <= 0) {
            MifiLog.d("ID-card quality SDK has no licence");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_idcard_verify);
        promptView = findViewById(R.id.idcard_prompt);
        ((TextureView) findViewById(R.id.idcard_preview)).setSurfaceTextureListener(this);
        log(1, "id card verify of " + getIntent().getStringExtra("partnerId") + ", log " + getIntent().getStringExtra("logId"));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Camera camera = cameraHelper.openCamera(this, Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) {
            MifiLog.d("camera failed");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // the card fills four fifths of the frame's width, in the card's 1.58 proportion
        int cardWidth = size.width * 4 / 5 & ~1;
        int cardHeight = Math.min((int) (cardWidth / 1.58f), size.height) & ~1;
        cardArea = new Rect((size.width - cardWidth) / 2 & ~1, (size.height - cardHeight) / 2 & ~1, 0, 0);
        cardArea.right = cardArea.left + cardWidth;
        cardArea.bottom = cardArea.top + cardHeight;
        cameraHelper.setPreviewCallback((data, c) -> onFrame(data, size.width, size.height));
        cameraHelper.setPreviewTexture(surface);
        scan();
    }

    private void scan() {
        frontImage = null;
        promptView.setText(R.string.idcard_scan_front);
        scanning = true;
    }

    /** A frame the SDK finds fit (and not under the caller's least photo length) gives the front, then the back. */
    private void onFrame(byte[] nv21, int width, int height) {
        if (!scanning) {
            return;
        }
        d.c.b.d.a.a_2 result = assessment.a(nv21, width, height, cardArea);
        if (!result.a || result.c.length < getIntent().getIntExtra("minPhotoLength", 0)) {
            quality(3, result);
        } else if (frontImage == null) {
            quality(1, result);
            frontImage = result.c;
            promptView.setText(R.string.idcard_scan_back);
        } else {
            quality(2, result);
            scanning = false;
            backResult = result;
            final byte[] front = frontImage;
            new Thread(() -> {
                CertResponse response = verify(front, result.c);
                runOnUiThread(() -> showResult(response));
            }).start();
        }
    }

    private CertResponse verify(byte[] front, byte[] back) {
        Bundle args = getIntent().getExtras();
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : IdCardVerifyConfig.getParams().entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (String key : new String[]{"logId", "processId", "sign", "signTimeStamp", "feePartnerId"}) {
            if (!TextUtils.isEmpty(args.getString(key))) {
                body.addFormDataPart(key, args.getString(key));
            }
        }
        body.addFormDataPart("needBindPartnerId", String.valueOf(args.getBoolean("needBindPartnerId")))
                .addFormDataPart("front", "front.jpg", RequestBody.create(MediaType.parse("image/jpeg"), front))
                .addFormDataPart("back", "back.jpg", RequestBody.create(MediaType.parse("image/jpeg"), back));
        Request request = new Request.Builder().url(VERIFY_URL).post(body.build()).build();
        try (Response response = CertHttpManager.getInstance(this).getClient().newCall(request).execute()) {
            CertResponse result = CertResponseParser.parseResponse(response, CertResponse.class);
            return result != null ? result : new CertResponse(-1, "HTTP " + response.code());
        } catch (IOException e) {
            return new CertResponse(-1, e.getMessage());
        }
    }

    private void showResult(CertResponse response) {
        verifyResult = response;
        log(2, "id card verify result " + response.getErrCode() + " " + response.getErrDesc());
        quality(response.isSuccess() ? 5 : 4, backResult);
        if (getIntent().getBooleanExtra(response.isSuccess() ? "skipDefaultSuccessPage" : "skipDefaultFailurePage", false)) {
            finishWithResult();
        } else {
            startActivityForResult(new Intent(this, VerifyResultActivity.class).putExtra("verifyResult", response), REQUEST_RESULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESULT) {
            if (resultCode == VerifyResultActivity.RESULT_RESCAN) {
                scan();
            } else {
                finishWithResult();
            }
        }
    }

    private void finishWithResult() {
        setResult(verifyResult.isSuccess() ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("verifyResult", verifyResult));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanning = false;
        cameraHelper.release();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraHelper.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** The SDK's result of a frame, by step: 1 front, 2 back, 3 retry, 4 failed, 5 done. */
    private void quality(int step, d.c.b.d.a.a_2 result) {
        Object[] state = {this, this, result, Factory.makeJP(qualityPoint, this, this, result)};
        AroundClosure closure = step == 1 ? new IdCardVerifyActivityCallA(state) : step == 2 ? new IdCardVerifyActivityCallB(state)
                : step == 3 ? new IdCardVerifyActivityCallC(state) : step == 4 ? new IdCardVerifyActivityCallD(state)
                : new IdCardVerifyActivityCallE(state);
        try {
            closure.linkClosureAndJoinPoint(4112).proceed();
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    private void log(int step, String message) {
        String[] options = new String[0];
        Object[] state = {this, message, options, Factory.makeJP(logPoint, this, null, message, options)};
        AroundClosure closure = step == 1 ? new IdCardVerifyStringCallA(state) : new IdCardVerifyStringCallB(state);
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(closure.linkClosureAndJoinPoint(4096));
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    static final void firstCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: front " + result);
    }

    static final void secondCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: back " + result);
    }

    static final void thirdCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: retry " + result);
    }

    static final void fourthCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: failed " + result);
    }

    static final void fifthCallBody(IDCardVerifyActivity activity, IDCardVerifyActivity target, d.c.b.d.a.a_2 result, JoinPoint joinPoint) {
        MifiLog.d("id card quality: done " + result);
    }

    static final void firstLogCallBody(IDCardVerifyActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static final void secondLogCallBody(IDCardVerifyActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
