package com.android.jalvirex.framework.grand;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限：已授予的直接回调，其余向系统申请，结果由页面的 onRequestPermissionsResult 交回
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 0x7a01;
    /**
     * The single shared instance keeps requests from several pages in one pending list.
     */
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    private static final class Pending {
        final Set<String> waiting;
        final PermissionsResultAction action;

        Pending(Set<String> waiting, PermissionsResultAction action) {
            this.waiting = waiting;
            this.action = action;
        }
    }

    private final List<Pending> mPending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only permissions not yet granted are asked for. An empty array, or all granted, calls
     * onGranted at once.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        Set<String> missing = new HashSet<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            if (action != null) action.onGranted();
            return;
        }
        mPending.add(new Pending(missing, action));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * All pending requests are matched, whichever page asked. An empty result array changes
     * nothing, and the pending entries stay. Callbacks run inside the lock.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        List<String> names = Arrays.asList(permissions);
        // Iterating backwards lets remove(i) leave the unvisited lower indices in place.
        for (int i = mPending.size() - 1; i >= 0; i--) {
            Pending pending = mPending.get(i);
            for (int k = 0; k < names.size() && k < grantResults.length; k++) {
                if (!pending.waiting.contains(names.get(k))) continue;
                if (grantResults[k] != PackageManager.PERMISSION_GRANTED) {
                    // The first denied permission ends that request with a single onDenied.
                    mPending.remove(i);
                    if (pending.action != null) pending.action.onDenied(names.get(k));
                    break;
                }
                pending.waiting.remove(names.get(k));
            }
            // The contains check skips requests already ended by a denial. It matches by identity.
            if (mPending.contains(pending) && pending.waiting.isEmpty()) {
                mPending.remove(i);
                if (pending.action != null) pending.action.onGranted();
            }
        }
    }
}
