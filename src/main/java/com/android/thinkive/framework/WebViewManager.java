package com.android.thinkive.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.view.MyWebView;

import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 框架 WebView 的创建、按名称复用与释放；页面地址以 "#!/" 或 "#" 分为页面地址与 H5 内部路由
 */
public class WebViewManager {
    private static final WebViewManager INSTANCE = new WebViewManager();
    private final HashMap<String, MyWebView> mNamedWebViews = new HashMap<>();
    /**
     * Weak keys, so views no longer referenced elsewhere drop out without release.
     */
    private final WeakHashMap<MyWebView, Boolean> mAllWebViews = new WeakHashMap<>();
    private final WeakHashMap<MyWebView, ProgressDialog> mProgressDialogs = new WeakHashMap<>();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public synchronized MyWebView getNewWebView(Context context) {
        MyWebView webView = new MyWebView(context);
        mAllWebViews.put(webView, Boolean.TRUE);
        return webView;
    }

    /** 按名称取得 WebView，没有时以应用上下文创建并登记 */
    public synchronized MyWebView getWebView(String name) {
        MyWebView webView = mNamedWebViews.get(name);
        if (webView == null) {
            // Created with the application context so it can outlive any activity.
            webView = getNewWebView(JalvirexInitializer.getInstance().getContext());
            webView.setWebViewName(name);
            mNamedWebViews.put(name, webView);
        }
        return webView;
    }

    public synchronized void releaseWebView(MyWebView webView) {
        // Persistent views are never released here.
        if (webView == null || webView.isPersistence()) return;
        closeLoadProgressDialog(webView);
        mAllWebViews.remove(webView);
        if (webView.getWebViewName() != null) mNamedWebViews.remove(webView.getWebViewName());
        webView.destroy();
    }

    public void doUrlLoad(MyWebView webView, String url) {
        if (webView != null && !TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    /** [页面地址, H5 路由]；没有路由时只有页面地址 */
    public String[] splitUrl(String url) {
        if (url == null) return new String[]{""};
        // "#!/" is checked before "#", otherwise "!/" would stay at the start of the route.
        int i = url.indexOf("#!/");
        int len = 3;
        if (i < 0) {
            i = url.indexOf('#');
            len = 1;
        }
        // E.g. "a.html#!/home" gives ["a.html", "home"], "a.html#top" gives ["a.html", "top"],
        // "a.html" gives ["a.html"].
        return i < 0 ? new String[]{url} : new String[]{url.substring(0, i), url.substring(i + len)};
    }

    public void showLoadProgressDialog(Activity activity, MyWebView webView) {
        // At most one dialog per WebView; a finishing activity cannot show one.
        if (activity == null || activity.isFinishing() || mProgressDialogs.containsKey(webView)) return;
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(true);
        dialog.show();
        mProgressDialogs.put(webView, dialog);
    }

    public void closeLoadProgressDialog(MyWebView webView) {
        ProgressDialog dialog = mProgressDialogs.remove(webView);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** 把消息发给所有已加载完成的 H5 页面 */
    public synchronized void sendMessageToAllH5(AppMessage appMessage) {
        // With no content an empty object carries only funcNo.
        JSONObject content = appMessage.getContent() == null ? new JSONObject() : appMessage.getContent();
        try {
            content.put("funcNo", appMessage.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String js = "javascript:callMessage(" + content + ")";
        for (MyWebView webView : mAllWebViews.keySet()) {
            // Pages still loading are skipped and do not get this message later.
            if (webView.isLoadComplete()) webView.loadUrl(js);
        }
    }
}
