package com.jalvirex.fxc.open.base.tools;

/**
 * Camera helpers of the photo views.
 */
public class CameraUtil {

    /** A preview or picture size in pixels, as the camera reports it (width is the long side). */
    public static class Size {
        private final int width;
        private final int height;

        /**
         * Width and height are stored as given, with no check of sign or of which side is the
         * longer.
         */
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
