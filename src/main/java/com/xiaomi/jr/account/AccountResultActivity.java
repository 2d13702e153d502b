/*
 * Relays one activity launch and maps its result. The start method packs a target intent and a
 * request code into extras, and onCreate launches that target for a result. onActivityResult then
 * acts by request code. For a login result it either relaunches a returned follow-up login intent
 * or finishes and reports an error code to AccountManager2's callbacks. For a delayed result it
 * finishes and posts a boolean outcome to ResultNotifier after 100 ms.
 */
package com.xiaomi.jr.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MiuiSplitScreenUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.WindowUtils;

import org.aspectj.lang.JoinPoint;

public class AccountResultActivity extends FragmentActivity {
    private static final String REQUEST_CODE_EXTRA = "request_code";
    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_DELAYED_RESULT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_LOGIN) {
            // continue to login
            int errorCode = 4;
            if (resultCode == RESULT_OK) {
                errorCode = -1;
            } else {
                if (intent != null) {
                    Intent loginIntent = intent.getParcelableExtra("intent");
                    // A returned follow-up intent is relaunched only if canForward allows it;
                    // otherwise the flow falls through and ends with code 4.
                    if (loginIntent != null && canForward(loginIntent)) {
                        // Clears every URI grant flag, so the relaunched intent carries no read,
                        // write, persistable or prefix grants taken from the returned data.
                        loginIntent.setFlags(loginIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        MifiLog.d("Login cancelled, continue to another login.");
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                        // Returning keeps this activity open, so the next login's result comes
                        // back to this method under the same request code.
                        return;
                    }
                }
            }
            finish();
            AccountManager2.getCallbacks().finish(getApplicationContext(), errorCode);
        } else if (requestCode == REQUEST_DELAYED_RESULT) {
            // Deliver the result after a short delay
            finish();
            // The activity finishes first, and the result is delivered 100 ms later; it is true
            // only when resultCode is RESULT_OK.
            ThreadUtils.postDelayed(() -> ResultNotifier.deliverResult(resultCode == RESULT_OK), 100L);
        } else {
            // Any other request code just closes the activity and notifies no one.
            finish();
        }
    }

    static final void logMessage(AccountResultActivity activity, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    private boolean canForward(Intent target) {
        ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
        // Forwarding is refused only when the target resolves to a non-exported activity of this
        // same package; an unresolvable target or one in another package passes.
        return info == null || info.exported || !getPackageName().equals(info.packageName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.setStatusBarLight(this, false);
        setContentView(R.layout.account_result_activity);

        // This reads the intent packed by start; if it is absent, nothing is launched and the
        // activity stays open.
        Intent intent = getIntent().getParcelableExtra("intent");
        // The request code defaults to REQUEST_LOGIN when the extra is missing, which sends the
        // result into the login branch.
        int requestCode = getIntent().getIntExtra(REQUEST_CODE_EXTRA, REQUEST_LOGIN);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Start activity to get result.
     * @param context called context
     * @param intent   the intent to be called
     * @param requestCode the request code used to start the intent
     */
    public static void start(Context context, Intent intent, int requestCode) {
        Bundle bundle = new Bundle();
        // The key "intent" must match the one onCreate reads back.
        bundle.putParcelable("intent", intent);
        Intent resultIntent = new Intent();
        resultIntent.setClass(context, AccountResultActivity.class);
        resultIntent.putExtras(bundle);
        resultIntent.putExtra(REQUEST_CODE_EXTRA, requestCode);
        // Split mode is judged from the target intent, not from the relay intent; when it is on,
        // the relay gets the floating flag.
        boolean isSplit = MiuiSplitScreenUtils.isSplitModeEnabled(intent);
        if (isSplit) {
            MiuiSplitScreenUtils.addFloatingFlag(resultIntent);
        }
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, but in split
        // mode this flag is not added.
        if (!(context instanceof Activity) && !isSplit) {
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(resultIntent);
    }
}
