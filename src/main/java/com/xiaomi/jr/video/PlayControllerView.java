/*
 * Seek bar and two time labels that mirror a MediaPlayerControl's position, duration and
 * buffering. A self-rescheduling runnable refreshes the views about once per playback second and
 * reports each position to the progress listener. It keeps running only while the player is
 * playing and no drag is in progress. Dragging the bar stops that loop and seeks the player on
 * each user-driven change. Releasing the bar restarts the loop.
 */
package com.xiaomi.jr.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Formatter;
import java.util.Locale;

/**
 * A custom view that contains {@link MediaController.MediaPlayerControl}
 */
public class PlayControllerView extends RelativeLayout {
    public interface OnProgressUpdateListener {
        void onProgress(int position);
    }

    public interface OnSeekListener {
        void onSeekStart();

        void onSeekEnd();
    }

    private MediaController.MediaPlayerControl mediaPlayer;
    private OnSeekListener seekListener;
    private OnProgressUpdateListener progressListener;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView endTimeView;
    private StringBuilder formatBuilder;
    private Formatter formatter;

    /**
     * When true, the secondary (buffer) progress is drawn full instead of using the player's
     * buffer percentage.
     */
    private boolean bufferFull = false;
    /**
     * True between touch start and touch end on the bar. While it is set, updateProgress does
     * nothing and the loop does not reschedule.
     */
    private boolean isSeeking;

    public PlayControllerView(Context context) {
        super(context);
        initView(context);
    }

    public PlayControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
    }

    /**
     * Set the callback invoked when seeking starts and ends
     */
    public void setOnProgressSeekListener(OnSeekListener listener) {
        seekListener = listener;
    }

    public void setOnProgressUpdate(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    /**
     * Also enables the bar and posts a refresh, which restarts the update loop if the player is
     * playing.
     */
    public void setBufferFull(final boolean fullBuffer) {
        bufferFull = fullBuffer;
        progressBar.setEnabled(true);
        post(progressUpdater);
    }

    /**
     * Refresh the progress
     */
    public void refreshProgress() {
        post(progressUpdater);
    }

    /**
     * Returns the current position in milliseconds. It returns 0 without touching any view when
     * there is no player or a drag is in progress.
     */
    private int updateProgress() {
        if (mediaPlayer == null || isSeeking) {
            return 0;
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            // Progress is in thousandths of the duration: position 45000 of 180000 ms gives 250. A
            // duration of 0 or less leaves the bar unchanged.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress( (int) pos);
            }
            // The buffer percentage (0..100) is multiplied by 10 to fit the 0..1000 bar range.
            int percent = bufferFull ? 100 : mediaPlayer.getBufferPercentage();
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeView != null)
            endTimeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));

        return position;
    }

    /** format time to '00:00' */
    private String formatTime(int intermissionTime) {
        // Example: 3725000 ms is 3725 s, which gives hours 1, minutes 2 and seconds 5, printed as
        // 1:02:05. 65000 ms prints 01:05.
        int totalSeconds = intermissionTime / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to formatBuilder, so the builder is cleared first. The returned
        // String is a separate copy, so earlier results stay intact.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes,
                    seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.play_controller_layout, this, true);

        // bind progress bar seek
        progressBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        // A max of 1000 gives the per-mille scale that both updateProgress and onProgressChanged
        // rely on.
        progressBar.setMax(1000);
        // setSplitTrack is only available from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setSplitTrack(false);
        }

        currentTimeView = (TextView) findViewById(R.id.currentTime);
        endTimeView = (TextView) findViewById(R.id.endTime);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            isSeeking = true;
            // Cancels pending refreshes so the bar is not moved under the user's finger.
            removeCallbacks(progressUpdater);
            if (seekListener != null)
                seekListener.onSeekStart();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Skips changes made by setProgress in updateProgress, so programmatic updates never
            // trigger a seek.
            if (!fromuser) {
                return;
            }

            // Maps the 0..1000 bar value back to milliseconds using long arithmetic: progress 500
            // of a 240000 ms duration seeks to 120000.
            long newPosition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
            mediaPlayer.seekTo( (int) newPosition);
            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newPosition));
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar bar) {
            isSeeking = false;
            // Refreshes at once with isSeeking cleared, then posts the loop so it resumes if the
            // player is playing.
            updateProgress();
            post(progressUpdater);
            if (seekListener != null)
                seekListener.onSeekEnd();
            SensorsDataAutoTrackHelper.trackViewOnClick(bar);
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }

            int pos = updateProgress();
            // The loop stops once playback pauses or a drag begins. setBufferFull, refreshProgress
            // or releasing the bar restarts it.
            if (!isSeeking && mediaPlayer.isPlaying()) {
                // The delay lands the next tick on the next whole second of playback: at position
                // 4300 the delay is 700 ms.
                postDelayed(progressUpdater, 1000 - (pos % 1000));
                if (progressListener != null) {
                    progressListener.onProgress(pos);
                }
            }
        }
    };
}
