package com.xiaomi.jr.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does: Robolectric has already made the manifest's
 * Application; this resolves the MAIN/LAUNCHER activity, creates, starts and resumes it, and
 * tells what its screen shows, or where the start stopped and why.
 */
public final class AppStart {
    private AppStart() {
    }

    /**
     * Throws IllegalStateException when nothing answers MAIN/LAUNCHER, and ClassCastException when
     * the named class is not an Activity.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        // Names the component in the intent, as an intent from the launcher does.
        main.setClassName(app, info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() creates, starts, resumes and makes the activity visible.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Runs the work the start posted, so the returned screen is settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the launcher screen shows: its class and the texts of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("launcher: ").append(activity.getClass().getName());
        if (activity.isFinishing()) {
            sb.append(" (finishing)");
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    sb.append("\n  page: ").append(fragment.getClass().getName());
                    // A dialog fragment can have no dialog; then only the activity's own views are
                    // read.
                    if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                        texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), sb);
                    }
                }
            }
        }
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first, in child order; a view that is not VISIBLE hides its whole subtree, and empty
     * texts are skipped.
     */
    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append("\n  shows: ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
