package com.android.jalvirex.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 并发执行一组子任务，全部完成（每个子任务调用 onSuccess）后回调一次
 */
public class TkAsynZipHelper {
    public interface Runnable {
        void run(TkAsynZipStateMgr zipStateManager);
    }

    public interface OnCallback {
        void onCallback(Map<String, Object> results);
    }

    private final List<Runnable> mRunnables = new ArrayList<>();
    private final Map<String, Object> mResults = new HashMap<>();
    private OnCallback mCallback;
    private int mRemaining;

    /**
     * Runnables must be added before call(); the list is copied there.
     */
    public static TkAsynZipHelper creatZip() {
        return new TkAsynZipHelper();
    }

    public TkAsynZipHelper addRunnables(Runnable runnable) {
        mRunnables.add(runnable);
        return this;
    }

    public void call(OnCallback callback) {
        List<Runnable> runnables;
        // The count is set before any child runs, so a child that finishes inside run() cannot
        // bring it to zero early.
        synchronized (this) {
            mCallback = callback;
            runnables = new ArrayList<>(mRunnables);
            mRemaining = runnables.size();
        }
        // With no children the callback fires at once with the empty results.
        if (runnables.isEmpty()) {
            if (callback != null) callback.onCallback(mResults);
            return;
        }
        for (int i = 0; i < runnables.size(); i++) {
            runnables.get(i).run(new TkAsynZipStateMgr(this, i));
        }
    }

    void childDone(int index) {
        OnCallback callback;
        synchronized (this) {
            // Results are keyed by the child's index as a string, e.g. "0", "1".
            mResults.put(String.valueOf(index), Boolean.TRUE);
            // Only the last child to finish reaches the callback, which runs outside the lock.
            if (--mRemaining > 0) return;
            callback = mCallback;
        }
        if (callback != null) callback.onCallback(mResults);
    }
}
