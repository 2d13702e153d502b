/*
 * Shows the outcome of a verification, passed in as the CertResponse extra verifyResult, then
 * closes with a result code that tells the caller what the user chose. On success only the
 * complete button is shown; on failure, rescan and cancel are shown instead. The action bar's back
 * button also reports cancel. The description text comes from getResultDesc, which maps the
 * response's error code to a string.
 */
package com.xiaomi.jr.idcardverifier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.supportlite.app.Activity;
import com.miui.supportlite.app.SupportActionBar;
import com.miui.supportlite.guide.OuterScreenTipHandler;
import com.miui.supportlite.guide.ScreenTipHandler;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.cert.http.CertResponse;

public class VerifyResultActivity extends Activity {
    /**
     * Returned through setResult; the caller tells rescan, complete and cancel apart by these
     * values.
     */
    public static final int RESULT_RESCAN = 100;
    public static final int RESULT_COMPLETE = 101;
    public static final int RESULT_CANCEL = 102;

    static {
        // Runs once, when the class is first loaded, registering this screen with both tip
        // handlers before any instance exists.
        ScreenTipHandler.registerActivity(VerifyResultActivity.class);
        OuterScreenTipHandler.registerOuterTipActivity(VerifyResultActivity.class);
    }

    private ViewStub hasBoundHintStub;
    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultDesc;
    private CertResponse verifyResult;
    private Button completeButton;
    private Button rescanButton;
    private Button cancelButton;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_verify_result);
        init();
    }

    private void init() {
        SupportActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.id_card_verify);
            View backButton = actionBar.getBackButton();
            if (backButton != null) {
                backButton.setOnClickListener(v -> {
                    setResult(RESULT_CANCEL);
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
            }
        }


        hasBoundHintStub = findViewById(R.id.identity_has_bound_hint_stub);
        resultIcon = findViewById(R.id.verify_result_content_icon);
        resultTitle = findViewById(R.id.verify_result_content_title);
        resultDesc = findViewById(R.id.verify_result_content_desc);

        completeButton = findViewById(R.id.complete_button);
        completeButton.setOnClickListener(v -> {
            setResult(RESULT_COMPLETE);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rescanButton = findViewById(R.id.rescan_button);
        rescanButton.setOnClickListener(v -> {
            setResult(RESULT_RESCAN);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCEL);
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        // Without an intent or without the extra, verifyResult stays null. The layout's own icon,
        // texts and button visibilities are then left as they are.
        Intent intent = getIntent();
        if (intent != null) {
            verifyResult = intent.getParcelableExtra("verifyResult");
        }

        if (verifyResult != null) {
            boolean isSuccess = verifyResult.isSuccess();
            int resultCode = verifyResult.getErrCode();

            resultIcon.setImageResource(isSuccess ? R.drawable.icon_verify_success
                    : R.drawable.icon_verify_failed);
            resultTitle.setText(isSuccess ? R.string.verify_identity_result_success
                    : R.string.verify_identity_result_failed);
            resultDesc.setText(getResultDesc(resultCode));

            // Exactly one choice is offered per outcome: success shows only complete, and failure
            // shows rescan and cancel.
            completeButton.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
            rescanButton.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
            cancelButton.setVisibility(isSuccess ? View.GONE : View.VISIBLE);

            // Code 100010 also inflates the has-bound hint stub, in addition to its description
            // text. init runs once per onCreate, so the stub is inflated at most once per
            // instance.
            if (resultCode == 100010) {
                hasBoundHintStub.inflate();
            }
        }
    }

    /**
     * Several codes share one text: 100007 and 100008 give the reflected-light text, and 100001,
     * 100002, 100003 and -1 give the network text. A code not listed, for example 123, falls to
     * the default text, as 100006 does.
     */
    private String getResultDesc(int resultCode) {
        String result;
        switch (resultCode) {
            case 200:
                result = getString(R.string.verify_identity_result_success_desc);
                break;
            case 100007:
            case 100008:
                result = getString(R.string.verify_identity_result_failed_desc_reflected_light);
                break;
            case 100011:
                result = getString(R.string.verify_identity_result_failed_desc_card_expire);
                break;
            case 100009:
                result = getString(R.string.verify_identity_result_failed_desc_xiaomi_id_has_bound);
                break;
            case 100010:
                result = getString(R.string.verify_identity_result_failed_desc_identity_has_bound);
                break;
            case 100001:
            case 100002:
            case 100003:
            case -1:
                result = getString(R.string.verify_identity_result_failed_desc_network_exception);
                break;
            case 100006:
            default:
                result = getString(R.string.verify_identity_result_failed_desc_default);
                break;
        }
        return result;
    }
}
