/*
 * Draws a stroked rectangle around a detected face on top of the camera preview. setFaceInfo takes
 * the face bounds from a frame source, or clears them when given null, and requests a redraw that
 * may be posted from any thread. onDraw scales the bounds, which are treated as fractions of the
 * view, to pixels. With frontal set, it also mirrors them horizontally.
 */
package com.norlatix.facelive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.livenessdetection.FaceFrameSource;

/**
 * 主要是绘制识别到的人脸区域所需的自定义View
 */

public class FaceMask extends View {
    Paint paint = null;
    RectF faceRect = new RectF();
    RectF drawRect = null;
    private int color = 0xFF00B4FF;
    private boolean frontal = true;

    public FaceMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawRect = new RectF();
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null rectangle means no face, so nothing is drawn.
        if (faceRect == null) {
            return;
        }
        if (frontal) {
            // The left and right edges are mirrored: with left 0.2 and right 0.5 on a 1000 px
            // view, the box spans 500 to 800 px.
            drawRect.set((1.0f - faceRect.right) * getWidth(), faceRect.top
                    * getHeight(), (1.0f - faceRect.left) * getWidth(),
                    faceRect.bottom * getHeight());
        } else {
            drawRect.set(faceRect.left * getWidth(), faceRect.top
                            * getHeight(), faceRect.right * getWidth(),
                    faceRect.bottom * getHeight());
        }
        canvas.drawRect(drawRect, paint);
    }


    public void setFaceInfo(final FaceFrameSource frameSrc) {
        if (frameSrc != null) {
            faceRect = frameSrc.getRectF();
        } else {
            faceRect = null;
        }
        this.postInvalidate();
    }

    /**
     * Changing this does not trigger a redraw; the new value applies on the next draw.
     */
    public void setFrontal(boolean frontal) {
        this.frontal = frontal;
    }

}
