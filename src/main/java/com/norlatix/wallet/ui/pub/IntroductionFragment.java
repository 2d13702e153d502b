/*
 * Base screen for an introduction page with a title bar, an optional image or muted video, main
 * text, a summary, an agreement checkbox, a progress button and an extra action link.
 * doInflateView is final and binds all the views, and every protected setter uses them, so the
 * setters work only after the view is inflated. Each setter makes its view visible only when it is
 * called, so anything a subclass never sets keeps the visibility given in the layout. The checkbox
 * and the button interact only through setButton, which copies the checkbox state into the
 * button's enabled state at that moment; later checkbox changes reach the button only through the
 * listener passed to setAgreement.
 */
package com.norlatix.wallet.ui.pub;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlatix.common.component.MutedVideoView;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import braneto.view.TitleBar;

public class IntroductionFragment extends BasePaymentFragment {

    /**
     * Plain pair of a result code and a message, with public fields and no behavior of its own.
     */
    public static class IntroductionResult {
        public int code;
        public String message;
    }

    private ImageView imageView;
    private TextView textView;
    private TextView summaryView;
    private MutedVideoView videoView;
    private CheckBox agreementCheckBox;
    private ProgressButton actionButton;
    private TitleBar titleBar;
    private TextView extraActionView;

    /**
     * Final, so every subclass uses the same layout and the same view ids that the setters below
     * rely on.
     */
    @Override
    public final View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.norlatix_introduction_view, container, false);
        titleBar = (TitleBar) root.findViewById(R.id.title_bar);
        imageView = (ImageView) root.findViewById(R.id.image);
        videoView = (MutedVideoView) root.findViewById(R.id.video);
        textView = (TextView) root.findViewById(R.id.text);
        summaryView = (TextView) root.findViewById(R.id.summary);
        agreementCheckBox = (CheckBox) root.findViewById(R.id.agreement);
        actionButton = (ProgressButton) root.findViewById(R.id.button);
        extraActionView = (TextView) root.findViewById(R.id.extra_action);
        return root;
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // The left button of the title bar finishes the screen.
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                IntroductionFragment.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    protected void showButtonLoading() {
        actionButton.startProgress();
    }

    protected void loadImage(int resource) {
        imageView.setVisibility(View.VISIBLE);
        // Both caches are skipped, so the resource is decoded again on every call instead of
        // reusing an earlier bitmap.
        ImageLoader.with(getContext()).load(resource)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
    }

    protected void setSummary(int resId) {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(resId);
    }

    protected void setText(int resource) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(resource);
    }

    /**
     * A disabled button is drawn at half opacity (alpha 0.5) and an enabled one at full opacity,
     * so the state can be seen as well as enforced.
     */
    protected void setButtonEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
        actionButton.setAlpha(enabled ? 1 : 0.5F);
    }

    @Override
    protected void setTitle(String title) {
        titleBar.setTitle(title);
    }

    protected void setSummary(CharSequence text) {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(text);
    }

    protected void setText(CharSequence text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    protected void hideButtonLoading() {
        actionButton.stopProgress();
    }

    protected void setAgreement(CharSequence text, final CompoundButton.OnCheckedChangeListener
            listener) {
        agreementCheckBox.setVisibility(View.VISIBLE);
        // LinkMovementMethod lets clickable spans inside the agreement text react to taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setText(text);
        // A null listener leaves any listener set earlier in place.
        if (listener != null) {
            agreementCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    protected void setButton(int buttonResource, View.OnClickListener listener) {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(buttonResource);
        if (listener != null) {
            actionButton.setOnClickListener(listener);
        }

        // Call setAgreement before setButton: only a visible checkbox makes the button start
        // disabled when it is unchecked; while the checkbox is hidden, the enabled state is left
        // as it was.
        if (agreementCheckBox.getVisibility() == View.VISIBLE) {
            setButtonEnabled(agreementCheckBox.isChecked());
        }
    }

    /**
     * With a first frame, the image serves as a placeholder and the video is started on the next
     * layout pass; without one, the video is shown and started at once at its layout size.
     */
    protected void setVideo(Uri videoUri, Drawable firstFrame) {
        videoView.setVideoURI(videoUri);
        if (firstFrame != null) {
            imageView.setImageDrawable(firstFrame);
            imageView.setVisibility(View.VISIBLE);
            // The listener removes itself on its first layout pass; the isPlaying check stops it
            // from restarting playback if already running.
            videoView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (!videoView.isPlaying()) {
                                // The video takes the measured size of the placeholder image, so
                                // the switch from image to video keeps the same bounds.
                                videoView.setLayoutParams(new FrameLayout.LayoutParams(
                                        imageView.getWidth(), imageView.getHeight()));
                                videoView.setVisibility(View.VISIBLE);
                                videoView.start();
                            }
                        }
                    });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The placeholder stays over the video for 300 ms after preparation and is
                    // then hidden; the video itself is made visible at once.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                           imageView.setVisibility(View.GONE);
                        }
                    }, 300);
                    videoView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    protected void setExtraAction(String extraActionText, View.OnClickListener listener) {
        // Null or empty text does nothing and leaves the view as it was.
        if (TextUtils.isEmpty(extraActionText)) {
            return;
        }
        if (listener == null) {
            setExtraAction(extraActionText);
            return;
        }

        // The text is underlined across its whole length only when it is clickable; without a
        // listener, the plain overload shows it with no underline and no click handling.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(extraActionText);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableStringBuilder.setSpan(underlineSpan, 0, extraActionText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        extraActionView.setText(spannableStringBuilder);
        extraActionView.setOnClickListener(listener);
        extraActionView.setVisibility(View.VISIBLE);
    }

    protected void setExtraAction(String extraActionText) {
        if (TextUtils.isEmpty(extraActionText)) {
            return;
        }
        extraActionView.setText(extraActionText);
        extraActionView.setVisibility(View.VISIBLE);
    }
}
