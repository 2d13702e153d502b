/*
 * Connects a WebView's browser-chrome callbacks to a WebFragment. Page console output goes to the
 * app log by severity, and load progress and page titles feed the fragment's loading indicator and
 * title. The web view can be swapped for a full-screen custom view, with the action bar hidden
 * meanwhile. Geolocation and camera or microphone requests are answered only for origins
 * WebManager allows, with runtime permissions requested through NeedPermission. File picking, on
 * both the array and single-Uri entry points, is delegated to the shared
 * WebChromeClientFileChooser instance. The custom-view fields carry state from onShowCustomView to
 * onHideCustomView, so the action bar is restored only after a matching show.
 */
package com.xiaomi.jr.web.chrome;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.web.WebFragment;
import com.xiaomi.jr.web.WebManager;

public class WebChromeClientImpl extends WebChromeClient {
    /**
     * Current valid web fragment
     */
    protected WebFragment webFragment;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    /**
     * Records whether the action bar was visible before a custom view hid it, so hiding the custom
     * view re-shows it only in that case.
     */
    private boolean actionBarWasShowing;

    public WebChromeClientImpl(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Produces text such as "[app.js :12] boom" from the source, line and message.
        String message = new StringBuilder("[").append(cm.sourceId()).append(" :").append(cm.lineNumber())
                .append("] ").append(cm.message()).toString();

        ConsoleMessage.MessageLevel messageLevel = cm.messageLevel();

        if (messageLevel == ConsoleMessage.MessageLevel.ERROR) {
            MifiLog.e(message);
        } else if (messageLevel == ConsoleMessage.MessageLevel.WARNING) {
            MifiLog.w(message);
        } else if (messageLevel == ConsoleMessage.MessageLevel.DEBUG) {
            MifiLog.d(message);
        } else {
            // tip, will convert to log.i actually.
            MifiLog.i(message);
        }

        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Disallowed origins are denied at once, and the final false keeps the answer from being
        // retained.
        if (!WebManager.isAllowedUrl(origin)) {
            callback.invoke(origin, false, false);
        } else {
            getLocation(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        // Restored before the null check, so the web view becomes visible even when no custom view
        // is held.
        webFragment.getWebView().setVisibility(View.VISIBLE);
        if (mCustomView == null)
            return;

        mCustomView.setVisibility(View.GONE);
        webFragment.getCustomViewContainer().removeView(mCustomView);
        // Notifies the WebView that its full-screen content was dismissed before the field is
        // cleared.
        mCustomViewCallback.onCustomViewHidden();

        mCustomView = null;

        final Activity activity = webFragment.getActivity();

        if (null != activity) {
            final ActionBar actionBar = activity.getActionBar();
            if (null != actionBar) {
                if (actionBarWasShowing) {
                    actionBar.show();
                }
            }
        }
        super.onHideCustomView();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(final PermissionRequest request) {
        doPermissionRequest(request);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only exactly 100 finishes the loading indicator; intermediate progress values are
        // ignored.
        if (newProgress == 100) {
            webFragment.getLoadingIndicator().onLoadFinished();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        MifiLog.d("onReceivedTitle: " + title);
        if (title != null && title.startsWith("http")) {
            // check title is a http url, do not show on web page
            return;
        }
        // update title when title is avail.
        if (TextUtils.isEmpty(webFragment.getPageTitle())) {
            // Reached only while the fragment has no title, so a title already set is not
            // overwritten by later page titles.
            webFragment.setPageTitle(title, null);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // Only one custom view is held at a time; a second request is dismissed through its own
        // callback, and the first stays shown.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        webFragment.getCustomViewContainer().addView(mCustomView);
        mCustomViewCallback = callback;
        webFragment.getWebView().setVisibility(View.GONE);

        final Activity activity = webFragment.getActivity();

        if (null != activity) {
            final ActionBar actionBar = activity.getActionBar();
            if (null != actionBar) {
                // Read before hide(), otherwise the saved state would always be false.
                actionBarWasShowing = actionBar.isShowing();
                actionBar.hide();
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> callback,
                                     FileChooserParams params) {
        // When the shared chooser accepts the request, true tells the WebView a result will come
        // through the callback; otherwise the default handling applies.
        if (WebChromeClientFileChooser.getInstance().showFileChooser(webFragment, callback, params)) {
            return true;
        }
        return super.onShowFileChooser(webView, callback, params);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        WebChromeClientFileChooser.getInstance().chooseFile(webFragment, valueCallback, acceptType, capture);
    }

    // weavingResult is filled in by the permission aspect
    @NeedPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    private void getLocation(String origin, GeolocationPermissions.Callback callback, GrantState... weavingResult) {
        // weavingResult carries the grant outcome for both location permissions, and the answer is
        // passed on without being retained.
        callback.invoke(origin, GrantState.isGranted(weavingResult), false);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @NeedPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
    private void doPermissionRequest(final PermissionRequest request) {
        // Requests from allowed origins are granted every resource they ask for; other origins
        // fall through to the default handling.
        if (WebManager.isAllowedUrl(request.getOrigin().toString())) {
            if (null != request.getResources()) {
                MifiLog.d("webView grant permission: " + TextUtils.join(",", request.getResources()));
            }
            request.grant(request.getResources());
        } else {
            super.onPermissionRequest(request);
        }
    }
}
