package com.android.jalvirex.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.activity.JalvirexWebActivity;

/**
 * 在框架网页页面（JalvirexWebActivity）中打开地址
 */
public class TkWebViewHelper {
    /**
     * Opens an address in JalvirexWebActivity, passed as the "url" extra.
     */
    private final Context mContext;

    private TkWebViewHelper(Context context) {
        mContext = context;
    }

    public static TkWebViewHelper builder(Context context) {
        return new TkWebViewHelper(context);
    }

    public void loadUrl(String url) {
        // A null context makes this a no-op.
        if (mContext == null) return;
        Intent intent = new Intent(mContext, JalvirexWebActivity.class).putExtra("url", url);
        // Starting an activity from a non-Activity context needs a new task, or Android refuses
        // it.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
