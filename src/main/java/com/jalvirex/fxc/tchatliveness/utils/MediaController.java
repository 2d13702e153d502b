/*
 * Plays one voice prompt at a time for liveness actions through a single MediaPlayer held by a
 * process-wide singleton. playNotice maps an action code to a raw sound and skips the request when
 * that code is already the current one. play frees any previous player before creating the next.
 * release frees the player and clears the current code, so the same prompt can play again.
 */
package com.jalvirex.fxc.tchatliveness.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.jalvirex.fxc.tchatliveness.R;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class MediaController {

    private static final String TAG = "MediaController";

    private MediaPlayer mMediaPlayer = null;

    /**
     * Extra codes that playNotice accepts besides TKMotion; both play the error prompt.
     */
    public static final int POS_ERROR = -1;
    public static final int RECORD_PREPARE = -2;

    private onMediaListener mMediaListener;
    /**
     * Code of the last requested prompt; MAX_VALUE means none, so any first call plays.
     */
    private int mMotion = Integer.MAX_VALUE;

    private MediaController() {

    }

    /**
     * The holder defers creating the instance until getInstance first runs, and class loading
     * makes that creation happen once.
     */
    public static class InstanceHolder {
        private static final MediaController INSTANCE = new MediaController();
    }

    public static MediaController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface onMediaListener {
        void onCompletion();
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    public @interface TKMotion {
        int BLINK = 0;
        int MOUTH = 1;
        int NOD = 2;
        int YAW = 3;
    }

    /**
     * Loops by default.
     */
    public void playNotice(Context context, @TKMotion int motion) {
        playNotice(context, motion, true);
    }

    public synchronized void playNotice(Context context, @TKMotion int motion, boolean loop) {
        // A repeated code is ignored even after its sound has ended, until release or a different
        // code changes mMotion.
        if (mMotion == motion) {
            return;
        }

        Log.d(TAG, "playNotice() >> motion = " + motion);
        mMotion = motion;

        // An unknown code still updates mMotion but plays nothing, leaving any current sound
        // running.
        switch (motion) {
            case TKMotion.YAW:
                play(context, R.raw.fxc_common_notice_yaw, loop);
                break;
            case TKMotion.NOD:
                play(context, R.raw.fxc_common_notice_nod, loop);
                break;
            case TKMotion.MOUTH:
                play(context, R.raw.fxc_common_notice_mouth, loop);
                break;
            case TKMotion.BLINK:
                play(context, R.raw.fxc_common_notice_blink, loop);
                break;
            case POS_ERROR:
                play(context, R.raw.fxc_common_notice_error, loop);
                break;
            case RECORD_PREPARE:
                play(context, R.raw.fxc_common_notice_error, loop);
                break;
        }
    }

    private void play(Context context, int soundId, boolean loop) {
        // The previous player is stopped and freed first, so only one prompt sounds at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mMediaPlayer = MediaPlayer.create(context, soundId);
        mMediaPlayer.setLooping(loop);
        mMediaPlayer.start();
        // A looping player never reports completion, so the listener fires only for non-looping
        // prompts; it isn't null-checked, so setMediaListener must be called before such a prompt
        // ends.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mMediaListener.onCompletion();
            }
        });
    }


    public void setMediaListener(onMediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public void release() {
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;

        // Clearing the code lets the next playNotice play even the same action again.
        mMotion = Integer.MAX_VALUE;
    }
}
