/*
 * A URL span that, on click, opens its URL through DeeplinkUtils in the Activity found from the
 * clicked view and then reports the click to SensorsData. It draws in the paint's link color
 * without an underline.
 */
package com.xiaomi.jr.richtext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.deeplink.DeeplinkUtils;

@SuppressLint("ParcelCreator")
public class NoUnderlineURLSpan extends URLSpan {

    public NoUnderlineURLSpan(String url) {
        super(url);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View widget) {
        Activity activity = RichTextLinks.getActivity(widget);
        // When no Activity is found, the link is not opened, but the click is still tracked.
        if (activity != null) {
            DeeplinkUtils.openDeeplink(activity, null, getURL());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
