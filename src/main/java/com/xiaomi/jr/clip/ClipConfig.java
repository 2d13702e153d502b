package com.xiaomi.jr.clip;

/**
 * What {@link ClipBitmapFrameLayout} cuts out of its content.
 */
public class ClipConfig {
    final ClipBitmap clipBitmap;

    /**
     * Built only through Builder and never changed afterwards.
     */
    private ClipConfig(ClipBitmap clipBitmap) {
        this.clipBitmap = clipBitmap;
    }

    public static class Builder {
        private ClipBitmap clipBitmap;

        public Builder setClipBitmap(ClipBitmap clipBitmap) {
            this.clipBitmap = clipBitmap;
            return this;
        }

        public ClipConfig build() {
            // A builder without setClipBitmap yields a config that clips nothing.
            return new ClipConfig(clipBitmap);
        }
    }
}
