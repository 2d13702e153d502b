/*
 * Shows one of two groups from an inflated layout, a disconnected one and a connected one, and
 * turns a tap on the connected group into a ConfirmListener call. The listener is read at tap
 * time, so it can be set before or after the view is built. showConnected swaps which group is
 * visible and installs a handler that also logs when no listener is set. Each tap is also reported
 * to the Sensors Data analytics helper.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RingPaymentView extends LinearLayout {
    private static final String TAG = "RingPaymentView";
    private ViewGroup disconnectedView;
    private ViewGroup connectedView;
    private ConfirmListener clickListener;

    public RingPaymentView(Context context) {
        this(context, null);
    }

    public void setOnUserClickListener(ConfirmListener listener) {
        this.clickListener = listener;
    }

    public RingPaymentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.norlatix_ring_view, this);
        disconnectedView = findViewById(R.id.ring_disconnect);
        connectedView = findViewById(R.id.ring_connnected);
        // Without a listener this first handler does nothing on tap but still reports the click.
        connectedView.setOnClickListener(new ViewGroup.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public RingPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Installs a new click handler in place of the one set in initView; the only difference is the
     * error log when no listener is set.
     */
    public void showConnected() {
        disconnectedView.setVisibility(View.GONE);
        connectedView.setVisibility(View.VISIBLE);
        connectedView.setOnClickListener(new ViewGroup.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onConfirm();
                } else {
                    Log.e(TAG, "mOnUserClickListener is null");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
