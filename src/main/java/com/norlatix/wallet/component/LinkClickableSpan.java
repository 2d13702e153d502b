/*
 * A clickable text span that underlines its link and colours it from a colour resource. On click
 * it either hands the url to a registered listener or, if no listener is set, checks that the url
 * parses as a java.net.URL and then passes it with the hosting Activity to EntryManager. Every
 * click path reports the widget to the analytics helper before returning.
 */
package com.norlatix.wallet.component;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norlatix.common.entry.EntryManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 当点击文本中的链接时，打开 Activity，并显示 url 指向的内容。
 */
public class LinkClickableSpan extends ClickableSpan {

    private Activity activity;

    private String text;

    private String url;

    private int colorRes;

    private OnLinkClickListener listener;

    public LinkClickableSpan(Activity activity, String text, String url) {
        // Defaults the link colour to the platform primary_text_light colour resource.
        this(activity, text, url, android.R.color.primary_text_light);
    }

    public LinkClickableSpan(Activity activity, String text, String url, int colorRes) {
        this.activity = activity;
        this.text = text;
        this.url = url;
        this.colorRes = colorRes;
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        if (listener != null) {
            listener.onLinkClick(url);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }

        // Parsing only validates the url. A malformed one is logged and the click ends without
        // opening anything.
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }

        EntryManager.getInstance().enterEntry("", activity, url, null, -1);

        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        // colorRes is a resource id, and it is resolved through the Activity's resources on every
        // redraw.
        ds.setColor(activity.getResources().getColor(colorRes));
    }

    /**
     * 文本中链接被点击的监听器。
     */
    public interface OnLinkClickListener {
        void onLinkClick(String link);
    }
}
