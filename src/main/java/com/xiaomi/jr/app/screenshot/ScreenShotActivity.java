/*
 * Shows a dialog-style screen with a thumbnail of the screenshot whose path arrives in an intent
 * extra, plus online help, feedback and close actions. Each click handler, the back key and a
 * five-second timer reset ScreenshotManager before the screen closes. onCreate reads the path,
 * builds the views and then schedules the timer. finish clears pending handler callbacks, so the
 * timer cannot fire after closing, and notifies SideBarAspect once it is done.
 */
package com.xiaomi.jr.app.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.miui.supportlite.app.sidebar.SideBarAspect;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.apkdist.AppUrlConfig;
import com.xiaomi.jr.common.utils.BitmapUtils;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.screenshot.ScreenshotManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 截图提示操作弹窗
 */
public class ScreenShotActivity extends FragmentActivity {
    /**
     * Sent as the "from" parameter on the URLs opened by the help and feedback actions.
     */
    public static final String SCREEN_SHOT_TAG = "screen_shot";
    public static final String EXTRA_SCREEN_SHOT_PATH = "screen_shot_path";

    /**
     * Delay before the screen closes by itself.
     */
    private static final long AUTO_CLOSE_DELAY_MS = 5000;

    private String screenShotPath;
    /**
     * Bound to the main looper, so the auto-close runnable runs on the UI thread.
     */
    private Handler handler;

    public ScreenShotActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    private void dismiss() {
        ScreenshotManager.getInstance(getApplicationContext()).reset();
        finish();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            screenShotPath = intent.getStringExtra(EXTRA_SCREEN_SHOT_PATH);
        }
        // A missing intent and a missing or empty extra both leave the path empty and close the
        // screen.
        if (TextUtils.isEmpty(screenShotPath)) {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.container_layout).setOnClickListener(view -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.close_imageview).setOnClickListener(view -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.online_service_layout).setOnClickListener(view -> {
            // For example, HELP_HOME_URL gets from=screen_shot appended before it is opened.
            String url = StringUtils.appendParameter(UrlConstants.HELP_HOME_URL, "from", SCREEN_SHOT_TAG);
            DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.screen_shot_dialog_online_service), url);
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        findViewById(R.id.feedback_layout).setOnClickListener(view -> {
            String url = StringUtils.appendParameter(AppUrlConfig.APP_HOST_URL, "from", SCREEN_SHOT_TAG);
            DeeplinkUtils.openDeeplink(this, getResources().getString(R.string.feedback), url);
            // Like the other actions this resets ScreenshotManager before closing.
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The same pixel size is passed for both width and height when the file is decoded.
        int imageSize = getResources().getDimensionPixelSize(R.dimen.screen_shot_dialog_image_size);
        Bitmap bitmap = BitmapUtils.decodeBitmap(this, screenShotPath, imageSize, imageSize);
        if (bitmap == null) {
            dismiss();
        }
        ((ImageView)findViewById(R.id.screenshot_imageview)).setImageBitmap(bitmap);
    }

    @Override
    public void finish() {
        JoinPoint joinPoint = Factory.makeJP(finishJoinPoint, this, this);
        try {
            // Removing every callback cancels the pending auto-close, so dismiss cannot run again
            // after the activity has finished.
            handler.removeCallbacksAndMessages(null);
            super.finish();
            // Called after super.finish so the screen closes without a transition, as onCreate
            // also suppressed the opening one.
            overridePendingTransition(0, 0);
        } finally {
            // In finally, so SideBarAspect is notified even if finishing throws.
            SideBarAspect.aspectOf().afterFinishActivity(joinPoint);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not go through dismiss, so the reset is done here as well.
        ScreenshotManager.getInstance(getApplicationContext()).reset();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen opens without a transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_shot);
        initData();
        initView();
        // Scheduled last, so the five seconds start counting only after the views are built.
        handler.postDelayed(() -> {
            dismiss();
        }, AUTO_CLOSE_DELAY_MS);
    }

    /**
     * Set during class initialisation, before any instance can call finish.
     */
    private static JoinPoint.StaticPart finishJoinPoint = null;
    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("ScreenShotActivity.java", ScreenShotActivity.class);
        // Describes the execution of finish for SideBarAspect; it is created once for the class.
        finishJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "finish", "com.xiaomi.jr.app.screenshot.ScreenShotActivity", "", "", "", "void"), 81);
    }

}
