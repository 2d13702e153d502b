/*
 * Builds an introduction screen from optional parts: an image or a video, a message, a summary, an
 * agreement checkbox, a progress button and an extra action line. doInflateView binds every view
 * field once, and subclasses then call the protected setters to fill parts in. The content setters
 * make the view they fill visible, so parts that are never set stay as the layout defines them.
 * Options menu selections are checked against optionItems and passed to optionListener. All
 * setters need doInflateView to have run first, because the view fields are null until then.
 */
package com.norlatix.common.ui;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlatix.common.R;
import com.norlatix.common.component.MutedVideoView;
import com.norlatix.common.component.ProgressButton;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.ui.pub.BasePaymentFragment;

import java.util.List;

public class IntroductionFragment extends BasePaymentFragment {
    private ImageView imageView;
    private MutedVideoView videoView;
    private TextView textView;
    private TextView summaryView;

    private CheckBox agreementCheckBox;

    private ProgressButton button;

    private TextView extraActionView;

    /**
     * Menu entries this fragment handles itself; while null, every selection goes to the
     * superclass.
     */
    private List<OptionItem> optionItems;
    private OptionListener optionListener;

    /**
     * Pairs a title with the menu item id that doOptionsItemSelected matches; only itemId is read
     * in this class.
     */
    public static class OptionItem {
        public String title;
        public int itemId;
    }

    public interface OptionListener {
        void onOptionSelected(int itemId);

        void onConfirm();
    }

    @Override
    public final View doInflateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here; it is returned for the caller to place.
        View v = inflater.inflate(R.layout.norlatix_introduction_view, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        videoView = (MutedVideoView) v.findViewById(R.id.video);
        textView = (TextView) v.findViewById(R.id.text);
        summaryView = (TextView) v.findViewById(R.id.summary);
        agreementCheckBox = (CheckBox) v.findViewById(R.id.agreement);
        button = (ProgressButton) v.findViewById(R.id.button);
        extraActionView = (TextView) v.findViewById(R.id.extra_action);
        return v;
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        // Without option items, menu handling is left entirely to the base fragment.
        if (optionItems == null) {
            return super.doOptionsItemSelected(item);
        }

        for (OptionItem optionItem : optionItems) {
            // Only group 0 items match: a menu item with id 5 in group 0 and an OptionItem with
            // itemId 5 call onOptionSelected(5) and consume the event. If optionListener is null,
            // the loop goes on and the event falls through to super.
            if (item.getGroupId() == 0 && optionItem.itemId == item.getItemId()) {
                if (optionListener != null) {
                    optionListener.onOptionSelected(optionItem.itemId);
                    return true;
                }
            }
        }
        return super.doOptionsItemSelected(item);
    }

    protected void startProgress() {
        button.startProgress();
    }

    protected void showImage(int resId) {
        imageView.setVisibility(View.VISIBLE);
        // Both disk and memory caching are switched off, so the resource is loaded again on every
        // call.
        ImageLoader.with(getContext()).load(resId).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
    }

    /**
     * The Res variants take string resource ids, while setSummary and setMessage take a
     * CharSequence that may carry spans.
     */
    protected void setSummaryRes(int summary) {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(summary);
    }

    protected void setMessageRes(int message) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    protected void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    protected void setSummary(CharSequence summary) {
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(summary);
    }

    protected void setMessage(CharSequence message) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    protected void stopProgress() {
        button.stopProgress();
    }

    protected void setAgreement(CharSequence content,
            CompoundButton.OnCheckedChangeListener checkedChangeListener, boolean checked) {
        agreementCheckBox.setVisibility(View.VISIBLE);
        // Clickable spans in content respond to taps only with LinkMovementMethod set; without it
        // they show as plain text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreementCheckBox.setText(content);
        // A null listener leaves any listener set earlier in place.
        if (checkedChangeListener != null) {
            agreementCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        }
        // The checked state is applied after the listener is attached, so the listener fires if
        // this changes the box's current state.
        agreementCheckBox.setChecked(checked);
    }

    protected void setButton(int resId, View.OnClickListener listener) {
        button.setVisibility(View.VISIBLE);
        button.setText(resId);
        // As with the agreement, a null listener keeps the previous click listener.
        if (listener != null) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Plays the video. If a drawable is given, it is shown in place of the video
     * until the video has been prepared.
     */
    protected void setVideo(Uri uri, Drawable imageDrawable) {
        // The URI is set in both branches; only the start path differs.
        videoView.setVideoURI(uri);
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
            imageView.setVisibility(View.VISIBLE);
            // This listener removes itself on its first layout pass; the isPlaying check keeps it
            // from resizing and restarting the video if playback is already under way.
            videoView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (!videoView.isPlaying()) {
                                // The video is sized to the image's measured width and height, so
                                // it takes the area the placeholder already fills.
                                videoView.setLayoutParams(new FrameLayout.LayoutParams(
                                        imageView.getWidth(),
                                        imageView.getHeight()));
                                videoView.setVisibility(View.VISIBLE);
                                videoView.start();
                            }
                        }
                    });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The image stays over the video for 300 ms after preparation and is then
                    // removed; the Handler posts to the looper of the thread that runs onPrepared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setVisibility(View.GONE);
                        }
                    }, 300L);
                    videoView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // With no placeholder, the video keeps its layout parameters and starts at once.
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
    }

    protected void setExtraAction(String action, View.OnClickListener listener) {
        // A null or empty action shows nothing and leaves the view unchanged.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Without a listener, the action is shown as plain text through setExtraText.
        if (listener == null) {
            setExtraText(action);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(action);
        // The span covers the whole string, and as an exclusive span it does not grow over text
        // inserted at either end.
        ssb.setSpan(new UnderlineSpan(), 0, action.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        extraActionView.setText(ssb);
        extraActionView.setOnClickListener(listener);
        extraActionView.setVisibility(View.VISIBLE);
    }

    protected void setExtraText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        extraActionView.setText(text);
        extraActionView.setVisibility(View.VISIBLE);
    }
}
