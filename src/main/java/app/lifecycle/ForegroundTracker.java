/*
 * Keeps a count of started activities and sets the owner's foreground flag from it, setting the
 * flag on a start and clearing it once the count reaches zero on a stop that is not a
 * configuration change.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether we are in the foreground.
 */
class ForegroundTracker implements Application.ActivityLifecycleCallbacks
{
    private int startedCount;
    private boolean changingConfigs;

    /**
     * The tracker writes the owner's foreground field directly and has no other link to it.
     */
    final ExpManager owner;

    ForegroundTracker(ExpManager owner)
    {
        this.owner = owner;
        this.startedCount = 0;
        this.changingConfigs = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // The count is raised first. If the last stop was a configuration change, the flag is left
        // as it is.
        if (++startedCount < 1 || changingConfigs)
        { return; }

        owner.foreground=true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop caused by a configuration change does not mean the app left the foreground
        changingConfigs = activity.isChangingConfigurations();
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start.
        if (startedCount > 0) { --startedCount; }

        // Example: with two started activities, the first stop leaves a count of one and the flag
        // stays set, while the second stop brings it to zero and clears the flag.
        if (startedCount < 1 && !changingConfigs)
        { owner.foreground=false;}
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
