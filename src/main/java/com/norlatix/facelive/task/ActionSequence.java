package com.norlatix.facelive.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.livenessdetection.Detector;
import com.norlatix.facelive.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The liveness actions of one round and their on-screen prompt. The caller's "LiveA" lists the
 * actions as numbers separated by commas (1 blink, 2 open mouth, 3 shake head, 4 nod); without a
 * known number the round is a single blink. The prompt is the first step view, added to the root
 * layout by start().
 */
public class ActionSequence {
    public List<Detector.c_2> actions;
    public View[] stepViews;
    /**
     * -1 means no action is current; init resets it and each scheduled action sets it.
     */
    public int currentIndex = -1;
    private final Activity activity;
    private final RelativeLayout rootLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Locked on itself because prepare may fill it off the main thread while promptOf reads it on
     * the main thread.
     */
    private final Map<Detector.c_2, String> prompts = new EnumMap<>(Detector.c_2.class);
    private boolean faceCovered;

    public ActionSequence(Activity activity, RelativeLayout rootLayout) {
        this.activity = activity;
        this.rootLayout = rootLayout;
    }

    /** Loads the prompt of each action; may run off the main thread. */
    public void prepare() {
        synchronized (prompts) {
            prompts.put(Detector.c_2.BLINK, activity.getString(R.string.face_action_blink));
            prompts.put(Detector.c_2.MOUTH, activity.getString(R.string.face_action_mouth));
            prompts.put(Detector.c_2.POS_YAW, activity.getString(R.string.face_action_yaw));
            prompts.put(Detector.c_2.POS_PITCH, activity.getString(R.string.face_action_pitch));
        }
    }

    /** Adds the prompt view, hidden until the first round shows it. */
    public void start() {
        TextView prompt = new TextView(activity);
        prompt.setVisibility(View.INVISIBLE);
        rootLayout.addView(prompt);
        // Only index 0 is used, and showTip casts it to TextView.
        stepViews = new View[] {prompt};
    }

    public void init(String liveA) {
        actions = new ArrayList<>();
        if (!TextUtils.isEmpty(liveA)) {
            // "1, 3,9" gives BLINK then POS_YAW, and the unknown 9 is dropped; "1,1" gives two
            // blinks.
            for (String code : liveA.split(",")) {
                switch (code.trim()) {
                    case "1": actions.add(Detector.c_2.BLINK); break;
                    case "2": actions.add(Detector.c_2.MOUTH); break;
                    case "3": actions.add(Detector.c_2.POS_YAW); break;
                    case "4": actions.add(Detector.c_2.POS_PITCH); break;
                    default: break;
                }
            }
        }
        if (actions.isEmpty()) {
            actions.add(Detector.c_2.BLINK);
        }
        // A new round has no current action until a scheduled one runs.
        currentIndex = -1;
    }

    /** After delay milliseconds the action becomes the current one and its prompt shows. */
    public void schedule(final Detector.c_2 action, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // indexOf gives the first match, or -1 for an action outside this round, after
                // which uncovering restores no prompt.
                currentIndex = actions == null ? -1 : actions.indexOf(action);
                // A new action clears the covered state, so the next covered report shows its tip
                // again.
                faceCovered = false;
                showTip(promptOf(action));
            }
        }, delay);
    }

    /** While the face is covered the prompt asks to uncover it, then the action's prompt returns. */
    public void setFaceCovered(boolean covered) {
        // Repeated reports of the same state change nothing, so the tip is not reset on each call.
        if (covered == faceCovered) {
            return;
        }
        faceCovered = covered;
        if (covered) {
            showTip(activity.getString(R.string.face_covered));
        } else if (actions != null && currentIndex >= 0 && currentIndex < actions.size()) {
            showTip(promptOf(actions.get(currentIndex)));
        }
    }

    public void showTip(String tip) {
        // Before start or after release there is no view, and the tip is dropped.
        if (stepViews != null) {
            ((TextView) stepViews[0]).setText(tip);
            stepViews[0].setVisibility(View.VISIBLE);
        }
    }

    public void release() {
        // Cancels pending actions so none runs after the prompt view is removed.
        handler.removeCallbacksAndMessages(null);
        if (stepViews != null) {
            rootLayout.removeView(stepViews[0]);
            stepViews = null;
        }
    }

    private String promptOf(Detector.c_2 action) {
        synchronized (prompts) {
            String prompt = prompts.get(action);
            // An action whose prompt isn't loaded, as before prepare runs, shows an empty tip.
            return prompt == null ? "" : prompt;
        }
    }
}
