/*
 * Maps liveness actions, detection errors and preparation failures to localized strings, and picks
 * a random set of actions to prompt. The four lookup tables are static, so the first constructor
 * call fills them from resources and every later instance shares them. pickRandomActions reads the
 * prompt table and stores its choice in selectedActions, which callers then read alongside the
 * getters.
 */
package com.xiaomi.jr.facepp.ui;

import android.content.Context;

import com.xiaomi.jr.facepp.LivenessDetectionActivity;
import com.xiaomi.jr.facepp.R;
import com.xiaomi.jr.facepp.liveness.ActionType;
import com.xiaomi.jr.facepp.liveness.DetectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionPromptManager {
    /**
     * Equals the three prompt actions registered below, so by default every one is picked, in
     * shuffled order.
     */
    public static final int DEFAULT_ACTION_COUNT = 3;
    private static Map<LivenessDetectionActivity.FailReason, String> prepareFailTexts;
    private static Map<ActionType, String> livenessPrompts;
    private static Map<ActionType, String> statActionTexts;
    private static Map<DetectionError, String> adviceMessages;

    /**
     * Must stay between zero and the number of prompt actions (three) for pickRandomActions not to
     * throw.
     */
    public int actionCount = DEFAULT_ACTION_COUNT;

    public List<ActionType> selectedActions;

    public ActionPromptManager(Context context) {
        // Each table is built only while still null, so later contexts never replace strings
        // loaded from the first one.
        if (livenessPrompts == null) {
            livenessPrompts = new HashMap<>();
            livenessPrompts.put(ActionType.POS_PITCH_UP, context.getString(R.string.liveness_pos_pitch_up));
            livenessPrompts.put(ActionType.POS_YAW_LEFT, context.getString(R.string.liveness_pos_yaw_left));
            livenessPrompts.put(ActionType.POS_YAW_RIGHT, context.getString(R.string.liveness_pos_yaw_right));
        }
        if (statActionTexts == null) {
            statActionTexts = new HashMap<>();
            statActionTexts.put(ActionType.POS_PITCH_UP, context.getString(R.string.stat_action_pos_pitch_up));
            statActionTexts.put(ActionType.POS_YAW_LEFT, context.getString(R.string.stat_action_pos_yaw_left));
            statActionTexts.put(ActionType.POS_YAW_RIGHT, context.getString(R.string.stat_action_pos_yaw_right));
        }
        if (adviceMessages == null) {
            adviceMessages = new HashMap<>();
            adviceMessages.put(DetectionError.ACTIONBLEND, context.getString(R.string.liveness_actionblend_advice));
            adviceMessages.put(DetectionError.TIMEOUT, context.getString(R.string.liveness_timeout_advice));
            adviceMessages.put(DetectionError.ACTIONTOOFAST, context.getString(R.string.liveness_actiontoofast_advice));
            adviceMessages.put(DetectionError.FACE_MOVE_OUT, context.getString(R.string.liveness_face_move_out_advice));
            adviceMessages.put(DetectionError.WRONG_ACTION, context.getString(R.string.liveness_wrong_action_advice));
        }

        if (prepareFailTexts == null) {
            prepareFailTexts = new HashMap<>();
            prepareFailTexts.put(LivenessDetectionActivity.FailReason.PREPARE_FAIL, context.getString(R.string.liveness_prepare_fail_summary));
        }
    }

    public void pickRandomActions() {
        // Copies the keys so shuffling leaves the map untouched; with actionCount 2, a shuffle
        // such as [POS_YAW_RIGHT, POS_PITCH_UP, POS_YAW_LEFT] yields the first two.
        List<ActionType> keys = new ArrayList<>(livenessPrompts.keySet());
        Collections.shuffle(keys);
        // subList returns a view backed by the shuffled copy, which nothing else holds.
        selectedActions = keys.subList(0, actionCount);
    }

    public String getStatActionText(ActionType action) {
        return statActionTexts.get(action);
    }

    public String getPromptText(ActionType action) {
        return livenessPrompts.get(action);
    }

    public String getAdviceText(DetectionError error) {
        return adviceMessages.get(error);
    }

    public String getPrepareFailText(LivenessDetectionActivity.FailReason type) {
        return prepareFailTexts.get(type);
    }
}
