/*
 * Implements a single shared verifier that starts a liveness-detection screen and packages its
 * captured results for sending. Call setOptions before startVerification, because the action
 * counts are copied into the launch intent at start time. startVerification also keeps the
 * caller's callback data and return flag on the singleton, where getCallbackData and isReturnFlag
 * read them back later. The captured images and the delta string become either a multipart
 * VerifyRequest or a VerifyToken whose JSON holds the images encrypted with a caller-supplied key.
 */
package com.xiaomi.jr.facepp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.xiaomi.jr.ciphersuite.CipherSuite;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.facepp.ui.ResourceUtils;
import com.xiaomi.jr.verification.LoadingDialog;
import com.xiaomi.jr.verification.VerificationConfig;
import com.xiaomi.jr.verification.Verifier;
import com.xiaomi.jr.verification.api.VerifyRequest;
import com.xiaomi.jr.verification.token.VerifyToken;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class LivenessDetector implements Verifier {
    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static LivenessDetector INSTANCE = new LivenessDetector();
    private Object callbackData;
    private boolean returnFlag;
    /**
     * Defaults are 3 actions in total, of which 2 must pass; setOptions can override either value.
     */
    private int totalActionCount = 3;
    private int passActionCount = 2;

    private LivenessDetector() {
    }

    public static LivenessDetector getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean setOptions(Map<String, Object> options) {
        if (options != null && !options.isEmpty()) {
            // Values must be boxed Integers, because any other type makes this cast throw
            // ClassCastException.
            Integer totalActionCount = (Integer) options.get("total_action_count");
            if (totalActionCount != null) {
                this.totalActionCount = totalActionCount.intValue();
            }
            Integer passActionCount = (Integer) options.get("pass_action_count");
            if (passActionCount != null) {
                this.passActionCount = passActionCount.intValue();
            }
            // Returns true for any non-empty map, even one that has neither key.
            return true;
        }
        return false;
    }

    public Object getCallbackData() {
        return this.callbackData;
    }

    public boolean isReturnFlag() {
        return this.returnFlag;
    }

    @Override
    public void startVerification(Activity activity, Object callbackData, boolean returnFlag) {
        LoadingDialog.dismiss();
        Context context = activity.getApplicationContext();
        // Launches when there is no camera or there is a front camera, so the toast shows only
        // when a camera exists without a front one.
        if (!ResourceUtils.hasCamera() || ResourceUtils.hasFrontCamera()) {
            Intent intent = new Intent(context, LivenessDetectionActivity.class);
            intent.putExtra("detectorId", 1);
            intent.putExtra("qualityThreshold", 20);
            intent.putExtra("total_action_count", this.totalActionCount);
            intent.putExtra("pass_action_count", this.passActionCount);
            // Stored only when the activity is launched, and each launch overwrites what the
            // previous caller stored.
            this.callbackData = callbackData;
            this.returnFlag = returnFlag;
            // Required because the intent is started from the application context rather than from
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            VerificationConfig.trackEvent(context, R.string.stat_verification_start, null);
            return;
        }
        Utils.showToast(context, R.string.use_front_camera, Toast.LENGTH_LONG);
    }

    @Override
    public VerifyRequest buildRequest(Object... args) {
        VerifyRequest request = new VerifyRequest();
        request.type = 2;
        if (args[0] != null) {
            request.imagePart = MultipartBody.Part.createFormData("image", "no-name", RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) args[0]));
        }
        if (args[1] != null) {
            request.imageEnvPart = MultipartBody.Part.createFormData("imageEnv", "no-name", RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) args[1]));
        }
        request.delta = (String) args[2];
        return request;
    }

    @Override
    public VerifyToken buildToken(String key, Object... args) {
        VerifyToken token = new VerifyToken();
        VerificationRequest request = new VerificationRequest();
        request.threshold = 4;
        request.image = CipherSuite.encrypt(CIPHER_TRANSFORMATION, (byte[]) args[0], key);
        request.imageEnv = CipherSuite.encrypt(CIPHER_TRANSFORMATION, (byte[]) args[1], key);
        request.delta = (String) args[2];
        token.token = new Gson().toJson(request);
        return token;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
