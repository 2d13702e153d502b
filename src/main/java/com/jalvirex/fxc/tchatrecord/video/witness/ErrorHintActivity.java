/*
 * Shows the failure screen for the video witness step. It reads an error message and an optional
 * title from the launching intent and offers two ways out. Going back, by the hardware key or the
 * back view, reports error_no -1 through setCallbackResult and then finishes. Reload starts
 * TChatVideoRecordActivity again with the same extras and finishes without reporting. onCreate
 * must call findViews before initViews and setListeners, because both use the fields it fills.
 */
package com.jalvirex.fxc.tchatrecord.video.witness;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.thinkive.framework.JalvirexInitializer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.fxc.open.base.CallbackCompatActivity;
import com.jalvirex.fxc.tchatrecord.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  视频见证失败提示页面
 */
public class ErrorHintActivity extends CallbackCompatActivity {
    private View ivBack;
    private View reloadVideo;
    private TextView tvNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fxc_kh_tchat_recvideo_error_hint);
        findViews();
        initViews();
        setListeners();
    }

    /**
     * Builds {error_no, error_info} in a Runnable posted to the framework handler, so
     * setCallbackResult runs later rather than during this call. A JSONException is only printed,
     * so a partly filled object can still be passed on.
     */
    private void postWitnessResultToH5( final int errorNo, final String message ) {
        JalvirexInitializer.getInstance().getHandler().post( new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put( "error_no", errorNo );
                    result.put( "error_info", message );
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
                setCallbackResult( result );

            }
        } );
    }

    public void findViews() {
        ivBack = findViewById(R.id.tv_back);
        reloadVideo = findViewById(R.id.fxc_kh_restart_video);
        tvNotes = (TextView) findViewById(R.id.tv_video_failed_notes);
    }

    protected void initViews() {
        String errorMsg = getIntent().getStringExtra("errorMsg");
        tvNotes.setText(errorMsg);
        String titleString = getIntent().getStringExtra( "titleString" );
        // When the titleString extra is missing or empty, the title from the layout stays as it
        // is.
        if ( !TextUtils.isEmpty( titleString ) ) {
            ( (TextView) findViewById( R.id.tv_title ) ).setText( titleString );
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the same -1 result as the back view, so the caller gets a callback whichever way
        // the user leaves.
        postWitnessResultToH5( -1, "用户主动返回" );
        finish();

    }

    public void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                postWitnessResultToH5( -1, "用户主动返回" );
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        reloadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Disabling the button first stops a quick second tap from starting a second
                // recording activity before this one has finished.
                reloadVideo.setEnabled(false);
                // restart recording with the original extras
                Intent intent = new Intent(ErrorHintActivity.this, TChatVideoRecordActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
