package com.norlatix.common.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that plays without sound; a prepared listener set on it is still told.
 */
public class MutedVideoView extends VideoView {
    public MutedVideoView(Context context) {
        super(context);
        // This installs the muting wrapper even when no caller sets a listener, so the video is
        // always silent.
        setOnPreparedListener(null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(null);
    }

    public MutedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(null);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // The wrapper mutes before the caller's listener runs. A later call replaces it with a new
        // wrapper that still mutes.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }
}
