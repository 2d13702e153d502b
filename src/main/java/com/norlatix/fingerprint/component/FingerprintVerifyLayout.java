/*
 * A fingerprint prompt panel that shows the current recognition state as a coloured hint and
 * passes user actions to a FingerprintVerifyCallback. Child views are looked up once after
 * inflation, so the layout only works when inflated from XML that contains those ids. Callers
 * drive it through setFingerprintState, which maps each FingerprintState to a hint. The failed and
 * invalid states also post a delayed callback, and a no-match hint goes back to the initial text
 * on its own. Detaching resets the hint to the initial state.
 */
package com.norlatix.fingerprint.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norlatix.common.util.MiuiUtils;
import com.norlatix.counter.verify.ValidateReason;
import com.norlatix.fingerprint.R;
import com.norlatix.fingerprint.common.FingerprintState;
import com.norlatix.fingerprint.callback.FingerprintVerifyCallback;
import com.norlatix.wallet.click.ThrottledClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

// 指纹校验点击密码使用页面
public class FingerprintVerifyLayout extends ConstraintLayout {
    private final static String TAG = "FingerprintVerifyLayout";
    /**
     * Delay in milliseconds before a no-match hint reverts and before failed or invalid outcomes
     * reach the callback, so the hint is shown first.
     */
    private static final int DELAY_MS = 1200;
    /**
     * Set by setUsePassCallBack and may be null, so every use checks it; the delayed lambdas read
     * it again, so a callback cleared in the meantime is not called.
     */
    private FingerprintVerifyCallback verifyCallback;
    private TextView hintView;

    public FingerprintVerifyLayout(Context context) {
        this(context, null);
    }

    public FingerprintVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Runs from onFinishInflate; hintView stays null until then, so state changes must come after
     * inflation.
     */
    private void initViews() {
        TextView passwordView = findViewById(R.id.tv_pwd_verify_fp);
        // Taps pass through ThrottledClickListener before a USER_TRIGGER verification request is
        // sent.
        passwordView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                if (verifyCallback != null) {
                    verifyCallback.onVerifyRequested(ValidateReason.USER_TRIGGER);
                }
            }
        });
        findViewById(R.id.iv_close_verify_fp).setOnClickListener(v -> {
            FingerprintVerifyCallback c = verifyCallback;
            if (c != null) {
                c.onClose();
            }
            // Reports the click to the analytics auto-track helper after the callback has run.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The standalone fingerprint icon is hidden when MiuiUtils reports an on-screen
        // fingerprint sensor, and shown otherwise.
        findViewById(R.id.iv_icon_verify_fp).setVisibility(MiuiUtils.isScreenFingerprintSupported() ? View.GONE : View.VISIBLE);
        hintView = findViewById(R.id.tv_hint_verify_fp);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "detach from window");
        // Resets the hint so a reattached panel starts from the initial state rather than a stale
        // result.
        setFingerprintState(FingerprintState.STATE_IDENTIFY_INIT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setUsePassCallBack(FingerprintVerifyCallback callback) {
        Log.d(TAG, "set pass call back is null: " + (callback == null));
        verifyCallback = callback;
    }

    private void showStateDefault(FingerprintState state) {
        showStateWithMessage(state, "");
    }

    /**
     * An empty message falls back to the state's description resource, and the text colour always
     * comes from the state. For NOMATCH a runnable is posted that redraws INIT after DELAY_MS: a
     * mismatch hint shown at t=0 turns back to the initial hint at t=1200 ms.
     */
    private void showStateWithMessage(FingerprintState state, String message) {
        Log.d(TAG, "show state: " + state.toString() + ", msg: " + message);
        if (!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        } else {
            hintView.setText(state.getDescriptionResId());
        }
        int color = getResources().getColor(state.getColorResId());
        hintView.setTextColor(color);
        if (state == FingerprintState.STATE_IDENTIFY_NOMATCH) {
            postDelayed(() -> showStateDefault(FingerprintState.STATE_IDENTIFY_INIT), DELAY_MS);
        }
    }

    public void setFingerprintState(FingerprintState state) {
        Log.d(TAG, "update finger state: " + state);
        // INIT and any state not listed below both go to onIdentifyInit.
        switch (state) {
            case STATE_IDENTIFY_INIT:
            default:
                onIdentifyInit();
                break;
            case STATE_IDENTIFY_START:
                onIdentifyStart();
                break;
            case STATE_IDENTIFY_SUCCESS:
                onIdentifySuccess();
                break;
            case STATE_IDENTIFY_FAILED:
                showErrorMessage(state.getErrorMessage());
                break;
            case STATE_IDENTIFY_NOMATCH:
                onNoMatch();
                break;
            case STATE_FINGERPRINT_INVALID:
                onFingerprintInvalid();
                break;
        }
    }

    /**
     * Shows the failed hint, then after DELAY_MS asks the callback for password verification with
     * reason ERROR. The field is null-checked now and again when the lambda fires.
     */
    public void showErrorMessage(String msg) {
        showStateDefault(FingerprintState.STATE_IDENTIFY_FAILED);
        if (verifyCallback != null) {
            postDelayed(() -> {
                FingerprintVerifyCallback c = verifyCallback;
                if (c != null) {
                    c.onVerifyRequested(ValidateReason.ERROR);
                }
            }, DELAY_MS);
        }
    }

    public void onIdentifyInit() {
        showStateDefault(FingerprintState.STATE_IDENTIFY_INIT);
    }

    public void onIdentifyStart() {
        showStateDefault(FingerprintState.STATE_IDENTIFY_START);
    }

    /**
     * Shows the invalid hint, then after DELAY_MS reports the invalid fingerprint to the callback,
     * with the field null-checked at posting time and again when the lambda fires.
     */
    public void onFingerprintInvalid() {
        showStateDefault(FingerprintState.STATE_FINGERPRINT_INVALID);
        if (verifyCallback != null) {
            postDelayed(() -> {
                FingerprintVerifyCallback c = verifyCallback;
                if (c != null) {
                    c.onFingerprintInvalid();
                }
            }, DELAY_MS);
        }
    }

    public void onIdentifySuccess() {
        showStateDefault(FingerprintState.STATE_IDENTIFY_SUCCESS);
    }

    public void onNoMatch() {
        showStateDefault(FingerprintState.STATE_IDENTIFY_NOMATCH);
    }
}
