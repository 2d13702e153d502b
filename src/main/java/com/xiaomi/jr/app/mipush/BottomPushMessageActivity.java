package com.xiaomi.jr.app.mipush;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import org.aspectj.lang.JoinPoint;

/**
 * A banner at the bottom of the screen with an optional button; the button or a tap on the
 * banner opens the message's link.
 */
public class BottomPushMessageActivity extends BasePushMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_push_message);
        // A missing message closes the activity before any view reads it.
        if (pushMessage == null) {
            logPushWarning(this, "push info is null", new String[0], null);
            finish();
            return;
        }
        // Exposure is tracked once per creation, before the views are bound.
        SensorsTracker.getInstance().track("AppExpose", pushMessage.stat);
        bindViews();
        TextView button = findViewById(R.id.button);
        // Without button text the button is hidden; a tap on the banner still opens the link.
        if (TextUtils.isEmpty(pushMessage.button)) {
            button.setVisibility(android.view.View.GONE);
        } else {
            button.setText(pushMessage.button);
            button.setOnClickListener(v -> {
                action();
                finish();
            });
        }
        // Button and banner run the same action and both close the banner.
        findViewById(R.id.push_message_root).setOnClickListener(v -> {
            action();
            finish();
        });
    }

    static final void logPushWarning(BottomPushMessageActivity activity, String text, String[] options, JoinPoint joinPoint) {
        MifiLog.w(text, options);
    }
}
