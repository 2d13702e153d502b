/*
 * Shows one page of an applet inside the home activity. It inflates a layout and keeps one
 * navigation bar view that it moves between a default and a custom container. It holds a frame of
 * PageCore children: one per tab item on a tab page, otherwise a single one. It also has an
 * optional tab bar and a lazily added more menu. Routing entry points either post a deferred
 * applyPageStyle through loadUrl or call switchToPage, which shows the matching core and makes it
 * the current pageCore. Colors and titles set at runtime are kept per page path and take priority
 * over the AppConfig values. Page cores report events back through onPublish and onInvoke, and
 * subscribe handlers route messages to cores by web view id.
 */
package com.syvonix.lib.applet.page;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiService;
import com.syvonix.lib.applet.service.AppService;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppProcessClient;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.display.BitmapUtils;
import com.syvonix.lib.applet.display.ContextScreenKt;
import com.syvonix.lib.applet.display.StatusBarUtils;
import com.syvonix.lib.applet.extensions.swipeback.SwipeBackHelper;
import com.syvonix.lib.applet.extensions.swipeback.SwipeBackLayout;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.page.view.PageStyle;
import com.syvonix.lib.applet.page.view.PageTabBar;
import com.syvonix.lib.applet.page.view.TabItemView;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuView;
import com.syvonix.lib.applet.page.view.refresh.PageHeader;
import com.syvonix.lib.applet.page.view.refresh.TextHeader;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.webview.WebViewWrapper;
import com.syvonix.lib.applet.sdk.api.IAppletProcessHandler;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.utils.KeyboardUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import kotlin.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A swipe-back container that is also the listener for its web views, the callback for its page
 * cores and the tab bar's listener, so cores and the tab bar report straight back into this view.
 */
@SuppressLint("ViewConstructor")
public class AppletPageView extends SwipeBackLayout implements WebViewWrapper.WebViewListener, PageTabBar.TabBarListener,
        PageCore.Callback {
    private static final String TAG = "Page";

    private final AppConfig appConfig;
    private final FinAppConfig finAppConfig;
    private final PageStateChecker pageStateChecker;
    private NavigationBar navigationBar;
    private FrameLayout webLayout;
    /**
     * The core treated as shown. createPageCore reassigns it on every creation, so after
     * initTabBar it is the last tab's core until switchToPage picks the target. Many public
     * methods return null, 0 or false while it is null.
     */
    private PageCore pageCore;
    private FrameLayout defaultNavLayout;
    private FrameLayout customNavLayout;
    /**
     * Stays null for non-tab pages, which makes every tab bar setter below a no-op.
     */
    private PageTabBar tabBar;
    private final ApiService apiHandler;
    private final AppService mAppletInfo;
    private final OnEventListener eventListener;
    private FrameLayout coverLayout;
    /**
     * Colors set at runtime by animateNavigationBar, keyed by page path. The color getters read
     * this map before falling back to the config.
     */
    private final Map<String, PageStyle> pageStyles;
    /**
     * Titles set through setNavigationBarTitle, keyed by page path, so applyPageConfig can restore
     * them when the user returns to that path.
     */
    private final Map<String, String> navigationTitles;
    private SwipeBackHelper swipeBackHelper;
    private final IAppletProcessHandler processHandler;
    /**
     * Only one color animation runs at a time; a new animateNavigationBar call cancels the
     * previous one before replacing it.
     */
    private ValueAnimator titleAnimator;
    private final MoreMenuView moreMenu;
    /**
     * Set once the more menu view has been added to the layout; it keeps showMoreMenu from adding
     * the view twice and makes updateMoreMenuLayout skip until then.
     */
    private boolean menuAdded;
    /**
     * Non-null means showConfirmDialog will show this text. setOpenerUrl sets it and
     * clearOpenerUrl clears it.
     */
    private String alertMessage = null;
    /**
     * Becomes true one second after the first DOMContentLoaded publish. Until then, tab taps only
     * move the tab selection.
     */
    private boolean domReady;
    /**
     * The full path (query included) currently shown. loadUrl and switchToPage update it, and
     * posted runnables read it when they run, not when they are posted.
     */
    private String pagePath;

    /**
     * Fields are assigned and moreMenu is created before initView, because initView reads
     * appConfig and builds listeners that use processHandler and moreMenu.
     */
    public AppletPageView(Context context, String pagePath, FinAppConfig finAppConfig, AppConfig appConfig,
                          ApiService apiHandler, AppService appletInfo, OnEventListener eventListener,
                          PageStateChecker pageStateChecker) {
        super(context);
        this.finAppConfig = finAppConfig;
        this.appConfig = appConfig;
        this.apiHandler = apiHandler;
        this.mAppletInfo = appletInfo;
        this.eventListener = eventListener;
        this.pageStateChecker = pageStateChecker;
        this.pageStyles = new HashMap<>();
        this.navigationTitles = new HashMap<>();
        this.processHandler = FinAppProcessClient.INSTANCE.getAppletProcessHandler();
        moreMenu = MoreMenuView.Companion.create(getContext());
        initView(context, pagePath);
        // While a core's page container is showing, a swipe dismisses that container instead of
        // going back from the page.
        setSwipeBackInterceptCallback(new SwipeBackCallback() {
            @Override
            public boolean canSwipe() {
                return pageCore != null && pageCore.isPageContainerShowing();
            }

            @Override
            public void onSwipeBack() {
                if (pageCore != null) {
                    pageCore.dismissPageContainer();
                }
            }
        });
    }

    public String getPagePath() {
        return pagePath;
    }

    /**
     * Reached from enablePullDownRefresh when no web view ids are given. It acts only on the
     * current core and does nothing without one.
     */
    private void pauseCurrentPage() {
        if (pageCore == null) {
            return;
        }
        pageCore.enablePullDownRefresh();
    }

    /**
     * The menu view is added on first use, aligned to the bottom of page_layout. Its listener
     * answers the menu's queries from this view's current state.
     */
    private void showMoreMenu() {
        if (menuAdded) {
            return;
        }
        menuAdded = true;
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.page_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the alignment rule on.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        contentLayout.addView(moreMenu, params);

        moreMenu.setMoreMenuListener(new MoreMenuView.MoreMenuListener() {
            @Override
            public int getWebViewId() {
                return AppletPageView.this.getWebViewId();
            }

            @Nullable
            @Override
            public String getPagePath() {
                return AppletPageView.this.getPagePath();
            }

            // Reports the HTML web layout's URL only while that layout is visible, and null
            // otherwise or when there is no core.
            @Override
            public String getCurrentUrl() {
                if (pageCore == null) {
                    return null;
                }
                final FinHTMLWebLayout htmlWebLayout = pageCore.getHtmlWebLayout();
                if (htmlWebLayout.getVisibility() != VISIBLE) {
                    return null;
                }
                return htmlWebLayout.getUrl();
            }
        });
        // This must run after menuAdded is set, because updateMoreMenuLayout returns early while
        // it is false.
        updateMoreMenuLayout(ContextScreenKt.screenOrientation(getContext()));
    }

    /**
     * Runs last in initView, after all children are in place. The helper attached here is detached
     * again in onDetachedFromWindow.
     */
    private void initPageViews() {
        setContentView((RelativeLayout) findViewById(R.id.page_layout));
        swipeBackHelper = new SwipeBackHelper(this);
        attachSwipeBackHelper(swipeBackHelper);
    }

    /**
     * handleWebViewIds decides the target. Empty, malformed or id-less params act on the current
     * page. For params {"webviewIds":[3,5]}, it calls startPullDownRefresh(3) and then
     * startPullDownRefresh(5).
     */
    private void enablePullDownRefresh(String params) {
        handleWebViewIds(params, new kotlin.jvm.functions.Function0<Void>() {
            @Override
            public Void invoke() {
                //只开启当前webview的下拉刷新
                pauseCurrentPage();
                return null;
            }
        }, new kotlin.jvm.functions.Function1<Integer, Void>() {
            @Override
            public Void invoke(Integer integer) {
                startPullDownRefresh(integer);
                return null;
            }
        });
    }

    /**
     * Counterpart of pauseCurrentPage, reached from disablePullDownRefresh when no ids are given;
     * does nothing without a core.
     */
    private void resumeCurrentPage() {
        if (pageCore == null) {
            return;
        }
        pageCore.disablePullDownRefresh();
    }

    /**
     * Maps a timing function name to an interpolator. For example, "easeIn" gives accelerate and
     * "easeOut" gives decelerate; any other value, null included, gives linear.
     */
    @NonNull
    private TimeInterpolator createInterpolator(String type) {
        TimeInterpolator interpolator;
        if ("easeInOut".equals(type)) {
            interpolator = new AccelerateDecelerateInterpolator();
        } else if ("easeIn".equals(type)) {
            interpolator = new AccelerateInterpolator();
        } else if ("easeOut".equals(type)) {
            interpolator = new DecelerateInterpolator();
        } else {
            interpolator = new LinearInterpolator();
        }
        return interpolator;
    }

    /**
     * Uses the runtime style for this path if one exists, otherwise the configured color.
     */
    private void setNavigationBarBackgroundColor(String pagePath) {
        int backgroundColor = getNavigationBarBackgroundColor(pagePath);
        navigationBar.setBackgroundColor(backgroundColor);
    }

    /**
     * Moves the single navigation bar view into the container for the resolved style. It returns
     * early when the bar already has that non-empty style, so an unchanged style never re-adds the
     * view.
     */
    private void setNavigationBarLayout(String pagePath) {
        final String preStyle = navigationBar.getNavigationStyle();
        final String navStyle = resolveNavigationStyle(pagePath);
        if (!TextUtils.isEmpty(preStyle) && preStyle.equals(navStyle)) {
            return;
        }

        // A view can have only one parent, and addView on a view that still has a parent throws,
        // so it is detached first. In the hide branch it stays detached.
        ViewParent parent = navigationBar.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(navigationBar);
        }
        if ("custom".equals(navStyle)) {
            navigationBar.setNavigationStyle("custom");
            customNavLayout.setVisibility(VISIBLE);
            defaultNavLayout.setVisibility(GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // In the custom style the bar only wraps its content and sits at the end edge of the
            // custom container.
            lp.gravity = GravityCompat.END;
            customNavLayout.addView(navigationBar, lp);
        } else if ("default".equals(navStyle)) {
            navigationBar.setNavigationStyle("default");
            customNavLayout.setVisibility(GONE);
            defaultNavLayout.setVisibility(VISIBLE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            defaultNavLayout.addView(navigationBar, lp);
        } else {
            navigationBar.setNavigationStyle("hide");
            customNavLayout.setVisibility(GONE);
            defaultNavLayout.setVisibility(GONE);
        }
    }

    /**
     * Picks a white or black title from the lightness of the resolved text color. For example,
     * config "white" resolves to #ffffff, which is light, so the title is white and the buttons
     * use the "light" style.
     */
    private void setNavigationBarTextStyle(String pagePath) {
        int textColor = getNavigationBarTextColor(pagePath);
        if (ColorUtils.isLightColor(textColor)) {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ffffffff"));
            navigationBar.setButtonStyle("light");
        } else {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ff000000"));
            navigationBar.setButtonStyle("dark");
        }
    }

    /**
     * Does nothing without a config or a home activity. Float mode is checked before the page
     * value is used.
     */
    private void setRequestedOrientation(String path) {
        if (getAppConfig() == null) {
            return;
        }
        FinAppHomeActivity activity = getHomeActivity();
        if (activity == null) {
            return;
        }
        String pageOrientation = getAppConfig().getPageOrientation(path);
        // Float mode forces SCREEN_ORIENTATION_FULL_USER and ignores the page setting.
        if (finAppConfig.isFloatModel()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
            return;
        }
        // "landscape" gives user landscape and "auto" follows the user's rotation setting; every
        // other value locks portrait.
        switch (pageOrientation) {
            case "landscape":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                break;
            case "auto":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Places the top tab bar below whichever navigation container the style uses. addRule replaces
     * any earlier BELOW anchor, so repeated calls don't stack. Hide and custom both anchor to the
     * custom container.
     */
    private void setTopLayout(String path) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.top_layout))
                .getLayoutParams();
        String navigationStyle = resolveNavigationStyle(path);
        if ("default".equals(navigationStyle)) {
            params.addRule(RelativeLayout.BELOW, R.id.default_navigation_bar_layout);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.custom_navigation_bar_layout);
        }
    }

    /**
     * Runs when the HTML web layout changes. getHomeActivity casts the context, so this view must
     * live in a FinAppHomeActivity.
     */
    private void refreshNavigationBar() {
        FinAppHomeActivity homeActivity = getHomeActivity();
        if (homeActivity.finAppletContainer.isFloatingContainer()) {
            // Reset icon color for htmlWeb
            final int textColor = getNavigationBarTextColor(pagePath);
            navigationBar.applyTextColor(getContext(), textColor, false);
        } else {
            navigationBar.setBackButtonHidden(appConfig.isDisableNavigationBack(pagePath));
        }
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public RelativeLayout getButtonContainer() {
        if (navigationBar == null) {
            return null;
        }
        return navigationBar.getButtonContainer();
    }

    public PageCore getCurrentPageCore() {
        return pageCore;
    }

    public String getHtmlWebViewUrl() {
        if (pageCore == null) {
            return null;
        }
        return pageCore.getHtmlWebViewUrl();
    }

    public String getHtmlWebViewUserAgent() {
        if (pageCore == null) {
            return null;
        }
        return pageCore.getHtmlWebViewUserAgent();
    }

    public Pair<Integer, Integer> getSelectedTextRange() {
        if (pageCore == null) {
            return null;
        }
        return pageCore.getSelectedTextRange();
    }

    /**
     * Returns 0 without a tab bar, and also before the tab bar has been laid out, since getHeight
     * is 0 until then.
     */
    public int getTabBarHeight() {
        if (tabBar == null) {
            return 0;
        }
        return tabBar.getHeight();
    }

    /**
     * Returns 0 without a core, the same value getWebViewIdOf gives for a null web view. It is
     * used in log lines and as the id sent with onTabItemTap.
     */
    public int getWebViewId() {
        if (pageCore == null) {
            return 0;
        }
        return getWebViewIdOf(pageCore.getPageWebView());
    }

    public boolean hasAlertMessage() {
        return alertMessage != null;
    }

    /**
     * Returns what hidePageContainerIfShowing returns, so calling it can also hide the core's page
     * container; false when there is no core.
     */
    public boolean isCoreLoaded() {
        if (pageCore == null) {
            return false;
        }
        return pageCore.hidePageContainerIfShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FinAppTrace.d(TAG, String.format("view@%s onAttachedToWindow()", getWebViewId()));
        // Only the active page restores its back button and swipe gesture on attach; inactive
        // pages keep their current state.
        if (pageStateChecker.isPageActive(this)) {
            navigationBar.setBackButtonHidden(appConfig.isDisableNavigationBack(pagePath));
            FinAppConfig.UIConfig uiConfig = finAppConfig.getUiConfig();
            // With no UI config the gesture is enabled; with one, it is enabled unless
            // slide-to-close is disabled.
            setEnableGesture(uiConfig == null || !uiConfig.isDisableSlideCloseAppletGesture());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FinAppTrace.d(TAG, String.format("view@%s onDetachedFromWindow()", getWebViewId()));
        // Closes the keyboard with this view's window token so it does not stay open over the next
        // page.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        detachSwipeBackHelper(swipeBackHelper);
    }

    /**
     * Runs when the user comes back to this page. It marks the open type and re-fires DOM-loaded
     * on the core, then reapplies the status bar colors and orientation for this path.
     */
    public void navigateBack() {
        FinAppTrace.d(TAG, String.format("Page route onNavigateBack view@%s", getWebViewId()));
        if (pageCore != null) {
            pageCore.setOpenType("navigateBack");
            pageCore.onDomContentLoaded();
        }
        applyNavigationBarColors(pagePath);
        setRequestedOrientation(pagePath);
    }

    /**
     * Acts only on the current core and expects one to exist.
     */
    public void dispatchResume() {
        pageCore.resumeVideoPlayers();
    }

    public void dispatchPause() {
        pageCore.pauseVideoPlayers();
    }

    /**
     * Every child of webLayout is a PageCore, since only createPageCore adds views there, so the
     * cast holds. Each core dispatches its pending route event.
     */
    public void resetPreloadedPages() {
        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageCore pageCore = (PageCore) webLayout.getChildAt(i);
            pageCore.dispatchPendingRouteEvent();
        }
    }

    /**
     * The refresh header gets the same color when it is a View, so the area pulled down matches
     * the page background.
     */
    public void setBackgroundColor(String backgroundColor) {
        if (pageCore == null) {
            return;
        }

        pageCore.setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        PageHeader header = pageCore.finRefreshLayout.getHeader();
        if (header instanceof View) {
            ((View) header).setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        }
    }

    /**
     * The text style is parsed as a color and applied only when the header is a TextHeader; other
     * headers are left as they are.
     */
    public void setBackgroundTextStyle(String textStyle) {
        if (pageCore == null) {
            return;
        }

        PageHeader header = pageCore.finRefreshLayout.getHeader();
        if (header instanceof TextHeader) {
            ((TextHeader) header).getTextView().setTextColor(ColorUtils.parseColor(textStyle));
        }
    }

    /** The background of this page's web views; transparent lets the screen's layouts show through. */
    public void setWebViewBackgroundColor(@ColorInt int color) {
        // Applies to every core in the frame, not only the current one.
        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((PageCore) webLayout.getChildAt(i)).getPageWebView().setBackgroundColor(color);
        }
    }

    public void setCoverVisibility(boolean show) {
        if (coverLayout == null) {
            return;
        }
        if (show) {
            this.coverLayout.setVisibility(View.VISIBLE);
        } else {
            this.coverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enabling on the active page still respects the config flag that disables slide-to-close.
     * Enabling on an inactive page always turns the gesture on, and disabling always passes
     * through. For example, enable=true on the active page with that flag set ends up disabled.
     */
    @Override
    public void setEnableGesture(boolean enable) {
        if (enable) {
            if (pageStateChecker.isPageActive(this)) {
                FinAppConfig.UIConfig uiConfig = finAppConfig.getUiConfig();
                super.setEnableGesture(uiConfig == null || !uiConfig.isDisableSlideCloseAppletGesture());
            } else {
                super.setEnableGesture(true);
            }
        } else {
            super.setEnableGesture(false);
        }
    }

    /**
     * Stored under the current pagePath, so applyPageConfig puts this title back when the page is
     * shown again.
     */
    public void setNavigationBarTitle(String title) {
        FinAppTrace.d(TAG, String.format("setNavigationBarTitle view@%s", getWebViewId()));
        navigationTitles.put(pagePath, title);
        navigationBar.setTitle(title);
    }

    /**
     * Expects a current core; it returns whether the core takes the back navigation itself.
     */
    public boolean isPageCoreBusy() {
        return pageCore.onTryInterceptNavigationBack();
    }

    public void hideNavigationBarLoading() {
        navigationBar.hideLoading();
    }

    public void showForwardMenu() {
        moreMenu.setShowForwardMenuByAppletApi(true);
    }

    /**
     * Starts the refresh spinner on the current core if the core is enabled and not already
     * refreshing. It returns false only when there is no core.
     */
    public boolean activatePageCore() {
        if (pageCore == null) {
            return false;
        }
        if (pageCore.isEnabled()) {
            if (!pageCore.finRefreshLayout.isRefreshing()) {
                pageCore.finRefreshLayout.setRefreshing(true);
            }
        }
        return true;
    }

    /**
     * Stops the spinner only if it is running; returns false only when there is no core.
     */
    public boolean deactivatePageCore() {
        if (pageCore == null) {
            return false;
        }
        if (pageCore.finRefreshLayout.isRefreshing()) {
            pageCore.finRefreshLayout.stopRefresh();
        }
        return true;
    }

    /**
     * Builds one PageCore per tab item, in the order of the list, so child index i matches tab
     * item i. preloadPage relies on this order.
     */
    private void initTabBar(Context context, String pagePath) {
        tabBar = new PageTabBar(context, appConfig);
        tabBar.setTabBarListener(this);
        LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // A top tab bar sits below the navigation bar through setTopLayout; a bottom tab bar needs
        // no anchor.
        if (appConfig.isTopTabBar()) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            topLayout.addView(tabBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));

            setTopLayout(pagePath);
        } else {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.addView(tabBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        List<TabItemInfo> tabItemList = appConfig.getTabItemList();
        int size = tabItemList == null ? 0 : tabItemList.size();
        for (int i = 0; i < size; i++) {
            TabItemInfo tabItem = tabItemList.get(i);
            String path = tabItem != null ? tabItem.pagePath : null;
            // The tab whose path equals the launch path's path part gets the full launch path with
            // its query. For example, launch "pages/home?x=1" and tab "pages/home" give the core
            // "pages/home?x=1". A null tab item gives a core with a null path.
            if (Uri.parse(pagePath).getPath().equals(path)) {
                path = pagePath;
            }

            // createPageCore also assigns pageCore, so this loop leaves the last tab's core as
            // current.
            PageCore core = createPageCore(context, path);
            webLayout.addView(core, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Ids that match no core are ignored, including the -1 that handleWebViewIds passes for
     * non-numeric entries.
     */
    private void startPullDownRefresh(int webViewId) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return;
        }
        pageCore.enablePullDownRefresh();
    }

    /**
     * Linear search by web view id that returns the first match, or null when no core has that id.
     */
    @Nullable
    private PageCore findPageCoreById(int webViewId) {
        final int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final PageCore pageCore = (PageCore) webLayout.getChildAt(i);
            final FinWebView pageWebView = pageCore.getPageWebView();
            if (pageWebView.getViewId() == webViewId) {
                return pageCore;
            }
        }
        return null;
    }

    /**
     * While a core's HTML web view is visible, "custom" becomes "default" so the bar stays above
     * the embedded web page. Other styles pass through unchanged.
     */
    private String resolveNavigationStyle(String pagePath) {
        String navigationStyle = appConfig.getNavigationStyle(pagePath);
        if (pageCore != null && pageCore.isHtmlWebViewVisible()) {
            // While the HTML web view is shown, a custom style falls back to the default one
            if ("custom".equals(navigationStyle)) {
                navigationStyle = "default";
            }
        }
        return navigationStyle;
    }

    /**
     * Compares only path parts and ignores queries, so "a/b?x=1" matches a web view tagged
     * "a/b?y=2". Cores whose web view has no tag are skipped.
     */
    @Nullable
    private PageCore findPageCoreByPath(String path) {
        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageCore pageCore = (PageCore) webLayout.getChildAt(i);
            Object tag = pageCore.getPageWebView().getTag();
            if (tag != null && TextUtils.equals(Uri.parse(path).getPath(), Uri.parse(tag.toString()).getPath())) {
                return pageCore;
            }
        }
        return null;
    }

    private boolean isTabPage(String path) {
        return appConfig.isTabPage(path);
    }

    /**
     * Order matters: layout first, so the bar is in the right container, then colors, back button,
     * title and buttons.
     */
    private void applyPageConfig(String path) {
        setNavigationBarLayout(path);
        setNavigationBarTextStyle(path);
        setNavigationBarBackgroundColor(path);

        final FinAppConfig.UIConfig uiConfig = finAppConfig.getUiConfig();
        final boolean isHideBackHome = uiConfig != null && uiConfig.isHideBackHome();
        final String navigationStyle = resolveNavigationStyle(path);
        // The text color is applied only for a default-style, non-root page with no tab bar that
        // is active and keeps its back-home button. Every other case resets the bar.
        if (TextUtils.equals(navigationStyle, "default") && !appConfig.isRootPath(path) && tabBar == null && pageStateChecker.isPageActive(this) && !isHideBackHome) {
            int textColor = getNavigationBarTextColor(path);
            navigationBar.applyTextColor(getContext(), textColor);
        } else {
            resetNavigationBar();
        }
        // A page that is active gets its back button shown again after this, unless the config
        // disables navigating back.
        if (appConfig.isDisableNavigationBack(path)) {
            navigationBar.setBackButtonHidden(true);
        }

        if (pageStateChecker.isPageActive(this) && !appConfig.isDisableNavigationBack(path)) {
            navigationBar.setBackButtonHidden(false);
        }

        // A title set at runtime for this path wins over the configured one.
        String title = navigationTitles.get(path);
        navigationBar.setTitle(title != null ? title : appConfig.getNavigationBarTitleText(path));

        // The more button stays hidden until the matching core's web view is ready. The close
        // button follows only the config flag.
        PageCore page = findPageCoreByPath(path);
        if (page == null || !page.getPageWebView().isReady()) {
            navigationBar.setButtonsVisible(false, !appConfig.isHideNavigationBarCloseButton(path));
        } else {
            navigationBar.setButtonsVisible(!appConfig.isHideNavigationBarMoreButton(path),
                    !appConfig.isHideNavigationBarCloseButton(path));
        }
    }

    /**
     * Integer.MIN_VALUE + 1 marks "not set": a stored style wins; otherwise the config value is
     * used, with "black" and "white" mapped to hex and anything else parsed as given. For example,
     * no stored style and config "white" give "#ffffff". A stored color equal to the marker also
     * falls back to the config.
     */
    public int getNavigationBarTextColor(String pagePath) {
        int textColor = Integer.MIN_VALUE + 1;
        if (pageStyles != null && pageStyles.containsKey(pagePath)) {
            PageStyle pageStyle = pageStyles.get(pagePath);
            if (pageStyle != null) {
                textColor = pageStyle.getTextColor();
            }
        }

        if (textColor == Integer.MIN_VALUE + 1) {
            String navigationBarTextStyle = appConfig.getNavigationBarTextStyle(getContext(), pagePath);
            String color;
            if ("black".equals(navigationBarTextStyle)) {
                color = "#000000";
            } else if ("white".equals(navigationBarTextStyle)) {
                color = "#ffffff";
            } else {
                color = navigationBarTextStyle;
            }
            textColor = ColorUtils.parseColor(color);
        }

        return textColor;
    }

    public void onAppLaunch(String path) {
        FinAppTrace.d(TAG, String.format("onAppLaunch view@%s (%s)", getWebViewId(), path));
        // A tab page shows its core now, then after 100 ms starts preloading the other tab cores
        // from index 0. A non-tab page goes through the deferred loadUrl.
        if (isTabPage(path)) {
            navigatePage(path, "appLaunch");
            webLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadPage(0, false);
                }
            }, 100);
        } else {
            loadUrl(path, "appLaunch");
        }
        // After launch the back-to-home option is off.
        appConfig.setShowBackToHomePage(false);
    }

    public void clearOpenerUrl() {
        alertMessage = null;
    }

    /**
     * Same split as onAppLaunch, but preloads with the reLaunch open type. Back-to-home is cleared
     * only when the relaunched path is the root.
     */
    public void onReLaunch(String path) {
        FinAppTrace.d(TAG, String.format("Page route onReLaunch view@%s onReLaunch(%s)", getWebViewId(), path));
        if (isTabPage(path)) {
            navigatePage(path, "reLaunch");
            webLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadPage(0, true);
                }
            }, 100);
        } else {
            loadUrl(path, "reLaunch");
        }

        if (appConfig.isRootPath(path)) {
            appConfig.setShowBackToHomePage(false);
        }
    }

    /**
     * The redirected page replaces the current one in this view, so the tab bar is hidden and the
     * page loads through loadUrl.
     */
    public void onRedirectTo(String path) {
        FinAppTrace.d(TAG, String.format("Page route onRedirectTo view@%s, url:%s", getWebViewId(), path));
        if (tabBar != null) {
            tabBar.setVisibility(View.GONE);
        }
        loadUrl(path, "redirectTo");
    }

    /**
     * Resolves the effective text and background colors for the path, runtime style first, and
     * passes them to the status bar logic.
     */
    public void applyNavigationBarColors(String path) {
        int textColor = getNavigationBarTextColor(path);
        int backgroundColor = getNavigationBarBackgroundColor(path);
        updateNavigationBarStyle(path, textColor, backgroundColor);
    }

    public void onSwitchTab(String path) {
        navigatePage(path, "switchTab");
    }

    /**
     * Order matters: the containers' layout params exist only after inflating, and pagePath must
     * be set before the colors are applied and before the default core is created, because both
     * read it. The navigation bar is created here but only placed later by setNavigationBarLayout.
     */
    private void initView(Context context, String pagePath) {
        FrameLayout.inflate(context, R.layout.fin_applet_page, this);

        customNavLayout = (FrameLayout) findViewById(R.id.custom_navigation_bar_layout);
        defaultNavLayout = (FrameLayout) findViewById(R.id.default_navigation_bar_layout);

        int orientation = ContextScreenKt.screenOrientation(context);
        updateCustomNavTopMargin(orientation);
        updateDefaultNavTopMargin(orientation);

        webLayout = (FrameLayout) findViewById(R.id.web_layout);
        webLayout.setClipChildren(false);
        webLayout.setClipToPadding(false);
        coverLayout = (FrameLayout) findViewById(R.id.fl_cover);
        navigationBar = new NavigationBar(context);

        // The more button starts hidden; onPublish shows it once DOMContentLoaded arrives.
        navigationBar.setButtonsVisible(false, !appConfig.isHideNavigationBarCloseButton(pagePath));

        // Closes the keyboard first. If the host process handler consumes the click, the built-in
        // menu is not shown; the click is tracked on both paths.
        navigationBar.moreButtonListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(context, null);
                if (processHandler != null && processHandler.onNavigationBarMoreButtonClicked(context, appConfig.getAppId())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                showMoreMenu();
                moreMenu.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // Closes the whole applet through the home activity's container.
        navigationBar.closeButtonListener = new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                FinAppHomeActivity homeActivity = getHomeActivity();
                homeActivity.finAppletContainer.closeApplet();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        this.pagePath = pagePath;
        applyNavigationBarColors(pagePath);

        if (isTabPage(pagePath)) {
            initTabBar(context, pagePath);
        } else {
            addDefaultWebView(context);
        }

        // Runs last so the swipe-back helper wraps the fully built page layout.
        initPageViews();
    }

    private void setTabBarSelectedIndex(int orientation) {
        if (tabBar == null) {
            return;
        }
        tabBar.setSelectedIndex(orientation);
    }

    /**
     * Casts the context; it throws ClassCastException if the view lives in any other context.
     */
    private FinAppHomeActivity getHomeActivity() {
        return (FinAppHomeActivity) getContext();
    }

    public void onNavigateTo(String path) {
        FinAppTrace.d(TAG, String.format("Page route onNavigateTo view@%s, url:%s", getWebViewId(), path));
        loadUrl(path, "navigateTo");
    }

    public boolean requestPageBack() {
        if (pageCore == null) {
            return false;
        }
        pageCore.hideToast();
        return true;
    }

    /**
     * Mirror of enablePullDownRefresh. Empty, malformed or id-less params act on the current page;
     * otherwise each listed id is stopped.
     */
    private void disablePullDownRefresh(String params) {
        handleWebViewIds(params, new kotlin.jvm.functions.Function0<Void>() {
            @Override
            public Void invoke() {
                //只禁用当前webview的下拉刷新
                resumeCurrentPage();
                return null;
            }
        }, new kotlin.jvm.functions.Function1<Integer, Void>() {
            @Override
            public Void invoke(Integer integer) {
                stopPullDownRefresh(integer);
                return null;
            }
        });
    }

    /**
     * In portrait the container sits below the status bar. In landscape the margin is 0, and
     * updateNavigationBarStyle switches to full screen there.
     */
    private void updateCustomNavTopMargin(int orientation) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customNavLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.topMargin = ContextScreenKt.getStatusBarHeightInPixel(getContext());
        } else {
            lp.topMargin = 0;
        }
    }

    private void stopPullDownRefresh(int webViewId) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return;
        }
        pageCore.disablePullDownRefresh();
    }

    public void hideForwardMenu() {
        moreMenu.setShowForwardMenuByAppletApi(false);
    }

    /**
     * Returns whether the HTML layout consumed the back press. When it did not, the core's video
     * players resume, since the page itself is in front again.
     */
    public boolean htmlWebGoBack() {
        if (pageCore == null) {
            return false;
        }
        boolean intercept = pageCore.getHtmlWebLayout().handleBackPress();
        if (!intercept) {
            pageCore.resumeVideoPlayers();
        }
        return intercept;
    }

    /**
     * The single core for a non-tab page, created from the pagePath field set earlier in initView.
     */
    private void addDefaultWebView(Context context) {
        webLayout = (FrameLayout) findViewById(R.id.web_layout);
        webLayout.addView(createPageCore(context, pagePath), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
    }

    public void showNavigationBarLoading() {
        navigationBar.showLoading();
    }

    public Boolean isDefaultNavigationStyle() {
        return isDefaultNavigation(pagePath);
    }

    /**
     * In portrait, or in float mode, the menu's top aligns with content_layout; in landscape that
     * rule is removed.
     */
    private void updateMoreMenuLayout(int orientation) {
        if (!menuAdded) {
            return;
        }
        moreMenu.updateLayout(orientation);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moreMenu.getLayoutParams();
        final boolean fullscreen = finAppConfig.isFloatModel();
        if (orientation == Configuration.ORIENTATION_PORTRAIT || fullscreen) {
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_TOP);
        }
    }

    private Boolean isDefaultNavigation(String path) {
        return "default".equals(resolveNavigationStyle(path));
    }

    /**
     * Every core creation also becomes the current pageCore. This view is passed in two roles, as
     * the listener and as the callback.
     */
    private PageCore createPageCore(Context context, String path) {
        pageCore = new PageCore(
                (FinAppHomeActivity) context,
                appConfig,
                mAppletInfo,
                apiHandler,
                this,
                path,
                eventListener,
                this,
                new FinHTMLWebLayout.HtmlWebLayoutListener() {
                    @Override
                    public void onLayoutChanged() {
                        // Changes in the HTML web layout re-sync the navigation bar's icon color
                        // or back button.
                        refreshNavigationBar();
                    }

                    @Override
                    public void onReceivedTitle(@org.jetbrains.annotations.NotNull String title) {
                        // Only the current core's received title is used, and only while the title
                        // is not fixed for this page, so titles from hidden tab cores are dropped.
                        if (!appConfig.isNavigationBarTitleFixed(pagePath) && pageCore.getPageWebView().getTag().equals(path)) {
                            navigationBar.setTitle(title);
                        }
                    }
                });
        return pageCore;
    }

    /**
     * Stops the spinner of the core with this id if it is running; false when no core has the id.
     */
    public boolean disableWebViewById(int webViewId) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return false;
        }
        if (pageCore.finRefreshLayout.isRefreshing()) {
            pageCore.finRefreshLayout.stopRefresh();
        }
        return true;
    }

    /**
     * Same rules as activatePageCore, applied to the core with this id instead of the current one.
     */
    public boolean enableWebViewById(int webViewId) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return false;
        }

        if (pageCore.isEnabled()) {
            if (!pageCore.finRefreshLayout.isRefreshing()) {
                pageCore.finRefreshLayout.setRefreshing(true);
            }
        }
        return true;
    }

    public boolean isCurrentTabPage() {
        return isTabPage(pagePath);
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-back is off while the HTML web layout is showing.
        return super.canSwipeBack() && !isHtmlWebLayoutVisible();
    }

    public void resetNavigationBar() {
        navigationBar.reset();
    }

    private void updateDefaultNavTopMargin(int orientation) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) defaultNavLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.topMargin = ContextScreenKt.getStatusBarHeightInPixel(getContext());
        } else {
            lp.topMargin = 0;
        }
    }

    /**
     * Does nothing without a message. The cancel button has no listener, so it only dismisses.
     */
    public void showConfirmDialog(DialogInterface.OnClickListener listener) {
        if (!hasAlertMessage()) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(alertMessage)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        alertDialog.show();
    }

    public boolean isHtmlWebLayoutVisible() {
        if (pageCore == null) {
            return false;
        }
        return pageCore.getHtmlWebLayout().isShowing();
    }

    /**
     * Does nothing in float mode or outside a FinAppHomeActivity. Landscape goes full screen, the
     * default style colors the status bar, and custom or hide make it transparent over the
     * background color.
     */
    public void updateNavigationBarStyle(String pagePath, @ColorInt int textColor, @ColorInt int backgroundColor) {
        Context context = getContext();
        if (context instanceof FinAppHomeActivity) {
            FinAppHomeActivity activity = (FinAppHomeActivity) context;
            if (finAppConfig.isFloatModel()) {
                return;
            }

            String navigationStyle = resolveNavigationStyle(pagePath);
            boolean hideStatusBar = "default".equals(navigationStyle);
            if (ContextScreenKt.screenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
                StatusBarUtils.switchToFullScreen(activity);
            } else if (hideStatusBar) {
                StatusBarUtils.setStatusBarColor(activity, textColor, backgroundColor);
            } else {
                StatusBarUtils.setStatusBarTransparent(activity, backgroundColor);
            }
        }
    }

    /**
     * Same marker scheme as the text color. Any non-null config value that is not "black", "white"
     * or a "#" color becomes white; for example "red" gives "#ffffff". A null value is passed to
     * parseColor as it is.
     */
    public int getNavigationBarBackgroundColor(String pagePath) {
        int backgroundColor = Integer.MIN_VALUE + 1;
        if (pageStyles != null && pageStyles.containsKey(pagePath)) {
            PageStyle pageStyle = pageStyles.get(pagePath);
            if (pageStyle != null) {
                backgroundColor = pageStyle.getBackgroundColor();
            }
        }

        if (backgroundColor == Integer.MIN_VALUE + 1) {
            String navigationBarBackgroundColor = appConfig.getNavigationBarBackgroundColor(getContext(), pagePath);
            String color;
            if ("black".equals(navigationBarBackgroundColor)) {
                color = "#000000";
            } else if ("white".equals(navigationBarBackgroundColor)) {
                color = "#ffffff";
            } else if (navigationBarBackgroundColor != null && !navigationBarBackgroundColor.startsWith("#")) {
                color = "#ffffff";
            } else {
                color = navigationBarBackgroundColor;
            }
            backgroundColor = ColorUtils.parseColor(color);
        }

        return backgroundColor;
    }

    @Override
    public boolean isPageOnTop() {
        // The tab bar and page cores ask this to know whether the page is the active one.
        return pageStateChecker.isPageActive(this);
    }

    public void setOpenerUrl(@org.jetbrains.annotations.NotNull String alertMessage) {
        this.alertMessage = alertMessage;
    }

    @Override
    public void onPublish(@org.jetbrains.annotations.NotNull PageCore pageCore, String event, String params, String webViewIds) {
        FinAppTrace.d(TAG, String.format("view@%s publish(), event=%s, params=%s, viewIds=%s", getWebViewIdOf(pageCore.getPageWebView()), event, params, webViewIds));
        // DOMContentLoaded reveals the more button. On appLaunch it also sets the orientation,
        // which applyPageStyle skips for that open type.
        if ("custom_event_DOMContentLoaded".equals(event)) {
            FinAppTrace.d(TAG, "custom_event_DOMContentLoaded");
            navigationBar.setButtonsVisible(!appConfig.isHideNavigationBarMoreButton(pagePath),
                    !appConfig.isHideNavigationBarCloseButton(pagePath));
            if ("appLaunch".equals(pageCore.getOpenType())) {
                setRequestedOrientation(pagePath);
            }
            // On the first DOMContentLoaded, a task runs one second later that marks the page
            // ready and switches to the tab selected in the meantime if it differs from the shown
            // path. onTabItemTap only moved the selection before then.
            if (!domReady) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        domReady = true;

                        if (tabBar != null) {
                            TabItemView currentTabItemView = tabBar.getCurrentTabItemView();
                            if (currentTabItemView != null) {
                                String path = currentTabItemView.getPagePath();
                                if (!TextUtils.equals(path, Uri.parse(pagePath).getPath())) {
                                    onSwitchTab(path);
                                }
                            }
                        }

                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onInvoke(@org.jetbrains.annotations.NotNull PageCore pageCore, String event, String params, String webViewIds) {
        FinAppTrace.d(TAG, String.format("view@%s invoke(), event=%s, params=%s, callbackIds=%s", getWebViewIdOf(pageCore.getPageWebView()), event, params, webViewIds));
        // Inserting an HTML web view changes resolveNavigationStyle's result (custom becomes
        // default), so colors and the whole page config are reapplied. Removing one only needs the
        // bar moved back.
        if ("insertHTMLWebView".equals(event)) {
            applyNavigationBarColors(pagePath);
            applyPageConfig(pagePath);
        } else if ("removeHTMLWebView".equals(event)) {
            setNavigationBarLayout(pagePath);
        } else if ("enablePullDownRefresh".equals(event)) {
            enablePullDownRefresh(params);
        } else if ("disablePullDownRefresh".equals(event)) {
            disablePullDownRefresh(params);
        }
    }

    private void navigatePage(String path, String openType) {
        // Index -1 lets the tab bar pick the tab by path.
        switchToPage(path, openType, -1);
    }

    /**
     * Runs on an orientation change, to redo the menu alignment and the status-bar top margins.
     */
    public void updateLayoutForWebView(int orientation) {
        updateMoreMenuLayout(orientation);
        setTabBarSelectedIndex(orientation);
        updateCustomNavTopMargin(orientation);
        updateDefaultNavTopMargin(orientation);
    }

    private void invokePageCoreEvent(PageCore pageCore, String event, String params) {
        if (pageCore == null) {
            return;
        }
        pageCore.sendToHtmlWebView(event, params);
    }

    /**
     * Selects the tab, hides and stops refreshing every core whose tag's path part differs, and
     * makes each matching core visible and current. The match ignores queries, the same way
     * findPageCoreByPath does.
     */
    private void switchToPage(String path, String openType, int index) {
        String pathPart = Uri.parse(path).getPath();
        if (tabBar != null) {
            tabBar.selectTabItem(pathPart, index);
        }

        if (appConfig.isTopTabBar()) {
            setTopLayout(path);
        }

        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageCore core = (PageCore) webLayout.getChildAt(i);
            FinWebView webView = core.getPageWebView();
            Object tag = webView.getTag();
            if (tag == null || !TextUtils.equals(pathPart, Uri.parse(tag.toString()).getPath())) {
                core.finRefreshLayout.stopRefresh();
                core.setVisibility(View.GONE);
                continue;
            }

            // Target page, and we need to load url by this core instance.
            core.setPreload(false);
            core.setVisibility(View.VISIBLE);
            pageCore = core;

            String url = webView.getUrl();
            // A core that has never loaded its URL gets a full load; the style and DOM-ready steps
            // below only run for already loaded cores, because loadUrl applies style itself on
            // the next frame.
            if (TextUtils.isEmpty(url)) {
                loadUrl(path, openType);
                continue;
            }

            // Keeps the full path with its query, as passed in.
            pagePath = path;
            core.setOpenType(openType);

            Context context = getContext();
            setBackgroundColor(appConfig.getBackgroundColor(context, path));
            setBackgroundTextStyle(appConfig.getBackgroundTextStyle(context, path));

            applyNavigationBarColors(path);
            applyPageConfig(path);
            setRequestedOrientation(path);
            // Re-fires DOM-loaded so an already loaded page gets its show event with the new open
            // type.
            core.onDomContentLoaded();
        }
    }

    /**
     * Runs the native view task on the current core; ignored without one.
     */
    public void invokeHandler(String invokeActionName, ICallback callback) {
        if (pageCore == null) {
            return;
        }
        pageCore.invokeNativeViewTask(invokeActionName, callback);
    }

    public void subscribeToPage(PageCore page, String event, String params) {
        if (page == null) {
            return;
        }
        page.sendToPage(event, params);
    }

    private void notifyServiceSubscribe(String event, String params, int webViewId) {
        eventListener.notifyServiceSubscribeHandler(event, params, webViewId);
    }

    /**
     * Returns false whenever this view's current page is not a tab page. Otherwise it checks
     * whether a core matches the path part of path.
     */
    public boolean hasTabItemForPath(String path) {
        if (appConfig.isTabPage(pagePath)) {
            return findPageCoreByPath(path) != null;
        }
        return false;
    }

    public boolean hasWebViewWithId(int webViewId) {
        return findPageCoreById(webViewId) != null;
    }

    /**
     * Delivers to each core whose id is listed. The break stops after the first match, so a
     * repeated id such as [2,2] still delivers once. Null or empty ids deliver nothing.
     */
    public void subscribeHandler(String event, String params, int[] webViewIds) {
        FinAppTrace.d(TAG, String.format("subscribeHandler('%s',%s)", event, params));
        if (webViewIds == null || webViewIds.length == 0) {
            return;
        }
        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageCore pageCore = (PageCore) webLayout.getChildAt(i);
            FinWebView webView = pageCore.getPageWebView();
            for (int webViewId : webViewIds) {
                if (webViewId == webView.getViewId()) {
                    subscribeToPage(pageCore, event, params);
                    break;
                }
            }
        }
    }

    /**
     * Same matching as subscribeHandler, but the message goes to the core's HTML web view instead
     * of its page.
     */
    public void webSubscribeHandler(String event, String params, int[] webViewIds) {
        FinAppTrace.d(TAG, String.format("webSubscribeHandler('%s',%s)", event, params));
        if (webViewIds == null || webViewIds.length == 0) {
            return;
        }
        int childCount = webLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            PageCore pageCore = (PageCore) webLayout.getChildAt(i);
            FinWebView webView = pageCore.getPageWebView();
            for (int webViewId : webViewIds) {
                if (webViewId == webView.getViewId()) {
                    invokePageCoreEvent(pageCore, event, params);
                    break;
                }
            }
        }
    }

    public void webSubscribeCallBackHandler(String event, String params, int callBackId, ValueCallback<String> callback) {
        if (pageCore == null) {
            return;
        }
        FinAppTrace.d(TAG, String.format("page webSubscribeCallBackHandler('%s',%s,%s)", event, params, callBackId));
        // The event is quoted, but params and callBackId are inserted as they are, so params must
        // already be a JavaScript expression such as JSON. For example, event "x", params {"a":1}
        // and id 7 give subscribeHandler('x',{"a":1},7).
        String jsMethod = String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s,%s)", event, params, callBackId);
        pageCore.getHtmlWebLayout().evaluateJavascript(jsMethod, callback);
    }

    /**
     * Walks the tab cores one by one, 100 ms apart. It skips a core whose tag equals pagePath
     * exactly (the shown one) and any untagged core. In main-process mode it only injects the page
     * HTML. With three tabs and tab 0 shown: index 0 is skipped, then 1 and 2 preload.
     */
    private void preloadPage(final int index, final boolean isReLaunch) {
        if (index >= webLayout.getChildCount()) {
            return;
        }
        PageCore pageCore = (PageCore) webLayout.getChildAt(index);
        Object tag = pageCore.getPageWebView().getTag();
        if (tag != null && !TextUtils.equals(pagePath, tag.toString())) {
            pageCore.setPreload(true);
            if (!AppletRuntime.RuntimeMode.isMainProcessMode()) {
                pageCore.loadContent(isReLaunch ? "reLaunch" : "appLaunch");
            } else {
                pageCore.injectPageHtml();
            }
        }
        final int nextIndex = index + 1;
        if (nextIndex < webLayout.getChildCount()) {
            webLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadPage(nextIndex, isReLaunch);
                }
            }, 100);
        }
    }

    public void loadUrl(String path, String openType) {
        FinAppTrace.d(TAG, String.format("loadUrl(%s, %s) view@%s", path, openType, getWebViewId()));
        // An empty or null path is ignored and leaves pagePath unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        pagePath = path;

        // Styling and content loading are posted so they run after the current layout pass; path
        // is read from pagePath at run time, so a later loadUrl before this runs wins.
        post(new Runnable() {
            @Override
            public void run() {
                // openType comes from this call while the path is read later, so two quick calls
                // both style the latest path.
                applyPageStyle(pagePath, openType);
            }
        });
    }

    public void animateNavigationBar(String frontColor, String backgroundColor,
                                     int duration, String timingFunction) {
        final FinAppHomeActivity activity = getHomeActivity();

        final int targetTitleTextColor = ColorUtils.parseColor(frontColor);
        final int targetBackgroundColor = ColorUtils.parseColor(backgroundColor);

        // Animation needs the default style and a positive duration; otherwise the new colors are
        // applied at once in the else branch.
        if (isDefaultNavigation(pagePath) && duration > 0) {
            PageStyle pageStyle = pageStyles.get(pagePath);
            // The stored style is replaced right away and seeded with the start colors below, so
            // color queries during the animation see its progress.
            final PageStyle newPageStyle = new PageStyle(-1, -1);
            pageStyles.put(pagePath, newPageStyle);

            final int initialTitleTextColor;
            if (pageStyle != null) {
                initialTitleTextColor = pageStyle.getTextColor();
            } else {
                // Without an earlier runtime style, the start title color is white only for config
                // "white" and black for everything else.
                String textStyle = appConfig.getNavigationBarTextStyle(getContext(), pagePath);
                if ("white".equals(textStyle)) {
                    initialTitleTextColor = Color.WHITE;
                } else {
                    initialTitleTextColor = Color.BLACK;
                }
            }
            newPageStyle.setTextColor(initialTitleTextColor);
            PropertyValuesHolder titleTextColor = PropertyValuesHolder
                    .ofInt("titleTextColor", initialTitleTextColor, targetTitleTextColor);
            titleTextColor.setEvaluator(new ArgbEvaluator());

            final int initialBackgroundColor;
            if (pageStyle != null) {
                initialBackgroundColor = pageStyle.getBackgroundColor();
            } else {
                String navigationBarBackgroundColor = appConfig.getNavigationBarBackgroundColor(getContext(), pagePath);
                initialBackgroundColor = ColorUtils.parseColor(navigationBarBackgroundColor);
            }
            newPageStyle.setBackgroundColor(initialBackgroundColor);
            PropertyValuesHolder backgroundColor1 = PropertyValuesHolder
                    .ofInt("backgroundColor", initialBackgroundColor, targetBackgroundColor);
            backgroundColor1.setEvaluator(new ArgbEvaluator());

            // button container
            final int initialButtonColorFilter;
            final int initialButtonContainerColor;
            final int initialButtonDividerColor;
            String currentStyle = navigationBar.getMButtonStyle();
            FinAppConfig.UIConfig.CapsuleConfig capsuleConfig = navigationBar.getCapsuleConfig();
            if ("light".equals(currentStyle)) {
                initialButtonContainerColor = capsuleConfig.capsuleBgLightColor;
                initialButtonDividerColor = capsuleConfig.capsuleDividerLightColor;
                initialButtonColorFilter = Color.WHITE;
            } else {
                initialButtonContainerColor = capsuleConfig.capsuleBgDarkColor;
                initialButtonDividerColor = capsuleConfig.capsuleDividerDarkColor;
                initialButtonColorFilter = Color.BLACK;
            }
            final int targetButtonColorFilter;
            final int targetButtonContainerColor;
            final int targetButtonDividerColor;
            if (ColorUtils.isLightColor(targetTitleTextColor)) {
                targetButtonContainerColor = capsuleConfig.capsuleBgLightColor;
                targetButtonDividerColor = capsuleConfig.capsuleDividerLightColor;
                targetButtonColorFilter = Color.WHITE;
            } else {
                targetButtonContainerColor = capsuleConfig.capsuleBgDarkColor;
                targetButtonDividerColor = capsuleConfig.capsuleDividerDarkColor;
                targetButtonColorFilter = Color.BLACK;
            }

            PropertyValuesHolder buttonColorFilter = PropertyValuesHolder
                    .ofInt("buttonColorFilter", initialButtonColorFilter, targetButtonColorFilter);
            buttonColorFilter.setEvaluator(new ArgbEvaluator());
            PropertyValuesHolder buttonContainerColor = PropertyValuesHolder
                    .ofInt("buttonContainerColor", initialButtonContainerColor, targetButtonContainerColor);
            buttonContainerColor.setEvaluator(new ArgbEvaluator());
            PropertyValuesHolder buttonDividerColor = PropertyValuesHolder
                    .ofInt("buttonDividerColor", initialButtonDividerColor, targetButtonDividerColor);
            buttonDividerColor.setEvaluator(new ArgbEvaluator());

            if (titleAnimator != null) {
                titleAnimator.cancel();
            }
            // ObjectAnimator calls setTitleTextColor and setBackgroundColor on the navigation bar,
            // named after the two property holders; ArgbEvaluator blends the channels.
            titleAnimator = ObjectAnimator.ofPropertyValuesHolder(navigationBar, titleTextColor, backgroundColor1);
            titleAnimator.setDuration(duration);
            titleAnimator.setInterpolator(createInterpolator(timingFunction));
            // Each frame mirrors the blended colors into the stored style. The status bar follows
            // only in portrait, matching updateNavigationBarStyle.
            titleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (animation == null) {
                        return;
                    }

                    int titleTextColor = (Integer) animation.getAnimatedValue("titleTextColor");
                    int backgroundColor = (Integer) animation.getAnimatedValue("backgroundColor");

                    newPageStyle.setTextColor(titleTextColor);
                    newPageStyle.setBackgroundColor(backgroundColor);

                    if (ContextScreenKt.screenOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
                        StatusBarUtils.setStatusBarColor(activity, titleTextColor, backgroundColor);
                    }
                }
            });
            titleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Button style is chosen by exact text, so only "#ffffff" gives light buttons;
                    // "#FFFFFF" gives dark. applyNavigationBarColors then reads the final stored
                    // style.
                    navigationBar.clearAnimationState();
                    if ("#ffffff".equals(frontColor)) {
                        navigationBar.setButtonStyle("light");
                    } else {
                        navigationBar.setButtonStyle("dark");
                    }
                    applyNavigationBarColors(pagePath);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            titleAnimator.start();
        } else {
            // Immediate path: it sets both colors, then stores them for this path so later getters
            // and applyNavigationBarColors use them.
            navigationBar.setTitleTextColor(targetTitleTextColor);
            navigationBar.setBackgroundColor(targetBackgroundColor);
            navigationBar.clearAnimationState();
            if ("#ffffff".equals(frontColor)) {
                navigationBar.setButtonStyle("light");
            } else {
                navigationBar.setButtonStyle("dark");
            }
            PageStyle pageStyle = new PageStyle(targetTitleTextColor, targetBackgroundColor);
            pageStyles.put(pagePath, pageStyle);
            applyNavigationBarColors(pagePath);
        }
    }

    /**
     * Runs from the runnable posted by loadUrl. It styles the page, then loads content into the
     * core whose path part matches. Orientation is left to onPublish for appLaunch.
     */
    private void applyPageStyle(String path, String openType) {
        Context context = getContext();
        setBackgroundColor(appConfig.getBackgroundColor(context, path));
        setBackgroundTextStyle(appConfig.getBackgroundTextStyle(context, path));
        applyNavigationBarColors(path);
        applyPageConfig(path);
        if (!"appLaunch".equals(openType)) {
            setRequestedOrientation(path);
        }
        PageCore pageCore = findPageCoreByPath(path);
        if (pageCore != null) {
            pageCore.loadContent(openType);
        }
    }

    /**
     * Hides the toast on the core with this id; false when no core matches.
     */
    public boolean stopPageCore(int webViewId) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return false;
        }
        pageCore.hideToast();
        return true;
    }

    public void scrollWebViewTo(int scrollTop, int duration) {
        if (pageCore == null) {
            return;
        }
        // Animates the web view's scrollY property through setScrollY over duration milliseconds.
        ObjectAnimator.ofInt(pageCore.getPageWebView(), "scrollY", scrollTop).setDuration(duration).start();
    }

    /**
     * Passes the flag and reason to the current core's showToast; false without a core.
     */
    public boolean setPageCoreEnabled(boolean enabled, String reason) {
        if (pageCore == null) {
            return false;
        }

        pageCore.showToast(enabled, reason);
        return true;
    }

    public boolean setPageEnabledById(int webViewId, boolean enabled, String reason) {
        PageCore pageCore = findPageCoreById(webViewId);
        if (pageCore == null) {
            return false;
        }

        pageCore.showToast(enabled, reason);
        return true;
    }

    /**
     * Calls all once when params are empty, are not a JSON object, have no "webviewIds" array or
     * have an empty one. Otherwise it calls id once per entry, with non-numeric entries read as
     * -1. For example, {"webviewIds":[]} calls all.
     */
    private void handleWebViewIds(String params, kotlin.jvm.functions.Function0<Void> all, kotlin.jvm.functions.Function1<Integer, Void> id) {
        if (TextUtils.isEmpty(params)) {
            all.invoke();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONArray webViewIds = jsonObject.optJSONArray("webviewIds");
            if (webViewIds == null) {
                all.invoke();
                return;
            }
            int length = webViewIds.length();
            if (length < 1) {
                all.invoke();
                return;
            }
            for (int i = 0; i < length; i++) {
                id.invoke(webViewIds.optInt(i, -1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            all.invoke();
        }
    }

    /**
     * Null-tolerant id lookup; 0 stands for no web view.
     */
    private int getWebViewIdOf(WebViewWrapper webView) {
        return webView != null ? webView.getViewId() : 0;
    }

    //
    // Take a snapshot of this page.
    //
    public Bitmap captureScreenshot(boolean fullPage) {
        // Captures the HTML web view while it is visible, otherwise the page web view.
        return BitmapUtils.snapshot((pageCore != null && pageCore.isHtmlWebViewVisible()) ?
                pageCore.getHtmlWebLayout().getWebView() : pageCore.getPageWebView(), fullPage);
    }

    /**
     * This and the tab bar setters below pass straight to the tab bar and do nothing on non-tab
     * pages.
     */
    public void setTabBarItemText(int index, String text) {
        if (tabBar == null) {
            return;
        }
        tabBar.setItemText(index, text);
    }

    public void setTabBarItemVisible(int index, boolean visible) {
        if (tabBar == null) {
            return;
        }
        tabBar.setItemVisible(index, visible);
    }

    public void setTabBarVisible(boolean visible, boolean animated) {
        if (tabBar == null) {
            return;
        }
        // Only visibility changes here.
        tabBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTabBarItemStyle(String path, String backgroundColor, String normalColor, String selectedColor) {
        if (tabBar == null) {
            return;
        }
        tabBar.setItemStyle(path, backgroundColor, normalColor, selectedColor);
    }

    public void setTabBarItemLabels(int index, String text, String smallUrl, String largeUrl) {
        if (tabBar == null) {
            return;
        }
        tabBar.setItemLabels(index, text, smallUrl, largeUrl);
    }

    /**
     * Forwards results, for example file chooser results, to the current core's HTML layout;
     * ignored without a core.
     */
    public void onHtmlWebActivityResult(int requestCode, int resultCode, Intent data) {
        if (pageCore == null) {
            return;
        }
        pageCore.getHtmlWebLayout().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabItemTap(int index, TabItemInfo item) {
        if (item == null) {
            return;
        }

        String path = item.pagePath;

        // Before the page is ready, a tap only moves the selection; the delayed task in onPublish
        // later switches to the selected tab.
        if (!domReady) {
            if (tabBar != null) {
                tabBar.selectTabItem(path, index);
            }
            return;
        }

        // For a tap on index 1 with path "pages/me" and text "Me", the service gets
        // {"index":1,"pagePath":"pages/me","text":"Me"} before the switch.
        JSONObject params = new JSONObject();
        try {
            params.put("index", index);
            params.put("pagePath", path);
            params.put("text", item.text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyServiceSubscribe("onTabItemTap", params.toString(), getWebViewId());

        switchToPage(path, "switchTab", index);
    }

    /**
     * Tells whether a page is the active one. It decides the gesture setting, back button
     * visibility and navigation text color.
     */
    public interface PageStateChecker {
        boolean isPageActive(AppletPageView page);
    }
}
