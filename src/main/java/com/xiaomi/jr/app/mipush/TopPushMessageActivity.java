/*
 * Shows an online push message as a banner that slides in from the top. The banner closes in three
 * ways: automatically after the message duration (or 5 seconds), on an upward fling of at least 50
 * pixels, or on a tap, which runs action() first. onCreate sets up the handler, exposure tracking
 * and gestures before binding views. onDestroy removes the pending dismiss message.
 */
package com.xiaomi.jr.app.mipush;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.lifecycle.ForegroundListener;
import com.xiaomi.jr.common.utils.ImageUrlBuilder;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

public class TopPushMessageActivity extends BasePushMessageActivity implements Handler.Callback, ForegroundListener {
    /**
     * Measured in the pixel units of MotionEvent.getY.
     */
    private static final int FLING_DISTANCE_THRESHOLD = 50;

    /**
     * Used whenever the message duration is zero or negative.
     */
    private static final int DISMISS_DELAY_MS = 5 * 1000;

    private GestureDetector gestureDetector;
    private Handler handler;

    /**
     * An animation id of 0 tells overridePendingTransition to play no animation for that side.
     */
    private static final int NO_ANIM_OFFSET = 0;

    @Override
    protected void bindViews() {
        // The base class binds the shared views; this adds the subtitle and the right icon.
        super.bindViews();

        ((TextView) findViewById(R.id.subtitle)).setText(pushMessage.subtitle);

        // With no icon URL, the default arrow drawable is shown; otherwise the image is loaded,
        // resized to rightIconSize.
        if (TextUtils.isEmpty(pushMessage.rightIcon)) {
            rightIconView.setBackgroundResource(R.drawable.push_arrow);
        } else {
            Glide.with(this).load(ImageUrlBuilder.resize(pushMessage.rightIcon, rightIconSize)).into(rightIconView);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so the exit slide-out replaces the default transition.
        overridePendingTransition(NO_ANIM_OFFSET, R.anim.push_top_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The only message ever sent is the delayed dismiss, so any message closes the banner.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the slide-in applies to this launch.
        overridePendingTransition(R.anim.push_top_in, NO_ANIM_OFFSET);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_push_message);

        // Returning here leaves handler and gestureDetector null, which is why onDestroy checks
        // handler.
        if (pushMessage == null) {
            MifiLog.v("push info is null");
            finish();
            return;
        }

        handler = new Handler(this);

        SensorsTracker.getInstance().track("AppExpose", pushMessage.stat);

        // For example, a duration of 3000 dismisses after 3000 ms, while 0 or -1 falls back to
        // 5000 ms.
        handler.sendEmptyMessageDelayed(0, pushMessage.duration > 0 ? pushMessage.duration: DISMISS_DELAY_MS);

        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    // Y grows downward, so an upward swipe is negative. From 300 to 240 gives -60,
                    // which meets the threshold; ending at 260 gives -40, which does not.
                    float offsetY = e2.getY() - e1.getY();
                    // an upward swipe long enough dismisses the message
                    if (offsetY < 0 && -offsetY >= FLING_DISTANCE_THRESHOLD) {
                        finish();
                        return true;
                    } else {
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                } else {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The message's action runs before the banner closes.
                action();
                finish();
                return super.onSingleTapUp(e);
            }
        });

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the delayed dismiss so finish is not called after the activity is destroyed.
            handler.removeMessages(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go through the gesture detector, which decides between fling and tap.
        return gestureDetector.onTouchEvent(event);
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logMessage(TopPushMessageActivity activity, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        // Forwards the text and options to MifiLog at debug level; the activity and join point are
        // unused.
        com.xiaomi.jr.common.utils.MifiLog.d(message, options);
    }
}
