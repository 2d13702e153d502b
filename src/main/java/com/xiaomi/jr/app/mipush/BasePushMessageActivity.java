package com.xiaomi.jr.app.mipush;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.lifecycle.ForegroundListener;
import com.xiaomi.jr.common.utils.ImageUrlBuilder;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import org.aspectj.lang.JoinPoint;

/**
 * A banner that shows an online push message (the "com.xiaomi.jr.extra_online_message" extra):
 * title, icons and background; a tap opens the message's link.
 */
public abstract class BasePushMessageActivity extends android.app.Activity implements ForegroundListener {
    public static final String EXTRA_ONLINE_MESSAGE = "com.xiaomi.jr.extra_online_message";

    protected OnlinePushMessage pushMessage;
    protected ImageView rightIconView;
    protected int rightIconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; subclasses must check before bindViews or action, which
        // read it directly.
        pushMessage = getIntent().getParcelableExtra(EXTRA_ONLINE_MESSAGE);
        // Pixel size handed to ImageUrlBuilder when the left icon is loaded.
        rightIconSize = getResources().getDimensionPixelSize(R.dimen.push_icon_size);
    }

    /**
     * Fills the banner's views from the message.
     */
    protected void bindViews() {
        ((TextView) findViewById(R.id.title)).setText(pushMessage.title);
        ImageView leftIcon = findViewById(R.id.left_icon);
        // Without an icon address the view is hidden, so no blank slot stays.
        if (!TextUtils.isEmpty(pushMessage.leftIcon)) {
            Glide.with(this).load(ImageUrlBuilder.resize(pushMessage.leftIcon, rightIconSize)).into(leftIcon);
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        rightIconView = findViewById(R.id.right_icon);
        // Background styling runs last, once the views are found.
        applyBackgroundStyle_aroundBody2(this, null);
    }

    /**
     * Opens the message's link and reports the click.
     */
    protected void action() {
        onItemClick_aroundBody0(this, null);
    }

    static final void onItemClick_aroundBody0(BasePushMessageActivity activity, JoinPoint joinPoint) {
        OnlinePushMessage message = activity.pushMessage;
        // The click is tracked whether or not the message has a link.
        SensorsTracker.getInstance().track("$AppClick", message.stat);
        if (!TextUtils.isEmpty(message.url)) {
            DeeplinkUtils.openDeeplink(activity, null, message.url);
        }
    }

    /**
     * A gradient of bgGradient's colours, else the bgColor; unreadable colours keep the layout's.
     */
    static final void applyBackgroundStyle_aroundBody2(BasePushMessageActivity activity, JoinPoint joinPoint) {
        OnlinePushMessage message = activity.pushMessage;
        View root = activity.findViewById(R.id.push_message_root);
        try {
            // A gradient needs at least two colours; a single entry falls back to bgColor.
            if (message.bgGradient != null && message.bgGradient.length > 1) {
                int[] colors = new int[message.bgGradient.length];
                for (int i = 0; i < colors.length; i++) {
                    // One unparsable colour drops the whole gradient; the catch below then keeps
                    // the layout's background.
                    colors[i] = Color.parseColor(message.bgGradient[i]);
                }
                root.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
            } else if (!TextUtils.isEmpty(message.bgColor)) {
                root.setBackgroundColor(Color.parseColor(message.bgColor));
            }
        } catch (IllegalArgumentException e) {
            MifiLog.w("push", "bad push background: " + e.getMessage());
        }
    }
}
