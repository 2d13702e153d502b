package com.norlatix.facelive.ui;

import android.app.Activity;
import android.content.Intent;

import com.norlatix.facelive.ui2.FaceContract;

/**
 * Liveness screen of the native and js flows ("face_native", "face_js"): the same detection as the
 * eID screen, but the images are checked by verifyFaceV2, and the check's code, "pass" and
 * "resultDetail" go back to the caller with RESULT_OK (the caller reads "errCode").
 */
public class FaceLiveFragment_FaceV2 extends FaceLiveFragment_Eid {

    @Override
    protected void submitFace(String imageBest, String imageEnv, String delta) {
        ((FaceContract.Presenter) getPresenter()).verifyFaceV2(imageBest, imageEnv, delta);
    }

    @Override
    public void onVerifyResult(int errCode, String pass, String resultDetail) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("errCode", errCode);
        intent.putExtra("pass", pass);
        intent.putExtra("resultDetail", resultDetail);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
