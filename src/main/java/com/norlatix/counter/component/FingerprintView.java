/*
 * Stacks a fingerprint image with a scan-bar image that can sweep downward once per startScan
 * call. Both children are built in the constructor with this view's attributes, so XML attributes
 * given to FingerprintView also reach them. The scan bar starts invisible, startScan shows it and
 * plays its animation, and stopScan, also run on detach, clears the animation and removes it from
 * layout.
 */
package com.norlatix.counter.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norlatix.wallet.platform.R;

public class FingerprintView extends FrameLayout {

    private LaserImageView laserView;

    public FingerprintView(Context context) {
        this(context, null);
    }

    private void addFingerprintImage(Context context, AttributeSet attrs) {
        ImageView fingerprint = new ImageView(context, attrs);
        fingerprint.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fingerprint.setImageResource(R.drawable.norlatix_fingerprint_finger);

        // Centered on both axes, while the scan bar is only centered horizontally and so sits at
        // the top, where its sweep begins.
        addView(fingerprint, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void addScanBar(Context context, AttributeSet attrs) {
        // The null check keeps to one scan bar even if this is called again.
        if (laserView == null) {
            LaserImageView scanBar = new LaserImageView(context, attrs);
            scanBar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            scanBar.setImageResource(R.drawable.norlatix_fingerprint_scanbar);
            addView(scanBar, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            laserView = scanBar;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before detach clears the running animation.
        stopScan();
        super.onDetachedFromWindow();
    }

    @SuppressLint("AppCompatCustomView")
    private class LaserImageView extends ImageView {

        private static final int SCAN_DURATION = 800;
        private static final int SCAN_END_OFFSET = 300;
        private TranslateAnimation scanAnimation;

        public LaserImageView(Context context) {
            this(context, null);
        }

        public void start() {
            setVisibility(VISIBLE);
            // startAnimation restarts from the beginning, so each call sweeps again from the top.
            startAnimation(scanAnimation);
        }

        public void stop() {
            clearAnimation();
            // GONE rather than the initial INVISIBLE also frees its layout space.
            setVisibility(GONE);
        }

        public LaserImageView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public LaserImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            // Hidden until start so the bar does not show before a scan.
            setVisibility(INVISIBLE);

            // Absolute pixel offsets: the bar moves from 30 px above its layout spot to 300 px
            // below it.
            scanAnimation = new TranslateAnimation(0f, 0f, -30f, SCAN_END_OFFSET);
            scanAnimation.setInterpolator(new DecelerateInterpolator());
            scanAnimation.setDuration(SCAN_DURATION);
            // Fill-after keeps the bar at the 300 px end point once the 800 ms run ends, until
            // stop clears it.
            scanAnimation.setFillAfter(true);
        }
    }

    public FingerprintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addFingerprintImage(context, attrs);
        addScanBar(context, attrs);
    }

    public void startScan() {
        if (laserView != null) {
            laserView.start();
        }
    }

    public void stopScan() {
        if (laserView != null) {
            laserView.stop();
        }
    }
}
