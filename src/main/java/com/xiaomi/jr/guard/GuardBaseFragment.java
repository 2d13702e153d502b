/*
 * Shared base for the unlock pages. It holds the callback to the hosting guard, the current unlock
 * mode, a ready flag that the activity sets when the page becomes current, and a short input lock.
 * The lifecycle overrides only forward events to the analytics tracker.
 */
package com.xiaomi.jr.guard;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class GuardBaseFragment extends Fragment {
    private static final int RESET_DELAY_MS = 200;
    protected GuardCallback callback;
    /**
     * Set by lockInput and cleared by clearInputLock 200 ms later; read through isInputLocked.
     */
    protected boolean inputLocked = false;
    protected boolean ready;
    protected GuardSettings.UnlockMode mode = GuardSettings.UnlockMode.None;
    Handler handler;
    private final Runnable clearInputLock = () -> inputLocked = false;

    public void setCallback(GuardCallback callback) {
        this.callback = callback;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public boolean isReady() {
        return ready;
    }

    public GuardCallback getCallback() {
        return callback;
    }

    public GuardSettings.UnlockMode getMode() {
        return mode;
    }

    /**
     * The handler is created on first use, on the calling thread's looper. Removing before posting
     * restarts the delay: locking at 0 ms and again at 150 ms unlocks at 350 ms, not 200.
     */
    public void scheduleInputUnlock() {
        if (handler == null) {
            this.handler = new Handler();
        }

        handler.removeCallbacks(clearInputLock);
        handler.postDelayed(clearInputLock, RESET_DELAY_MS);
    }

    public void lockInput() {
        inputLocked = true;
        scheduleInputUnlock();
    }

    /**
     * Stores the mode, then runs the onModeChanged hook, which does nothing in this class.
     */
    public void setMode(GuardSettings.UnlockMode mode) {
        this.mode = mode;
        onModeChanged();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    protected void onModeChanged() {
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
