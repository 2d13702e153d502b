package com.norlatix.facelive.task;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Moves between the face-liveness screens: shows a flow fragment over the activity's content,
 * takes it off again, and closes the flow.
 */
public class FaceLiveNavigator {

    public static void navigateToFragment(FragmentActivity activity, Fragment fragment) {
        // commitAllowingStateLoss lets this run after the state is saved, but the change is then
        // lost if that state is restored.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    public static void navigateBack(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Only the fragment now in the content container is removed; no back stack is used.
        Fragment current = manager.findFragmentById(android.R.id.content);
        if (current != null) {
            manager.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    public static void exit(Activity activity) {
        // Avoids finishing an activity that is already closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
