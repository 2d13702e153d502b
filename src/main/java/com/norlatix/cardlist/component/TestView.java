/*
 * Fills the whole view with a linear gradient between two fixed colors, running from the top-left
 * corner to the bottom-right corner.
 */
package com.norlatix.cardlist.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TestView extends View{
    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int startColor = Color.parseColor("#ffff805c");
        int endColor = Color.parseColor("#ffff544d");

        Paint paint = new Paint();
        // Null positions spread the two colors evenly along the line, and CLAMP repeats the end
        // colors beyond it. The paint and shader are rebuilt from the current size on every draw.
        paint.setShader(new LinearGradient(0.0F, 0.0F, width, height, new int[]{startColor,endColor}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0.0F, 0.0F, width, height, paint);

    }
}
