/*
 * Shows the order header: an amount that scrolls to its new value, a struck-through original
 * amount when it differs, and an order countdown. The child views are looked up in
 * onFinishInflate, so the view must come from a layout containing them before any setter runs. The
 * countdown lives in CountdownUtils and is called statically, so start, stop, pause, release and
 * isCountdownActive all act on that shared timer rather than on per-view state. Ticks and the end
 * event reach this view through a weakly held callback. On end it shows the completed text and
 * calls the DoneListener given to startCountdown.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.listener.DoneListener;
import com.norlatix.ucashier.utils.CountdownUtils;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.ItemClickListener;

import java.lang.ref.WeakReference;

public class PayTypeItemHeader extends LinearLayout implements BindableView<PayType> {

    private static final String TAG = "UPaySdk_PayTypeItemHeader";

    private TextView originalAmountView;
    private MultiScrollNumber realAmountView;
    private TextView unitView;
    private View countContainer;
    private TextView countText;
    private TextView countTipView;
    private View amountContainer;

    /**
     * Stored by startCountdown and called once the countdown ends or if it was already at zero.
     */
    private DoneListener countdownListener;

    public PayTypeItemHeader(Context context) {
        this(context, null);
    }

    public PayTypeItemHeader(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PayTypeItemHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colors the scrolling digits and the unit label together so they always match.
     */
    public void setNumColor(int color) {
        realAmountView.setNumColor(color);
        unitView.setTextColor(color);
    }

    public boolean isCountdownActive() {
        return CountdownUtils.isCounting();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        amountContainer = findViewById(R.id.rl_real_amount_container);
        realAmountView = (MultiScrollNumber) findViewById(R.id.real_amount);
        unitView = (TextView) findViewById(R.id.tv_unit_ucashier_header);
        originalAmountView = (TextView) findViewById(R.id.original_amount);
        countContainer = findViewById(R.id.count_view);
        countText = (TextView) findViewById(R.id.count);
        countTipView = (TextView) findViewById(R.id.count_tip);
        // setFlags replaces every paint flag, so anti-aliasing is set together with
        // strike-through. Setting only the strike flag would drop smooth text.
        originalAmountView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        realAmountView.setScollAnimationMode(MultiScrollNumber.ScrollAnimationMode.SCOREBOARD);
    }

    public void setAmount(long originalAmount, long amount) {
        // The original price is hidden when the amount is negative or equal to it. For example,
        // (1000, 800) shows 1000 struck through above 800, while (1000, 1000) shows only the real
        // amount.
        if (amount < 0 || amount == originalAmount) {
            originalAmountView.setVisibility(GONE);
        } else {
            originalAmountView.setVisibility(VISIBLE);
            originalAmountView.setText(Utils.getFullPrice(originalAmount) + getResources().getString(R.string.ucashier_amount_unit));
        }

        String realPrice = Utils.getFullPrice(amount);
        // The container's description holds the full price with its unit, so accessibility
        // services read one amount instead of separate digit views.
        amountContainer.setContentDescription(realPrice + getResources().getString(R.string.ucashier_amount_unit));
        // Uses the scoreboard scroll mode chosen in onFinishInflate.
        realAmountView.setNumberWithAnimation(realPrice);
    }

    public void startCountdown(long countdown, DoneListener doneListener) {
        // Without a listener the call does nothing: the countdown row stays as it was and no timer
        // starts.
        if (doneListener == null) {
            return;
        }
        countdownListener = doneListener;
        countContainer.setVisibility(VISIBLE);
        // A zero or negative countdown counts as already expired. The completed text shows and the
        // listener fires at once, without starting the timer.
        if (countdown <= 0) {
            countTipView.setVisibility(GONE);
            countText.setText(R.string.ucashier_order_count_complete);
            countdownListener.onDone();
        } else {
            // The callback holds the header weakly, so the shared timer does not keep a detached
            // view alive.
            CountdownUtils.start(countdown, new HeaderCountdownCallback(this));
        }
    }

    public void stopCountdown() {
        CountdownUtils.stop();
    }

    public void pauseCountdown() {
        CountdownUtils.pause();
    }

    public void release() {
        CountdownUtils.release();
    }

    @Override
    public void bind(PayType data, ItemClickListener<PayType> listener) {
        // do nothing
    }

    @Override
    public void applyUpdate(int updateCode) {
        // do nothing
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCheck(boolean checked) {
        // do nothing
    }

    /**
     * Forwards timer events to the header while it is still reachable. After the header is
     * collected, ticks and the end event are dropped.
     */
    private static class HeaderCountdownCallback implements CountdownUtils.CountdownCallback {

        private WeakReference<PayTypeItemHeader> headerRef;

        public HeaderCountdownCallback(PayTypeItemHeader header) {
            headerRef = new WeakReference<PayTypeItemHeader>(header);
        }

        @Override
        public void onStart() {
            // do nothing
        }

        @Override
        public void onCountdownTick(String leftTime) {
            // Each tick writes the remaining-time string from CountdownUtils straight into the
            // count text.
            PayTypeItemHeader header = headerRef.get();
            if (header != null) {
                if (header.countText != null) {
                    header.countText.setText(leftTime);
                }
            }
        }

        @Override
        public void onCountdownEnd() {
            PayTypeItemHeader header = headerRef.get();
            if (header != null) {
                // The end state is shown only when a DoneListener was stored, which startCountdown
                // ensures before it starts the timer.
                if (header.countdownListener != null) {
                    header.countTipView.setVisibility(GONE);
                    header.countText.setText(R.string.ucashier_order_count_complete);
                    header.countdownListener.onDone();
                }
            }
        }

        @Override
        public void onCountdownCancel() {
        }
    }
}
