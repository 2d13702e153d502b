/*
 * Plays a raw audio clip for a liveness action through one MediaPlayer and reports its start and
 * end to a PlaybackListener. play resets the player, points it at the clip's resource and prepares
 * asynchronously; the prepared callback starts playback and calls onPlayStart, and the completion
 * callback calls onPlayComplete, both with the resource id. toResourceId and toActionType
 * translate between actions and clips. After release the player is gone, and play and reset do
 * nothing.
 */
package com.xiaomi.jr.facepp.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.xiaomi.jr.facepp.R;
import com.xiaomi.jr.facepp.liveness.ActionType;

import java.io.IOException;

public class SoundPlayer {
    /**
     * Null after release; the methods that touch it check it first.
     */
    public MediaPlayer mediaPlayer;
    private PlaybackListener listener;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        context = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public int toResourceId(ActionType action) {
        // Stays -1 for actions without a clip; for example POS_YAW falls through to the break and
        // returns -1.
        int resourceId = -1;
        switch (action) {
            case BLINK: resourceId = R.raw.detection_type_eye_blink; break;
            case MOUTH: resourceId = R.raw.detection_type_mouth_open; break;
            case POS_PITCH_UP: resourceId = R.raw.detection_type_pitch_up; break;
            case POS_YAW_LEFT: resourceId = R.raw.detection_type_yaw_left; break;
            case POS_YAW_RIGHT: resourceId = R.raw.detection_type_yaw_right; break;
            case DONE:
            case AIMLESS:
            case POS_PITCH:
            case POS_PITCH_DOWN:
            case POS_YAW:
            default: break;

        }
        return resourceId;
    }

    public ActionType toActionType(int resId) {
        // Inverse of toResourceId for the five clips; any other id, including -1, gives null.
        ActionType actionType = null;
        if (resId == R.raw.detection_type_eye_blink) {
            actionType = ActionType.BLINK;
        } else if (resId == R.raw.detection_type_mouth_open) {
            actionType = ActionType.MOUTH;
        } else if (resId == R.raw.detection_type_pitch_up) {
            actionType = ActionType.POS_PITCH_UP;
        } else if (resId == R.raw.detection_type_yaw_left) {
            actionType = ActionType.POS_YAW_LEFT;
        } else if (resId == R.raw.detection_type_yaw_right) {
            actionType = ActionType.POS_YAW_RIGHT;
        }
        return actionType;
    }

    public void play(final int resId) {
        if (mediaPlayer == null) {
            return;
        }

        // Returns the player to its idle state so a new data source can be set even if a clip is
        // playing or already prepared.
        mediaPlayer.reset();

        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = context.getResources().openRawResourceFd(resId);
            // The descriptor plus offset and length select the clip inside the packaged file.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs once preparation finishes, so onPlayStart fires only after playback has
                    // begun.
                    mediaPlayer.start();
                    if (listener != null) {
                        listener.onPlayStart(resId);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayComplete(resId);
                    }
                }
            });

            // Returns at once; start and both listener calls happen later, on the player's
            // callbacks.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (assetFileDescriptor != null) {
                    // Closing is allowed once setDataSource has returned, since the player no
                    // longer needs this descriptor.
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface PlaybackListener {
        void onPlayStart(int resourceId);

        void onPlayComplete(int resourceId);
    }
}
