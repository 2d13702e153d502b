/*
 * A View whose run method loops forever, adding 10 px to a scan offset every 20 ms and requesting
 * a redraw through postInvalidate, which works from any thread. onLayout records the right edge,
 * margins and bottom that bound that travel. All three constructors call initView, which sets up
 * the two Paint objects.
 */
package com.example.zxjt108.engine.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.example.zxjt108.base.widget.R;

/**
 * Description:身份证扫描view
 */
public class CustomIDCardScanView extends View implements Runnable {
    private final Context mContext;
    /**
     * Filled in by onLayout; len_right and margin_left set the scan's travel limit.
     */
    int margin_left;
    int margin_top;
    int bottom_left;
    int len_right;
    private Paint paint, scanLinePaint;
    private int offset = 10;
    private int line_len = 100;
    /**
     * Current scan offset in pixels; run advances it and wraps it back to 0.
     */
    private int move_length = 0;

    public CustomIDCardScanView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomIDCardScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomIDCardScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Reads the default display's full height in pixels from its metrics.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.hang_up_phone));
        scanLinePaint = new Paint();
        scanLinePaint.setAntiAlias(true);
        scanLinePaint.setColor(getResources().getColor(R.color.hang_up_phone));
        scanLinePaint.setStrokeWidth(3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("自定义", "onLayout: " + right);
        // The layout params are cast to MarginLayoutParams, so the parent must supply
        // margin-capable params or a ClassCastException is thrown.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
        offset = 10;
        line_len = 100;
        // right is in parent coordinates, and run uses right - leftMargin as the limit; for
        // example, right 700 with margin 20 gives 680.
        len_right = right;
        margin_left = margin.leftMargin;
        margin_top = margin.topMargin;
        bottom_left = bottom;
    }

    @Override
    public void run() {
        while (true) {
            // The offset grows in 10 px steps until it reaches the limit, then resets to 0 on the
            // next pass without a redraw. A limit of 680 resets after 68 steps, about 1.4 s at 20
            // ms each.
            if (move_length < len_right - margin_left) {
                move_length = move_length + 10;
                postInvalidate();
            } else {
                move_length = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interrupting the thread is the only way out: the interrupt flag is restored and
                // the loop returns.
                Thread.currentThread().interrupt();
                return;
            }
        }

    }

}
