package com.xiaomi.jr.ui.activity;

import android.app.Activity;

import com.xiaomi.jr.common.activity.ActivityStateChecker;
import com.xiaomi.jr.common.utils.ThreadUtils;

/**
 * Runs a login step with an activity, on the main thread.
 */
public class LoginActivityHelper {

    public interface ActivityAction {
        void run(Activity activity);
    }

    /**
     * Runs the action with the activity while it is alive; when post is true the action waits
     * for the main thread's next turn.
     */
    public static void runWithActivity(final Activity activity, final ActivityAction action, boolean post) {
        // Liveness is checked when the runnable runs, so a posted action is dropped if the
        // activity dies before its turn.
        Runnable run = () -> {
            if (ActivityStateChecker.isActivityAlive(activity)) {
                action.run(activity);
            }
        };
        // Without post, the action runs on the calling thread at once.
        if (post) {
            ThreadUtils.post(run);
        } else {
            run.run();
        }
    }
}
