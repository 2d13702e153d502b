/*
 * Hosts an H5 page in an activity: builds a vertical layout with an optional title bar above a web
 * view, which may be wrapped in a pull-to-refresh container and overlaid by a hidden load-error
 * view. onCreate fixes the web view name and calls createView, which calls initWebView to get a
 * fresh or named web view from WebViewManager and attach a load listener, chrome client and
 * plugin-message listener. loadUrl either does a full load for a new prefix or turns the page part
 * into a 50113 message for the H5 side; if loading has not finished, the page waits in mCacheUrl
 * until the load listener fires. Flags such as pull refresh, error view and cache disabling are
 * read while the view is built, so they must be set before this class's onCreate runs. onResume
 * and onPause register and unregister the pull-refresh toggle, and onDestroy detaches the web view
 * and releases it only on exit or when caching is disabled.
 */
package com.android.thinkive.framework.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.jalvirex.framework.compatible.TKFragmentActivity;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.js.H5CallBackManager;
import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.OnPluginMessageListener;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.android.thinkive.framework.util.StatusBarUtil;
import com.android.thinkive.framework.view.BaseWebViewLinearlayout;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkPullRefreshLayoutImpl;
import com.android.jalvirex.framework.view.WrapperTkWebChromeClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkSendH5MsgHelper;
import com.jalvirex.framework.support.pullrefresh.TkPullRefreshLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于H5 webview容器
 */
public abstract class BaseWebActivityNew extends TKFragmentActivity {

    /**
     * Created in createView; it fits system windows only when config statusBarSteepEnable is
     * exactly "true" (default "false") and enableStatusBarColor returns true.
     */
    private BaseWebViewLinearlayout mRootLayout;
    private FrameLayout mTitleBar;
    private MyWebView mWebView;
    //处理H5文件上传
    WrapperTkWebChromeClient mWebChromeClient;
    /**
     * Key used to fetch a cached web view from WebViewManager; taken from returnWebViewName, or
     * the class name when that is empty.
     */
    private String mWebViewName;//标识
    private Context mContext;
    private View titleChildView;//titlebar的子View
    //是否关闭Webview缓存
    private boolean mDisableWebViewCache = false;
    /**
     * Only activity results with this request code are passed to the chrome client in
     * onActivityResult.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 0x1001;  // 上传文件回调
    /**
     * Static, so it is shared by every instance; onCreate sets it to the app's files directory
     * path.
     */
    private static String mH5FilesSavePath;
    /**
     * Updated by the chrome client's onReceivedTitle, so it holds the latest reported title and
     * stays null until one arrives.
     */
    protected String mWebviewTitle;//加载完成后的标题
    //监听url是否加载完成 回调
    private MyWebView.UrlLoadListener mLoadListener = new MyWebView.UrlLoadListener() {
        // Runs when the web view reports a finished load, which is when a page queued by loadUrl
        // can be delivered, since sendMessageToH5 drops messages while loading.
        @Override
        public void onComplete() {
            // The cached page is sent on the next load completion and then cleared, so a
            // later reload or completion does not resend the same 50113 message.
            if(!TextUtils.isEmpty(mCacheUrl)){
                Log.d("activity mCacheUrl = " + mCacheUrl);
                sendMessage50113(mCacheUrl);
                mCacheUrl = null;
            }
        }
    };
    /**
     * Stays null unless pull refresh was enabled when createView ran; the tkpulldownfresh callback
     * checks for null.
     */
    private TkPullRefreshLayout mPullrefreshRoot;
    private boolean isSupportWebPullrefresh;//是否支持下拉刷新
    private LinearLayout mWebLayout;
    /**
     * Holds only one pending page; a second loadUrl before loading completes overwrites the first.
     */
    private String mCacheUrl;//当前界面的webview 不能发送消息给js 的
    private boolean isSupportWebLoadErrorView = true;//是否支持webview 加载失败后显示用户自定义的布局
    private View mLoadErrorView;//webview 加载失败后显示用户自定义的布局
    private boolean loadProgressBarEnable = false;//加载网页时是否显示loading对话框
    private String rootBgColor;

    /**
     * Builds mRootLayout > mWebLayout > [mTitleBar, a FrameLayout holding the web view (directly
     * or inside the pull-refresh layout) plus the error view]. initWebView runs before the web
     * view is placed, and a title view given to setTitleBar earlier is attached here.
     */
    private View createView() {
        mRootLayout = new BaseWebViewLinearlayout(mContext);
        if("true".equals(ConfigManager.getInstance().getSystemConfigValue("statusBarSteepEnable","false")) &&enableStatusBarColor()){
            mRootLayout.setFitsSystemWindows(true);
        }
        mRootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setBackgroundColor(Color.WHITE);

        mWebLayout = new LinearLayout(mContext);
        mWebLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebLayout.setOrientation(LinearLayout.VERTICAL);
        mWebLayout.setBackgroundColor(Color.WHITE);

        //-----------------title----------------------
        mTitleBar = new FrameLayout(mContext);
        mTitleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //创建webview
        initWebView();

        mWebLayout.addView(mTitleBar);
        if (titleChildView != null)
            mTitleBar.addView(titleChildView);
        //------------------------------------------
        FrameLayout webLayoutTopParent = new FrameLayout(mContext);
        webLayoutTopParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebLayout.addView(webLayoutTopParent);
        if (isSupportWebPullrefresh) {
            // Pulling down reloads the current page and shows the web view's loading view.
            mPullrefreshRoot = TkPullRefreshLayoutImpl.getRefreshLayout(mContext, new TkPullRefreshLayoutImpl.IRefreshListener() {
                @Override
                public void onRefresh() {
                    //刷新页面
                    mWebView.reload();
                    mWebView.setLoadingViewVisibily(View.VISIBLE);
                }
            });
            // The web view goes into the refresh layout's ll_web_root container, not into the
            // refresh layout itself.
            RelativeLayout webLayoutTop = mPullrefreshRoot.findViewById(R.id.ll_web_root);
            webLayoutTop.addView(mWebView);
            webLayoutTopParent.addView(mPullrefreshRoot);
        } else {
            webLayoutTopParent.addView(mWebView);
        }
        if (isSupportWebLoadErrorView) {
            // onCreateLoadErrorView runs at most once per activity; later the stored view is
            // reused.
            if(mLoadErrorView == null) {
                mLoadErrorView = onCreateLoadErrorView(LayoutInflater.from(mContext));
            }
            // The parent check avoids adding a view that is already attached, which addView would
            // reject with an exception.
            if (mLoadErrorView != null && mLoadErrorView.getParent() == null) {
                webLayoutTopParent.addView(mLoadErrorView);
                // The error view starts hidden and is handed to the web view through
                // setLoadErrorView.
                mLoadErrorView.setVisibility(View.GONE);
                mWebView.setLoadErrorView(mLoadErrorView);
            }
        }
        mRootLayout.addView(mWebLayout);
        return mRootLayout;
    }

    /**
     * Converts dp to pixels with ScreenUtil; the cast to int truncates any fraction.
     */
    protected int dp2Px(int dpValue) {
        return (int) ScreenUtil.dpToPx(mContext, dpValue);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initWebView() {
        String disableWebViewCacheValue = ConfigManager.getInstance().getSystemConfigValue("disableWebViewCache");
        if(mDisableWebViewCache){
            mWebView = WebViewManager.getInstance().getNewWebView(this);
        }else{
            if(!TextUtils.isEmpty(disableWebViewCacheValue)){
                if(Boolean.valueOf(Boolean.parseBoolean(disableWebViewCacheValue))){
                    mWebView = WebViewManager.getInstance().getNewWebView(this);
                } else{
                    mWebView = WebViewManager.getInstance().getWebView(mWebViewName);
                }
            }else{
                mWebView = WebViewManager.getInstance().getWebView(mWebViewName);
            }
        }
        mWebView.setSupportWebPullrefresh(isSupportWebPullrefresh);
        mWebView.addUrlLoadListener(mLoadListener);
        // The override keeps the superclass's title handling and also records the title in
        // mWebviewTitle.
        mWebChromeClient = new WrapperTkWebChromeClient(mContext, mWebView) {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                mWebviewTitle = title;
            }
        };
        mWebChromeClient.setContext(this);
        mWebView.setWrapperChromeClient(mWebChromeClient);
        //开启js调试
        String isDebugStr = ConfigManager.getInstance().getSystemConfigValue("isDebug");
        // Debugging is enabled only when isDebug is exactly "true" and the SDK is KitKat or later;
        // setWebContentsDebuggingEnabled is a static call, not tied to this web view.
        if ("true".equals(isDebugStr)) {
            Log.d("@@@@打开js调试");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } else {
            System.out.println("@@@@未打开js调试");
        }
        //----------
        if(rootBgColor != null) setRootBgColor(rootBgColor);
        //--------监听H5通知app的事件---------
        mWebView.setOnPluginMessageListener(new OnPluginMessageListener() {
            @Override
            public void onMessage(AppMessage appMessage) {
                //这里进行消息转发处理
                if (onPlugMessageIsToH5(appMessage.getMsgId(),appMessage)){
                    // callBack stays null unless isJsCallBack is exactly "1", so no result is
                    // passed back to the message's callback in that case.
                    ICallBack callBack = null;
                    if (!TextUtils.isEmpty(appMessage.getIsJsCallBack())&&appMessage.getIsJsCallBack().equals("1")){//JS有回调
                        callBack = new ICallBack() {
                            @Override
                            public void callBack(String result) {
                                if(appMessage.getCallBack() != null) appMessage.getCallBack().callback(result);
                            }
                        };
                    }
                    TkSendH5MsgHelper.getInstance()
                            .initSourceModule(appMessage.getSourceModule())
                            .initTargetModule(appMessage.getTargetModule())
                            .initFlowNo(appMessage.getFlowNo())
                            .sendToForCallBack(mWebView,appMessage.getMsgId(),appMessage.getContent(),callBack);
                }
            }
        });
    }

    /**
     * Shows the manager's progress dialog only when setLoadProgressBarEnable(true) was called.
     */
    private void showLoadProgressDialog() {
        if (loadProgressBarEnable) {
            WebViewManager.getInstance().showLoadProgressDialog(this, mWebView);
        }
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }

    public LinearLayout getWebParentLayout() {
        return mWebLayout;
    }


    //返回该Activity对应的WebView的name
    public abstract String returnWebViewName();

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Delegates to the web view, so it is valid only after onCreate has built the view.
     */
    public boolean isLoadComplete() {
        return mWebView.isLoadComplete();
    }

    /**
     * 加载url
     *
     */
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.d("load url error, url is empty!!!");
            return;
        }
        String[] urlSplit = WebViewManager.getInstance().splitUrl(url);
        if (!urlSplit[0].equals(mWebView.getUrlPrefix())) {
            mWebView.setIsLoadComplete(false);
            WebViewManager.getInstance().doUrlLoad(mWebView, url);
            showLoadProgressDialog();
        } else {
            // "default" is the page used when splitUrl gives no second part.
            String toPage = urlSplit.length > 1 ? urlSplit[1] : "default";
            if (mWebView.isLoadComplete()) {
                sendMessage50113(toPage);
            } else {
                Log.w("activity mWebView don't load complete ,cache url：" + toPage);
                mCacheUrl = toPage;
            }
        }
    }

    /**
     * 发送50113消息给H5
     *
     * @param url
     */
    private void sendMessage50113(String url) {
        String[] toPageSplit = url.split("[?]");
        String[] tmpSplit = null;
        if (toPageSplit.length > 1) {
            tmpSplit = toPageSplit[1].split("&");
        }
        JSONObject content = new JSONObject();
        try {
            content.put("toPage", toPageSplit[0]);
            if (tmpSplit != null) {
                for (int i = 0; i < tmpSplit.length; i++) {
                    String[] pramsSplit = tmpSplit[i].split("=");
                    if (pramsSplit.length >= 2)
                        content.put(pramsSplit[0], pramsSplit[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("fragment send 50113 message = " + content.toString());
        // 50113 becomes the funcNo that sendMessageToH5 adds to the content.
        AppMessage message = new AppMessage(50113, content);
        this.sendMessageToH5(message);
    }

    /**
     * Fetches the callback manager from the web view on each call and keeps it in the field, so
     * the web view must already exist.
     */
    protected void registerH5Callback(String funcNo, ICallBack iCallBack){
        h5CallBackManager = mWebView.getH5CallBackManager();
        h5CallBackManager.registerCallBack(funcNo, iCallBack);
    }

    private H5CallBackManager h5CallBackManager;

    //---------生命周期---------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before createView, which builds every view with it.
        mContext = this;
        mWebViewName = returnWebViewName();
        // Falling back to the class name gives each subclass its own cache key by default.
        if (TextUtils.isEmpty(mWebViewName))
            mWebViewName = getClass().getName();
        mH5FilesSavePath = getFilesDir().getPath();
        setContentView(createView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is detached and possibly released after the superclass's onDestroy has run.
        releaseWebView();
    }

    @Override
    public Resources getResources() {
        // All resource lookups go through ResourceUtil's wrapper around the default resources.
        return ResourceUtil.getTkResources(this, super.getResources());
    }

    /**
     * 释放Webview
     */
    protected void releaseWebView() {
        try {
            ViewParent parent = mWebView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeUrlLoadListener(mLoadListener);
            mWebView.setOnPluginMessageListener(null);
            if (JalvirexInitializer.isExit() || mDisableWebViewCache) {
                //释放Webview
                WebViewManager.getInstance().releaseWebView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新加载url
     */
    public void reloadUrl(String url) {
        WebViewManager.getInstance().doUrlLoad(mWebView, url);
        showLoadProgressDialog();
    }

    @Override
    protected void onPause() {
        // Unregistering on pause means only a resumed instance handles tkpulldownfresh.
        TkCallbackManager.getInstance().unRegister("tkpulldownfresh");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the web view's status bar color and style on every resume.
        if (getWebView() instanceof MyWebView) {
            MyWebView webView = (MyWebView) getWebView();
            StatusBarUtil.setSystemBarColor(this, webView.getStatusColor(), webView.getStatusStyle());
        }
        // Data "1" disables pull refresh and any other string enables it; data that is not a
        // string, or an activity without pull refresh, is ignored.
        TkCallbackManager.getInstance().register("tkpulldownfresh", new TkCallbackManager.OnCallbackListener() {
            @Override
            public void onCallback(Object data, Map params) {
                if (data instanceof String) {
                    if (mPullrefreshRoot == null) {
                        return;
                    }
                    if ("1".equals((String) data)) {
                        mPullrefreshRoot.setEnableRefresh(false);
                    } else {
                        mPullrefreshRoot.setEnableRefresh(true);
                    }
                }
            }
        });
    }


    //---------生命周期---------------------

    public void sendMessageToH5(AppMessage appMessage) {
        if (appMessage == null || this.mWebView == null)
            return;
        if (!this.mWebView.isLoadComplete()){
            return;
        }
        JSONObject content = appMessage.getContent();
        if (content == null)
            return;
        try {
            content.put("funcNo", appMessage.getMsgId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String javascriptCommand = "javascript:callMessage(" + content.toString() + ")";
        this.mWebView.loadUrl(javascriptCommand);
        SensorsDataAutoTrackHelper.loadUrl2(this.mWebView,javascriptCommand);
    }
    /**
     * Sends the JSON as given, without adding funcNo, under the same load-complete check.
     */
    public void sendMessageToH5(JSONObject content) {
        if (content != null && this.mWebView != null){
            if (!this.mWebView.isLoadComplete())
                return;
            String javascriptCommand = "javascript:callMessage(" + content.toString() + ")";
            this.mWebView.loadUrl(javascriptCommand);
            SensorsDataAutoTrackHelper.loadUrl2(this.mWebView,javascriptCommand);
        }
    }

    /**
     * Adds both funcNo and flowNo and passes 1 as callMessage's second argument, unlike
     * sendMessageToH5.
     */
    public void sendMessageToH5ForCallBack(AppMessage appMessage) {
        if (appMessage == null || this.mWebView == null) {
            return;
        }
        if (!this.mWebView.isLoadComplete()) {
            return;
        }
        JSONObject content = appMessage.getContent();
        if (content == null) {
            return;
        }
        try {
            content.put("funcNo", appMessage.getMsgId());
            content.put("flowNo", appMessage.getFlowNo());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String javascriptCommand = "javascript:callMessage(" + content.toString() + ",1)";
        this.mWebView.loadUrl(javascriptCommand);
        SensorsDataAutoTrackHelper.loadUrl2(this.mWebView, javascriptCommand);
    }

    /**
     * Read by initWebView and releaseWebView, so it affects web view choice only if set before
     * onCreate builds the view.
     */
    public void setDisableWebViewCache(boolean disableWebViewCache) {
        this.mDisableWebViewCache = disableWebViewCache;
    }

    /**
     * Has no effect before createView, since mRootLayout is still null then.
     */
    public void setOnSoftKeyboardListener(BaseWebViewLinearlayout.OnSoftKeyboardListener onSoftKeyboardListener) {
        if (mRootLayout != null) {
            mRootLayout.setOnSoftKeyboardListener(onSoftKeyboardListener);
        }
    }

    /**
     * 给H5 发送消息
     *
     * @param msgId app给H5 发送的消息，50113是Menucontainer接口给H5发送的消息
     * @param appMessage
     * @return true 消息会转发给H5，否则不会转发给H5
     */
    public boolean onPlugMessageIsToH5(int msgId, AppMessage appMessage) {
        return true;
    }


    /**
     * @deprecated
     */
    @Deprecated
    @Override
    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * 设置根容器的背景颜色
     * rootBgColor示例：#999999
     * @param rootBgColor
     */
    public void setRootBgColor(String rootBgColor) {
        if(!TextUtils.isEmpty(rootBgColor)){
            this.rootBgColor = rootBgColor;
            if(mWebLayout != null && mWebView != null){
                mWebLayout.setBackgroundColor(Color.parseColor(rootBgColor));
                mWebView.setBackgroundColor(Color.parseColor(rootBgColor));
                ViewCompat.setBackground(mWebView,new ColorDrawable(Color.parseColor(rootBgColor)));
                mWebView.getBackground().setAlpha(0);
            }
        }
    }

    /**
     * If the title bar exists the view is added now; otherwise it is kept and added by createView.
     * Each call made after creation adds another child.
     */
    protected void setTitleBar(View titleBar) {
        if (titleBar != null && mTitleBar != null)
            mTitleBar.addView(titleBar);
        else
            this.titleChildView = titleBar;
    }

    /**
     * Unlike the String overload, the color is not stored, so a call before the views exist has no
     * effect.
     */
    public void setRootBgColor(int rootBgColor) {
        if(mWebLayout != null && mWebView != null){
            mWebLayout.setBackgroundColor(rootBgColor);
            mWebView.setBackgroundColor(rootBgColor);
            ViewCompat.setBackground(mWebView,new ColorDrawable(rootBgColor));
            mWebView.getBackground().setAlpha(0);
        }
    }

    /**
     * Read once in createView and passed to the web view in initWebView.
     */
    public void setSupportWebPullrefresh(boolean isSupportWebPullrefresh) {
        this.isSupportWebPullrefresh = isSupportWebPullrefresh;
    }


    /**
     * Default is true; read only in createView.
     */
    public void setSupportWebLoadErrorView(boolean isSupportWebLoadErrorView) {
        this.isSupportWebLoadErrorView = isSupportWebLoadErrorView;
    }

    /**
     * 初始化网页加载失败时显示的界面，默认webview 白屏，用户可以实现这个方法，显示自定义布局
     * @param inflater
     */
    public View onCreateLoadErrorView(LayoutInflater inflater) {
        final ImageView errorView = new ImageView(mContext);
        ViewGroup.LayoutParams layoutParams = errorView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        errorView.setLayoutParams(layoutParams);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                mWebView.reload();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return errorView;
    }

    /**
     * Checked by showLoadProgressDialog on each loadUrl or reloadUrl.
     */
    public void setLoadProgressBarEnable(boolean loadProgressBarEnable) {
        this.loadProgressBarEnable = loadProgressBarEnable;
    }

    /**
     * Other request codes go to the superclass; the upload code goes only to the chrome client,
     * and the superclass is not called for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (mWebChromeClient != null) {
            mWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
