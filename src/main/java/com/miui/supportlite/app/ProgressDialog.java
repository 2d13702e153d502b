/*
 * Bottom-anchored progress dialog fragment with two layouts: a spinner with a message, or a
 * horizontal bar whose text shows the message followed by a colored percentage. Once onCreateView
 * has assigned the ProgressBar, every setter writes straight to it; before that, each setter
 * stores its value in a field, and applyPendingState replays those fields onto the bar right after
 * inflation. In horizontal style, changes go through notifyProgressChanged, which posts a message
 * to a Handler created in onCreate, and the handler rebuilds the percentage text from the bar's
 * current values. The style must therefore be chosen before onCreate runs.
 */
package com.miui.supportlite.app;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miui.supportlite.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.text.NumberFormat;

public class ProgressDialog extends DialogFragment {
    /**
     * Numeric values held while progressBar is null. applyPendingState replays only those above
     * zero, so a stored 0 or negative value leaves the bar at its default.
     */
    private int maxProgress;
    private int progress;
    private int secondaryProgress;
    private boolean indeterminate;
    private NumberFormat progressPercentFormat;
    private String progressNumberFormat;

    /**
     * Created only in onCreate for STYLE_HORIZONTAL. Otherwise it is null, which makes
     * notifyProgressChanged a no-op.
     */
    private Handler progressHandler;
    /** Increments requested before the progress bar is created. */
    private int pendingProgressIncrement;
    private int pendingSecondaryIncrement;

    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private String message;
    private DialogInterface.OnCancelListener cancelListener;

    private boolean started;

    private ProgressBar progressBar;

    private TextView messageView;
    /** 0: {@link com.miui.supportlite.app.ProgressDialog#STYLE_SPINNER} */
    private int style = 0;

    public static final int STYLE_SPINNER = 0;
    public static final int STYLE_HORIZONTAL = 1;

    public ProgressDialog() {
        initFormats();
    }

    private void initFormats() {
        progressNumberFormat = "%1d/%2d";
        progressPercentFormat = NumberFormat.getPercentInstance();
        // No fraction digits, so progress 30 of max 120 gives 0.25, shown as 25% in an English
        // locale.
        progressPercentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Runs right after the horizontal layout is inflated. Max is set before progress because
     * ProgressBar clamps progress to its max: with a stored max of 500 and progress of 300,
     * setting progress first would clamp it to the default max of 100. Increments are replayed
     * after the absolute values, so setProgress(10) followed by incrementProgressBy(5) ends at 15.
     */
    private void applyPendingState() {
        if (maxProgress > 0) {
            setMax(maxProgress);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingProgressIncrement > 0) {
            incrementProgressBy(pendingProgressIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        // The horizontal drawable from resources replaces any drawable stored by an earlier
        // setProgressDrawable call.
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.miuisupport_progressbar_horizontal);
        progressDrawable = drawable;
        if (null != progressDrawable) {
            setProgressDrawable(progressDrawable);
        }

        if (null != indeterminateDrawable) {
            setIndeterminateDrawable(indeterminateDrawable);
        }

        if (null != message) {
            setMessage(message);
        }
        // Applied unconditionally, so a stored false is also pushed. The notify that follows posts
        // the first percentage refresh.
        setIndeterminate(indeterminate);
        notifyProgressChanged();
    }

    /**
     * The hasMessages check keeps at most one refresh queued. A burst of setProgress calls before
     * the looper runs yields a single message, which reads the bar's values when it is handled.
     */
    private void notifyProgressChanged() {
        if (style == STYLE_HORIZONTAL) {
            if (null != progressHandler && !progressHandler.hasMessages(0)) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    }

    public int getMax() {
        if (progressBar != null) {
            return progressBar.getMax();
        } else {
            return maxProgress;
        }

    }

    public void incrementProgressBy(int diff) {
        if (null != progressBar) {
            progressBar.incrementProgressBy(diff);
            notifyProgressChanged();
        } else {
            // Increments add up while waiting, so calls of 3 and 4 are replayed as a single
            // increment of 7.
            pendingProgressIncrement += diff;
        }
    }

    /**
     * Before the view exists this returns only the stored absolute value, without pending
     * increments. After setProgress(10) and incrementProgressBy(5) it returns 10 until
     * applyPendingState brings the bar to 15.
     */
    public int getProgress() {
        if (null != progressBar) {
            return progressBar.getProgress();
        } else {
            return progress;
        }
    }

    public int getSecondaryProgress() {
        if (progressBar != null) {
            return progressBar.getSecondaryProgress();
        } else {
            return secondaryProgress;
        }

    }

    /**
     * Like the other setters this writes to the bar once it exists and otherwise stores the
     * value for applyPendingState.
     */
    public void setProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
            notifyProgressChanged();
        } else {
            progress = value;
        }
    }

    /**
     * Read in onCreate and onCreateView, so it takes effect only when set before the fragment is
     * created. 1 selects the horizontal bar; any other value selects the spinner layout.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            notifyProgressChanged();
        } else {
            this.secondaryProgress = secondaryProgress;
        }

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // The listener runs after the fragment's own cancel handling.
        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its stored fields, across configuration changes.
        setRetainInstance(true);
        if (style == STYLE_HORIZONTAL) {
            // Handler() binds to the looper of the thread running onCreate, so refreshes run on
            // that thread.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    double dProgress;
                    CharSequence tmpMessage;
                    if (progressPercentFormat != null) {
                        // Dividing as doubles gives a fraction: 30 of 120 yields 0.25, where int
                        // division would give 0.
                        double dProgressValue = max;

                        dProgress = progress;
                        dProgress /= dProgressValue;

                        int startLength = 0;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // message is the text last passed to setMessage; the refresh writes only
                        // to the view, so the percent is appended once.
                        if (!TextUtils.isEmpty(message)) {
                            startLength = message.length();
                            builder.append(message);
                        }
                        tmpMessage = progressPercentFormat.format(dProgress);
                        builder.append(tmpMessage);
                        // The color span covers only the percentage, from the end of the message
                        // to the end of the text.
                        builder.setSpan(new ForegroundColorSpan(
                                        getActivity().getResources().getColor(R.color.miuisupport_progress_percent_color))
                                , startLength, startLength + tmpMessage.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        if (messageView != null) {
                            messageView.setText(builder);
                        }
                    }

                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater layInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = null;
        if (style == STYLE_HORIZONTAL) {
            // The content view is passed only for layout parameters. Because attachToRoot is
            // false, the fragment attaches the returned view, not inflate.
            view = layInflater.inflate(R.layout.miuisupport_progress_dialog_horizontal, (ViewGroup) window.findViewById(android.R.id.content), false);
            progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
            applyPendingState();
        } else {
            view = layInflater.inflate(R.layout.miuisupport_progress_dialog, (ViewGroup) window.findViewById(android.R.id.content), false);
            // This local shadows the field, which stays null in spinner style, so the setters keep
            // storing values instead of writing to this bar.
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setInterpolator(new Interpolator() {

                @Override
                public float getInterpolation(float input) {
                    return 0f;
                }
            });

            TextView tvMessage = (TextView) view.findViewById(R.id.message);
            tvMessage.setText(message);
            // Assigned so setMessage can update the text directly.
            messageView = tvMessage;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitted to the
        // content.
        window.setLayout(-1, -2);
        window.setDimAmount(0.5f);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }

    }

    /**
     * Stores the text in both cases so the horizontal refresh can prefix it, and a null message
     * throws NullPointerException at toString. In horizontal style the view shows the bare message
     * until the next progress change posts a refresh that appends the percentage.
     */
    public ProgressDialog setMessage(CharSequence message) {
        if (messageView != null) {
            this.message = message.toString();
            messageView.setText(message);
        } else {
            this.message = message.toString();
        }
        return this;
    }

    public void setProgressDrawable(Drawable drawable) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(drawable);
        } else {
            this.progressDrawable = drawable;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (null != progressBar) {
            progressBar.incrementSecondaryProgressBy(diff);
            notifyProgressChanged();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            notifyProgressChanged();
        } else {
            maxProgress = max;
        }

    }

    public boolean isIndeterminate() {
        if (null != progressBar) {
            return progressBar.isIndeterminate();
        } else {
            return indeterminate;
        }
    }

    public void setIndeterminateDrawable(Drawable bar) {
        if (null != progressBar) {
            progressBar.setIndeterminateDrawable(bar);
        } else {
            indeterminateDrawable = bar;
        }

    }

    public void setProgressNumberFormat(String format) {
        progressNumberFormat = format;
        notifyProgressChanged();
    }

    /**
     * Posts a refresh so that, in horizontal style, the text is re-rendered with the new format.
     */
    public void setProgressPercentFormat(NumberFormat format) {
        progressPercentFormat = format;
        notifyProgressChanged();
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        cancelListener = onCancelListener;
    }

    /**
     * Each of these lifecycle overrides calls super first, then reports the event to the analytics
     * FragmentTrackHelper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
