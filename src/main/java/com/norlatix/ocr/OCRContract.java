/*
 * Defines how the camera recognition screen and its presenter talk: the view shows a title, a
 * number and a mask image and handles errors, while the presenter controls the preview and the
 * flash.
 */
package com.norlatix.ocr;

import android.graphics.Bitmap;

import com.norlatix.common.base.ErrorHandler;
import com.norlatix.common.base.PresentedView;

public interface OCRContract {
    public static final int DEFAULT_MODE = 1;
    public interface View extends PresentedView, ErrorHandler {
        public void showResult(String title, String num, Bitmap maskImage);
    }

    public interface Presenter {
        public boolean isPreviewing();
        public void resumePreview();
        public void pausePreview();
        public void toggleFlash();
        public boolean hasFlash();
    }

}
