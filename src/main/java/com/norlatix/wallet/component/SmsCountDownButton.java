/*
 * A button that counts down between SMS sends. startCountDown starts a CountdownTimer round only
 * while the button is restartable. A static callback holds the button weakly, updates the
 * remaining seconds and text on each tick, and restores the restart text, colour and
 * restartability on completion or failure. Clicks while restartable go to the OnRestartListener,
 * which is expected to call startCountDown again; clicks during a round switch the button to
 * showing progress. The inProgress flag decides whether the button shows the formatted countdown
 * while disabled, or the restart text while enabled.
 */
package com.norlatix.wallet.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norlatix.common.task.CountdownTimer;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

/**
 * 短信发送倒计时按钮
 */
@SuppressLint("AppCompatCustomView")
public class SmsCountDownButton extends Button {
    private static final int defaultTextColorRes = R.color.norlatix_home_action_bar_username_text_color;
    private static final int hintColorRes = R.color.norlatix_color_input_hint;

    private int progressText;
    private int restartText;
    /**
     * -1 means unset. Any non-negative value is treated as a colour resource id and resolved in
     * onComplete, unlike countDownTextColor, which is used as a colour directly.
     */
    private int resendTextColor = -1;
    /**
     * -1 means unset; any other value is used directly as a colour, not as a resource id.
     */
    private int countDownTextColor = -1;

    /**
     * When false, ticks still update remainingSeconds but leave the text alone, so a round can run
     * without showing progress until the user taps.
     */
    private boolean inProgress;
    /**
     * True when no round is running. It is cleared when a round is scheduled and set again by
     * onComplete.
     */
    private boolean restartable = true;

    private int totalSeconds;
    private int remainingSeconds;

    private OnRestartListener restartListener;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (canRestart()) {
                if (restartListener != null) {
                    restartListener.onRestart();
                }
            } else {
                // 点击 show progress
                setIsShowProgress(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public SmsCountDownButton(Context context) {
        this(context, null);
    }

    public SmsCountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsCountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(clickListener);
    }

    private void setIsShowProgress(boolean isShowProgress) {
        this.inProgress = isShowProgress;

        updateButtonState();
    }

    public void setCountDownTextColor(int textColor) {
        this.countDownTextColor = textColor;
    }

    public void setOnRestartListener(OnRestartListener restartListener) {
        this.restartListener = restartListener;
    }

    public void setProgressText(int progressText) {
        this.progressText = progressText;
    }

    public void setResendTextColor(int textColor) {
        this.resendTextColor = textColor;
    }

    public void setRestartText(int restartText) {
        this.restartText = restartText;
    }

    /**
     * Example: startCountDown(60, false) schedules a 60 second round, but onStart shows the
     * restart text with the button enabled. A tap then sets inProgress and shows the progress
     * string formatted with the current remainingSeconds. Calling it again mid-round only
     * refreshes the text.
     */
    public void startCountDown(int seconds, boolean inProgress) {
        this.inProgress = inProgress;

        if (canRestart()) {
            restartable = false;
            totalSeconds = seconds;
            scheduleCountDown(seconds);
        } else {
            updateButtonState();
        }
    }

    private boolean canRestart() {
        return restartable;
    }

    private void scheduleCountDown(int seconds) {
        CountdownTimer.scheduleCountdown(seconds, new CountDownCallback(this));
    }

    private static class CountDownCallback implements CountdownTimer.CountdownListener {
        /**
         * The weak reference lets the button be collected while the timer still holds this
         * callback, and each callback returns early once the button has gone.
         */
        private WeakReference<SmsCountDownButton> buttonRef;

        private CountDownCallback(SmsCountDownButton button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onStart() {
            SmsCountDownButton button = buttonRef.get();
            if (button == null) {
                return;
            }

            // 显示默认颜色 提示信息
            button.setTextColor(button.countDownTextColor != -1 ? button.countDownTextColor
                    : button.getResources().getColor(hintColorRes));
            button.updateButtonState();
        }

        @Override
        public void onTick(Long tick) {
            SmsCountDownButton button = buttonRef.get();
            if (button == null) {
                return;
            }

            button.remainingSeconds = tick.intValue();
            if (button.inProgress) {
                button.setText(button.getResources()
                        .getString(button.progressText, button.remainingSeconds));
            }
        }

        @Override
        public void onComplete() {
            SmsCountDownButton button = buttonRef.get();
            if (button == null) {
                return;
            }

            if (button.resendTextColor >= 0) {
                button.setTextColor(button.getResources().getColor(button.resendTextColor));
            } else {
                button.setTextColor(button.getResources().getColor(defaultTextColorRes));
            }

            button.setText(button.getResources().getString(button.restartText));
            button.setEnabled(true);
            // Restoring restartable lets the next click reach the restart listener.
            // remainingSeconds is reset to the full round so that progress text shown before the
            // first tick displays the total.
            button.restartable = true;
            // reset remaining second
            button.remainingSeconds = button.totalSeconds;
        }

        /**
         * A failed timer ends the round as if it had completed, so the button can be restarted.
         */
        @Override
        public void onFailed(Throwable e) {
            onComplete();
        }
    }

    private void updateButtonState() {
        if (inProgress) {
            // progressText is a format string resource that takes the seconds as its argument, so
            // remainingSeconds 42 is inserted into it. The button is disabled while this text is
            // shown.
            setText(getResources().getString(progressText, remainingSeconds));
            setEnabled(false);
        } else {
            setText(getResources().getString(restartText));
            setEnabled(true);
        }
    }

    public interface OnRestartListener {
        /**
         * onRestart() 调用的地方 请主动调用 {@link SmsCountDownButton#startCountDown(int, boolean)}
         */
        void onRestart();
    }
}
