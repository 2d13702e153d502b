package com.syvonix.lib.applet.main;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.syvonix.lib.applet.api.ApiService;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.load.IFinAppletLoader;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.page.OnPageChangeListener;
import com.syvonix.lib.applet.service.AppService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The page stack of the applet screen: it opens, replaces and closes the applet's pages
 * (AppletPageView) in its container as the service routes them (appLaunch, reLaunch, navigateTo,
 * redirectTo, navigateBack, switchTab); the page on top is the active one.
 */
public class PageHost implements AppletPageView.PageStateChecker {

    private final FinAppHomeActivity activity;
    private final ViewGroup container;
    private final ApiService apiService;
    private final AppService appService;
    private final OnEventListener eventListener;
    private final LinkedList<AppletPageView> pages = new LinkedList<>();
    private boolean ready;
    private boolean pageLoading;

    public PageHost(FinAppHomeActivity activity, ViewGroup container, ApiService apiService, AppService appService,
                    OnEventListener eventListener) {
        this.activity = activity;
        this.container = container;
        this.apiService = apiService;
        this.appService = appService;
        this.eventListener = eventListener;
        // A page shown or gone re-lays the container out: the page change is recorded then.
        container.addOnLayoutChangeListener(new OnPageChangeListener(activity));
    }

    /** The page on top, or null before the first page. */
    public AppletPageView getPageView() {
        return pages.peekLast();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPageLoading() {
        return pageLoading;
    }

    public void setPageLoading(boolean pageLoading) {
        this.pageLoading = pageLoading;
    }

    /** The page that has the web view of the id, or null. */
    public AppletPageView getPageByWebViewId(int webViewId) {
        for (AppletPageView page : pages) {
            if (page.hasWebViewWithId(webViewId)) {
                return page;
            }
        }
        return null;
    }

    @Override
    public boolean isPageActive(AppletPageView page) {
        return page != null && page == getPageView();
    }

    /** Opens the applet's root page with the query ("?a=1" or ""): as its launch, or as a reLaunch. */
    public void loadHomePage(boolean isStartApplet, IFinAppletLoader loader, String query) {
        String root = activity.finAppletContainer.getRuntime().getAppConfig().getRootPath();
        String url = (root.endsWith(".html") ? root : root + ".html") + (query == null ? "" : query);
        route(isStartApplet ? "appLaunch" : "reLaunch", url, 1);
    }

    /** A route of the service: params is {"url": page path with query} or, to go back, {"delta": n}. */
    public void launch(String event, String params, ICallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        boolean done = route(event, json.optString("url"), json.optInt("delta", 1));
        if (callback != null) {
            if (done) {
                callback.onSuccess(new JSONObject());
            } else {
                callback.onFail();
            }
        }
    }

    private boolean route(String event, String url, int delta) {
        if ("navigateBack".equals(event)) {
            return navigateBack(delta);
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        switch (event) {
            case "appLaunch":
                clear();
                push(url).onAppLaunch(url);
                return true;
            case "reLaunch":
                clear();
                push(url).onReLaunch(url);
                return true;
            case "navigateTo":
                push(url).onNavigateTo(url);
                return true;
            case "redirectTo":
                pop();
                push(url).onRedirectTo(url);
                return true;
            case "switchTab":
                return switchTab(url);
            default:
                return false;
        }
    }

    private boolean navigateBack(int delta) {
        if (pages.size() <= 1) {
            return false;
        }
        for (int i = 0; i < Math.max(delta, 1) && pages.size() > 1; i++) {
            pop();
        }
        getPageView().navigateBack();
        return true;
    }

    /** Goes back to the tab page that has the path, or opens the tab pages anew on it. */
    private boolean switchTab(String url) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).hasTabItemForPath(url)) {
                while (pages.size() > i + 1) {
                    pop();
                }
                getPageView().onSwitchTab(url);
                return true;
            }
        }
        clear();
        push(url).onReLaunch(url);
        return true;
    }

    private AppletPageView push(String url) {
        AppletPageView page = new AppletPageView(activity, url, activity.finAppletContainer.getFinAppConfig(),
                activity.finAppletContainer.getRuntime().getAppConfig(), apiService, appService, eventListener, this);
        pages.addLast(page);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    private void pop() {
        AppletPageView page = pages.pollLast();
        if (page != null) {
            container.removeView(page);
        }
    }

    private void clear() {
        while (!pages.isEmpty()) {
            pop();
        }
    }
}
