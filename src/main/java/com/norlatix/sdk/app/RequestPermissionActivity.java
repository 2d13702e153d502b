package com.norlatix.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions on behalf of the payment web page, in a screen of its
 * own, and tells the callback whether they were granted, denied, or denied for good.
 */
public class RequestPermissionActivity extends Activity {
    private static final String KEY_PERMS = "perms";
    private static final int REQUEST_CODE = 1;

    /**
     * Static because the callback can't travel in the intent. Only one request can be pending; a
     * later request replaces it.
     */
    private static IPermCallback sCallback;

    public interface IPermCallback {
        void onGranted();

        void onDenied(String[] perms);

        void onPermanentlyDenied(String[] perms);
    }

    public static void request(Context context, String[] perms, IPermCallback callback) {
        // When nothing is missing, the callback runs at once and no screen is shown.
        if (missing(context, perms).length == 0) {
            callback.onGranted();
            return;
        }
        sCallback = callback;
        Intent intent = new Intent(context, RequestPermissionActivity.class).putExtra(KEY_PERMS, perms);
        // Starting from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String[] missing(Context context, String[] perms) {
        List<String> out = new ArrayList<>();
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                out.add(perm);
            }
        }
        return out.toArray(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation; a recreated screen still receives the result of the pending
        // request, so asking again would repeat the dialog.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(KEY_PERMS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Taken and cleared first, so the callback fires at most once.
        IPermCallback callback = sCallback;
        sCallback = null;
        String[] denied = missing(this, permissions);
        finish();
        if (callback == null) {
            return;
        }
        if (denied.length == 0) {
            callback.onGranted();
            return;
        }
        for (String perm : denied) {
            // A denied permission without a rationale to show is treated as permanently denied;
            // one such permission makes the whole result permanent.
            if (!shouldShowRequestPermissionRationale(perm)) {
                callback.onPermanentlyDenied(denied);
                return;
            }
        }
        callback.onDenied(denied);
    }
}
