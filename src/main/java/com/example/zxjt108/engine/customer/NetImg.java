/*
 * Draws a six-bar signal indicator: every bar is first painted gray, then a run of bars starting
 * from the left is repainted green, yellow or red according to the stored signal level and
 * bitrate. setNet stores both values and calls invalidate, and the next onDraw reads them to
 * choose a branch. Bar k (0 to 5) spans x from left+rectWidth*2k to left+rectWidth*(2k+1) and
 * rises rectWidth*(k+1) above the baseline y = height. Bars therefore grow taller to the right,
 * with a gap equal to their width. All coordinates are raw canvas pixels, not scaled by density.
 */
package com.example.zxjt108.engine.customer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class NetImg extends View {

    private final float left = 10.0F;  // 矩形左边线
    private final float rectWidth = 5.0F;   // 矩形的宽
    private final float offet = 5.0F;     // 矩形之间间隔
    private final float num = 0.97F;      // 宽
    private final float height = 80.0F;   // 高
    private final int offsetY = 5;        // y偏移量

    private Paint mPaint;        // 画笔
    private Paint paint_below;   // 底色画笔
    private int signal;          // 信号值 0~5，值越大亮起的格子越少
    /**
     * A positive value lets signal choose the lit bars; exactly 0 lights only the first bar red; a
     * negative value or NaN leaves all bars gray.
     */
    private float bitrate;



    /**
     * Every constructor calls initPaint, so both paints exist before setNet or onDraw touches
     * mPaint.
     */
    public NetImg(Context context) {
        super(context);
        initPaint();
    }

    public NetImg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NetImg(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 转换为屏幕像素
     */
    private int dp2px(float dp) {
        // Scales by screen density and adds 0.5 before truncating, which rounds to the nearest
        // pixel; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp*scale + 0.5f);
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {
        mPaint = new Paint();            //画笔类
        mPaint.setColor(Color.GRAY);     //灰色
        mPaint.setAntiAlias(true);       //抗锯齿

        //底色画笔，画全部灰色柱子
        paint_below = new Paint();
        paint_below.setColor(Color.GRAY);     //灰色
        paint_below.setAntiAlias(true);       //抗锯齿
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gray base is drawn first for all six bars, and the colored branches below paint over
        // only the lowest bars, so unlit bars stay gray; e.g. bar 0 covers x 10 to 15 and y 75 to
        // 80, while bar 5 covers x 60 to 65 and y 50 to 80.
        canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,paint_below);
        canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,paint_below);
        canvas.drawRect(left+rectWidth*4  ,height-(rectWidth*3), left+rectWidth*5 ,height, paint_below);
        canvas.drawRect(left+rectWidth*6  ,height-(rectWidth*4), left+rectWidth*7 ,height, paint_below);
        canvas.drawRect(left+rectWidth*8  ,height-(rectWidth*5), left+rectWidth*9 ,height, paint_below);
        canvas.drawRect(left+rectWidth*10 ,height-(rectWidth*6), left+rectWidth*11 ,height ,paint_below);

        // Only a positive bitrate consults signal.
        if (bitrate>0) {
            // The lit count is 6 - signal: 0 and 1 light six and five bars green, 2 and 3 light
            // four and three yellow, and 4 and 5 light two and one red; any other value matches no
            // case and leaves all bars gray.
            switch (signal) {
                case 0:
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*4  ,height-(rectWidth*3), left+rectWidth*5 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*6  ,height-(rectWidth*4), left+rectWidth*7 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*8  ,height-(rectWidth*5), left+rectWidth*9 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*10 ,height-(rectWidth*6), left+rectWidth*11 ,height ,mPaint);
                    break;
                case 1:
                    mPaint.setColor(Color.GREEN);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*4  ,height-(rectWidth*3), left+rectWidth*5 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*6  ,height-(rectWidth*4), left+rectWidth*7 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*8  ,height-(rectWidth*5), left+rectWidth*9 ,height ,mPaint);
                    break;
                case 2:
                    mPaint.setColor(Color.YELLOW);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*4  ,height-(rectWidth*3), left+rectWidth*5 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*6  ,height-(rectWidth*4), left+rectWidth*7 ,height ,mPaint);
                    break;
                case 3:
                    mPaint.setColor(Color.YELLOW);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*4  ,height-(rectWidth*3), left+rectWidth*5 ,height ,mPaint);
                    break;
                case 4:
                    mPaint.setColor(Color.RED);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    canvas.drawRect(left+rectWidth*2  ,height-(rectWidth*2), left+rectWidth*3 ,height ,mPaint);
                    break;
                case 5:
                    mPaint.setColor(Color.RED);
                    canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
                    break;
            }
        }else if (bitrate == 0F){
            mPaint.setColor(Color.RED);
            canvas.drawRect(left ,height-(rectWidth*1), left+rectWidth ,height ,mPaint);
        }
    }


    // 传入信号强度与码率
    public void setNet(int Signal,float Bitrate) {
        // Only stores the values; drawing happens in onDraw after invalidate, which as a View
        // method must be called on the UI thread.
        signal = Signal;
        bitrate = Bitrate;
        mPaint.setColor(Color.GRAY);     //灰色
        invalidate();
    }
}
