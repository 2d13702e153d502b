package com.xiaomi.jr.scaffold.developer;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.jr.common.Environment;
import com.xiaomi.jr.common.FlagSettings;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.scaffold.AppLogSharer;

/**
 * Developer tools of a debug build: the build's environment, and sharing the app's log.
 */
public class DeveloperActivity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText("environment=" + Environment.getEnvironment() + "\nstaging=" + FlagSettings.firstFlag);
        root.addView(info);
        Button share = new Button(this);
        share.setText("Share app log");
        share.setOnClickListener(v -> AppLogSharer.shareAppLog(this,
                ok -> Utils.showToast(this, ok ? "Log shared" : "No log to share")));
        root.addView(share);
        setContentView(root);
    }
}
