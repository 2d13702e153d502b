package com.syvonix.lib.applet.page.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.syvonix.lib.applet.page.WebViewBridge;

/**
 * The web view of an applet page: its JS reaches the page through its WebViewBridge, and it knows
 * from the page JS's events when the page frame is ready and when the page's DOM is loaded.
 */
public class AppWebView extends FinWebView implements WebViewWrapper {

    private final WebViewBridge pageWebViewBridge;
    private boolean viewReady;
    private boolean domContentLoaded;
    private WebViewWrapper.WebViewListener swipeListener;
    private OnPassivityTouchListener onPassivityTouchListener;

    public AppWebView(Context context) {
        super(context);
        // Registered before any URL is loaded, since a JS interface added later only appears after
        // the next load.
        pageWebViewBridge = new WebViewBridge(this);
        setJsHandler(pageWebViewBridge);
    }

    @Override
    public String tag() {
        return "AppWebView";
    }

    public WebViewBridge getPageWebViewBridge() {
        return pageWebViewBridge;
    }

    /** Notes the page JS's readiness events as the bridge receives them. */
    public void onPublished(String event) {
        // Flags only ever turn true, and other events are ignored.
        if ("custom_event_viewReady".equals(event)) {
            viewReady = true;
        } else if ("custom_event_DOMContentLoaded".equals(event)) {
            domContentLoaded = true;
        }
    }

    /** The page frame has loaded and can take the page's html. */
    public boolean isViewReady() {
        return viewReady;
    }

    public boolean isDomContentLoaded() {
        return domContentLoaded;
    }

    /** The page is shown: its DOM has loaded. */
    public boolean isReady() {
        // Same as isDomContentLoaded: view ready alone does not count.
        return domContentLoaded;
    }

    public void setSwipeListener(WebViewWrapper.WebViewListener listener) {
        swipeListener = listener;
    }

    public void setOnPassivityTouchListener(OnPassivityTouchListener listener) {
        onPassivityTouchListener = listener;
    }

    @Override
    public int computeVerticalScrollRange() {
        // Overridden only to make the range public.
        return super.computeVerticalScrollRange();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A page under the top one (shown during a swipe back) takes no touches.
        if (swipeListener != null && !swipeListener.isPageOnTop()) {
            // Returning false refuses the whole gesture, so the web view gets none of its later
            // events either.
            return false;
        }
        OnPassivityTouchListener listener = onPassivityTouchListener;
        // The down is reported before the web view handles it and every event after it; a cancel
        // is reported twice, as an event and as a cancel.
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onTouchDown(event);
        }
        boolean handled = super.dispatchTouchEvent(event);
        if (listener != null) {
            listener.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                listener.onTouchCancel(event);
            }
        }
        return handled;
    }

    /** Told of the touches of the web view beside its own handling of them. */
    public interface OnPassivityTouchListener {
        void onTouchDown(MotionEvent event);

        void onTouchEvent(MotionEvent event);

        void onTouchCancel(MotionEvent event);
    }
}
