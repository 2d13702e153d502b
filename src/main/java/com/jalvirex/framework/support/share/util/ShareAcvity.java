/*
 * A transient Activity turns extras on its launching intent into a share dialog, then closes
 * itself. Nothing happens in onCreate. Once the window gains focus, the "action" extra picks
 * either the app-share dialog or the scene-share dialog, fed from the title, content and downurl
 * extras. Then the activity finishes.
 */
package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ShareAcvity extends Activity {

    /**
     * Values for the "action" extra, matched with equals when focus is gained.
     */
    public static final String Action_ShareApp = "Action_ShareApp";
    public static final String Action_Sharescenne = "Action_Sharescenne";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a gain of focus triggers the work; losing focus is ignored.
        if (hasFocus) {
            Intent intent = getIntent();
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(Action_ShareApp)) {
                    // The icon extra is a drawable resource id; a missing extra gives 0, which
                    // shares the launcher icon.
                    ShareAppUtil.showShareDilog(this,
                            intent.getStringExtra("title"),
                            intent.getStringExtra("content"),
                            intent.getStringExtra("downurl"),
                            intent.getIntExtra("icon", 0));
                } else if (action.equals(Action_Sharescenne)) {
                    String title = intent.getStringExtra("title");
                    String deptName = intent.getStringExtra("content");
                    String url = intent.getStringExtra("downurl");
                    // Read only for the scene action; a missing extra gives null.
                    String sharepath = intent.getStringExtra("sharepath");
                    ShareUtilToUse.showShareDilog(this, sharepath, title, deptName, url);
                }
            }
            // Runs for any focus gain, so a missing or unrecognised action closes the activity
            // without showing a dialog.
            finish();
        }
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent isn't called, so getIntent() in onWindowFocusChanged keeps returning the
        // launching intent rather than this one.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
