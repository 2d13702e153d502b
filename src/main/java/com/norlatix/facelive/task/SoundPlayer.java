package com.norlatix.facelive.task;

import android.content.Context;

import com.megvii.livenessdetection.Detector;
import com.norlatix.facelive.R;

/**
 * Plays the liveness prompts: the sound of each detection action, and an action's prompt queued
 * after the sound now playing.
 */
public class SoundPlayer extends com.xiaomi.jr.facepp.ui.SoundPlayer {

    public SoundPlayer(Context context) {
        super(context);
    }

    /** The sound of an action; -1 for actions that have none. */
    public int resolveSound(Detector.c_2 action) {
        // A null action throws NullPointerException in the switch.
        switch (action) {
            case BLINK:
                return R.raw.detection_type_eye_blink;
            case MOUTH:
                return R.raw.detection_type_mouth_open;
            case POS_PITCH:
                return R.raw.detection_type_pitch_up;
            case POS_YAW:
                return R.raw.detection_type_yaw_left;
            default:
                return -1;
        }
    }

    /** Plays the action's sound once the sound now playing has finished. */
    public void playActionPrompt(final Detector.c_2 action) {
        // Nothing plays here; the sound starts only from onPlayComplete. Any listener already set
        // is replaced, so only the last queued action plays.
        setListener(new PlaybackListener() {
            @Override
            public void onPlayStart(int resourceId) {
            }

            @Override
            public void onPlayComplete(int resourceId) {
                // Cleared first so the action's own sound, when it finishes, does not queue itself
                // again.
                setListener(null);
                play(resolveSound(action));
            }
        });
    }
}
