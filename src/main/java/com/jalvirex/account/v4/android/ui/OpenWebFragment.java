/*
 * Hosts the account-opening H5 page in a framework web view and routes messages between the page
 * and native handlers. onCreate reads an OpenPluginOption from the arguments, registers this
 * fragment as a web module and builds the loading view. onActivityCreated then installs the page
 * clients and loads the start address through reloadUrl. The address gets cache-busting and layout
 * query parameters, or becomes a local no-network page when offline. Numbered messages from the
 * page are dispatched in onMessageReceive, and replies reach the page through sendMessageToH5 once
 * loading has completed.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.jalvirex.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.jalvirex.framework.util.ResourceUtil;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.MyWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.jalvirex.account.v4.android.common.TkStatisticAgentHelper;
import com.jalvirex.account.v4.android.message.handler.Message50024;
import com.jalvirex.account.v4.android.message.handler.Message50101;
import com.jalvirex.account.v4.android.message.handler.Message50114;
import com.jalvirex.account.v4.android.message.handler.Message50115;
import com.jalvirex.account.v4.android.message.handler.Message50119;
import com.jalvirex.account.v4.android.message.handler.Message50230;
import com.android.thinkive.framework.message.handler.Message50240;
import com.jalvirex.account.v4.android.message.handler.Message50250;
import com.jalvirex.account.v4.android.message.handler.Message50271;
import com.jalvirex.account.v4.android.message.handler.Message50275;
import com.jalvirex.account.v4.android.message.handler.Message60000;
import com.jalvirex.account.v4.android.message.handler.Message60001;
import com.jalvirex.account.v4.android.message.handler.Message60002;
import com.jalvirex.account.v4.android.message.handler.Message60003;
import com.jalvirex.account.v4.android.message.handler.Message60004;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.account.v4.android.message.handler.Message60006;
import com.jalvirex.account.v4.android.message.handler.Message60007;
import com.jalvirex.account.v4.android.message.handler.Message60008;
import com.jalvirex.account.v4.android.message.handler.Message60010;
import com.jalvirex.account.v4.android.message.handler.Message60013;
import com.jalvirex.account.v4.android.message.handler.Message60014;
import com.jalvirex.account.v4.android.message.handler.Message60016;
import com.jalvirex.account.v4.android.message.handler.Message60017;
import com.jalvirex.account.v4.android.message.handler.Message60018;
import com.jalvirex.account.v4.android.message.handler.Message60022;
import com.jalvirex.account.v4.android.message.handler.Message60026;
import com.jalvirex.account.v4.android.message.handler.Message60028;
import com.jalvirex.account.v4.android.message.handler.Message60030;
import com.jalvirex.account.v4.android.message.handler.Message60032;
import com.jalvirex.account.v4.android.message.handler.Message60033;
import com.jalvirex.account.v4.android.message.handler.Message60034;
import com.jalvirex.account.v4.android.message.handler.Message60037;
import com.jalvirex.account.v4.android.message.handler.Message60039;
import com.jalvirex.account.v4.android.message.handler.Message60044;
import com.jalvirex.account.v4.android.message.handler.Message60046;
import com.jalvirex.account.v4.android.message.handler.Message60049;
import com.jalvirex.account.v4.android.message.handler.Message60057;
import com.jalvirex.account.v4.android.message.handler.Message60059;
import com.jalvirex.account.v4.android.message.handler.Message60076;
import com.jalvirex.account.v4.android.message.handler.Message60099;
import com.jalvirex.account.v4.android.widget.SoftKeyboardFixerForFullscreen;
import com.jalvirex.fxc.open.base.AbsWebPageEventListener;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenLoginStateListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.fxc.tchatliveness.view.GifView;
import com.jalvirex.mobile.account.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类继承BaseWebFragment,只做一些对于Fragment生命周期的覆写，并对与H5之间的交互做处理。
 * 
 * @see BaseWebFragment
 */
public class OpenWebFragment extends BaseWebFragment implements
        IWebModule {
    /**
     * Static, so every instance shares one start address; it is seeded from the "openUrl" system
     * config and overwritten by any non-empty "url" argument in onActivityCreated.
     */
    public  static String url;
    /**
     * Built once by createLoadingLayout and handed to the base class; it is either a horizontal
     * ProgressBar or an inflated full-screen layout.
     */
    private View          loadingDialogView;
    /**
     * Copied from the option in onCreate; when true, onResume sends message 50113 to the page on
     * every resume.
     */
    private boolean       supportReInitH5; // H5是否支持重新加载
    /**
     * Inverse of the option's web-view cache flag; when true, the web view is released instead of
     * kept for reuse on close and destroy.
     */
    private boolean       disableWebViewCache;
    /**
     * Receives page title changes from the page-event listener; may stay null, and every call site
     * checks for that.
     */
    private WebStatusBarListener statusBarListener;

    /**
     * Name this fragment registered under in ModuleManager; it is passed to several message
     * handlers so their replies reach this module.
     */
    private String mModuleName;

    /**
     * Never null after onCreate, which falls back to a default option, so every later method can
     * dereference it.
     */
    private OpenPluginOption mOption;

    static {
        url = ConfigManager.getInstance().getSystemConfigValue("openUrl");
    }

    /**
     * Callback for a host that draws its own title bar; only onTitleChanged is invoked in the code
     * shown.
     */
    public interface WebStatusBarListener {
        void onTitleChanged(String title);

        void onStatusColor(String color);

        void onStatusStyle(boolean isBoo);
    }

    /**
     * Attached to both the web-view client and the chrome client in onActivityCreated, so load,
     * error, progress and title events from either land here.
     */
    private WebPageEventListener webPageEventListener = new AbsWebPageEventListener() {

        @Override
        public void onReload(View view) {
            // reloadUrl would go through getWebView, so the retry is skipped if the view is
            // already gone.
            if (getWebView() != null) {
                // Reloads the shared static start address, not the failing address, so the usual
                // query parameters are added again.
                reloadUrl(url);
            }
        }

        @Override
        public void onErrorPageBack(View view) {
            OpenWebFragment.this.closeWebFragment();
        }

        @Override
        public void onError(View view, int errorCode, String description, String failingUrl) {
            Log.i("open", "dismiss LoadingDialog onError");
        }

        @Override
        public void onProgressChanged(int newProgress) {
            super.onProgressChanged(newProgress);
            // The progress bar exists only for progress style 1; with the inflated layout the
            // instanceof check fails and progress is ignored.
            if (loadingDialogView != null && loadingDialogView instanceof ProgressBar) {
                if (loadingDialogView.getVisibility() == View.VISIBLE) {
                    ((ProgressBar) loadingDialogView).setProgress(newProgress);
                }
            }
        }

        @Override
        public void onPageFinished(View view, String url) {
            // When the config says the page itself reports completion, the finished event alone
            // does not mark the view loaded; sendMessageToH5 stays blocked until the flag is set
            // another way.
            if (!TKOpenPluginConfig.isUseH5Complete()) {
                Log.i("open", "dismiss LoadingDialog onPageFinished");
                if (getWebView() != null) {
                    getWebView().setIsLoadComplete(true);
                }
            }
            if (getWebView() != null) {
                // The title is read after every finish, so a host listener also gets titles the
                // page set in its markup without a separate title event.
                String mebViewTitle = getWebView().getTitle();
                com.android.jalvirex.framework.util.Log.d("onTitleChanged >> " + mebViewTitle);
                if (statusBarListener != null) {
                    statusBarListener.onTitleChanged(mebViewTitle);
                }
            }
        }

        @Override
        public void onUrlLoading(View view, String url) {
        }

        @Override
        public void onReceivedTitle(String title) {
            com.android.jalvirex.framework.util.Log.d("onReceivedTitle >> " + title);
            if (statusBarListener != null) {
                statusBarListener.onTitleChanged(title);
            }
        }
    };

    /**
     * 全局监听登录态
     */
    private TKOpenLoginStateListener globalLoginStateListener = new TKOpenLoginStateListener() {
        // Registered globally in onActivityCreated and removed in onDestroy; it returns true after
        // showing its own dialog.
        @Override
        public boolean onLoginTimeout(Context context, String loginUrl) {
            // The click listener is set on the dialog class before showDialog, so a listener from
            // another instance would be replaced by this one.
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {

                @Override
                public boolean onClick(DialogInterface dialogInterface, int which) {
                    // Only this button code triggers a reload of the shared start address; any
                    // other code just lets the dialog close by returning true.
                    if (which == 24) {
                        if (url != null) {
                            OpenWebFragment.this.reloadUrl(url);
                        }
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(mContext, "提示","因为客户端长时间没有操作，您需要重新登陆!","去登录", "取消",true);
            return true;
        }

    };

    /**
     * Idempotent: a second call returns the cached view. mOption must already be set, which is why
     * onCreate calls this last.
     */
    private View createLoadingLayout() {
        if (loadingDialogView != null) {
            return loadingDialogView;
        }
        // Style 1 gives a 3dp-high horizontal bar with range 0 to 100, fed by onProgressChanged;
        // any other value gives the inflated full-screen layout.
        if (1 == mOption.getProgressStyle()) {
            ProgressBar mProgressbar = new ProgressBar(mContext, null,
                    android.R.attr.progressBarStyleHorizontal);
            mProgressbar.setMax(100);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.fxc_kh_progressbar_loading);
            // An optional color string tints the bar drawable; with no color the resource drawable
            // is used as is.
            if (!TextUtils.isEmpty(mOption.getProgressColor())) {
                drawable = PictureUtils.setDrawableColor(drawable,mOption.getProgressColor());
            }
            mProgressbar.setProgressDrawable(drawable);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.height = (int) ScreenUtil.dpToPx(mContext,3);
            mProgressbar.setLayoutParams(params);
            loadingDialogView = mProgressbar;
        } else {
            int layoutRId = R.layout.fxc_kh_web_loading;

            // The night skin swaps in the dark layout; any other skin value, null included, keeps
            // the default layout.
            if("night".equals(TKOpenPluginConfig.getSkin())){
                layoutRId = R.layout.fxc_kh_web_loading_black;
            }

            loadingDialogView = View.inflate(mContext, layoutRId, null);
            // The loading screen has its own back button, so the user can leave before the page
            // ever finishes loading.
            loadingDialogView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {
                    closeWebFragment();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            if (!TextUtils.isEmpty(mOption.getLoadingGIF())) {
                // The GIF name is looked up as a drawable resource; a result of 0 or less means it
                // was not found, and the stock spinner stays visible.
                int resId = ResourceUtil.getResourceID(mContext, "drawable", mOption.getLoadingGIF());
                if (resId > 0) {
                    loadingDialogView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
                    GifView gifView = (GifView) loadingDialogView.findViewById(R.id.loading_gif);
                    gifView.setVisibility(View.VISIBLE);
                    gifView.setMovieResource(resId);
                } else {
                    com.android.jalvirex.framework.util.Log.e("no such resource was found form LoadingGIF Name : " + mOption.getLoadingGIF());
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // A full-screen page with no native title draws under the status bar, so the loading
            // view is padded down by the status bar height.
            if(mOption.isUseFullScreenH5() && TextUtils.isEmpty(mOption.getTitle())) {
                loadingDialogView.setPadding(0, StatusBarUtil.getStatusBarHeight(mContext),0,0);
            }
            // The loading title is shown only when the option asks for it and no native title is
            // set; a native title would duplicate it.
            if (!mOption.isShowLoadingTitle() || !TextUtils.isEmpty(mOption.getTitle())) {
                loadingDialogView.findViewById(R.id.loading_title).setVisibility(View.GONE);
            }
            loadingDialogView.setLayoutParams(params);
        }

        return loadingDialogView;
    }

    /**
     * 关闭页面
     */
    public void closeWebFragment() {
        MyWebView pluginWebView = this.getWebView();
        if (pluginWebView != null && disableWebViewCache) {
            // Clearing persistence before release keeps the manager from keeping this view in its
            // cache.
            pluginWebView.setIsPersistence(false);
            WebViewManager.getInstance().releaseWebView(pluginWebView);
        }
        // mContext is checked first and getActivity() second; any other host activity is left
        // open.
        if (mContext != null && mContext instanceof OpenMainActivity) {
            ((Activity) mContext).finish();
        }else if(getActivity() != null && getActivity() instanceof OpenMainActivity){
            getActivity().finish();
        }
    }

    public WebStatusBarListener getStatusBarListener() {
        return statusBarListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != getWebView()) {
            if ("night".equals(TKOpenPluginConfig.getSkin())) {
                getWebView().setAlpha(1.0f);
                getWebView().setBackgroundResource(android.R.color.background_dark);
            }

            // The helper returns null when it cannot install its own client; then page events
            // never reach webPageEventListener.
            ErrorPageWebViewClient webViewClient = WebViewCompat.setWebViewClient(getWebView(), getActivity(),mOption.isUseFullScreenH5());
            if (null != webViewClient) {
                webViewClient.setWebPageEventListener(webPageEventListener);
            }
            ErrorPageWebViewClient webChromeClient = WebViewCompat.setWebChromeClient(getWebView(), getActivity());
            if (null != webChromeClient) {
                webChromeClient.setWebPageEventListener(webPageEventListener);
            }
            // Added on every call and removed only in onDestroy.
            TKOpenPluginManager.addLoginStateListeners(globalLoginStateListener);

            // A non-empty "url" argument overwrites the shared static address, which onReload, the
            // login dialog and state restore all reuse later.
            if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("url"))) {
                url = getArguments().getString("url");
                Log.e("open", "targetUrl == " + url);
                this.reloadUrl(url);
            } else {
                if (!TextUtils.isEmpty(url))
                    this.reloadUrl(url);
                else
                    Toast.makeText(mContext, "url不能为空！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOption = (OpenPluginOption) getArguments().getParcelable("open_plugin_option");
        if(mOption == null){
            mOption = new OpenPluginOption();
        }

        // With a custom module name the fragment registers once; without one it registers under
        // both built-in names so messages sent to either module reach it.
        if (mOption.getModuleName() != null) {
            mModuleName = mOption.getModuleName();
            ModuleManager.getInstance().registerModule(this, mModuleName);
        } else {
            mModuleName = BaseConstant.OPEN_MODEL_NAME;
            ModuleManager.getInstance().registerModule(this, BaseConstant.OPEN_MODEL_NAME);
            ModuleManager.getInstance().registerModule(this, BaseConstant.YGT_MODEL_NAME);
        }
        // Remote debugging of web contents is enabled only in debug builds and on API 19 and up,
        // where the web view supports it.
        if (com.android.jalvirex.framework.util.Log.isDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }

        supportReInitH5 = mOption.isSupportReInitH5();
        disableWebViewCache = !mOption.isWebViewCache();
        // Passed to the base class too, so its own handling of the web view follows the same cache
        // setting.
        setDisableWebViewCache(disableWebViewCache);
        boolean assist = mOption.isUseFullScreenH5()||TKOpenPluginConfig.isImmersion();
        // Full-screen or immersive pages lose the normal resize-on-keyboard behavior, so a helper
        // is attached to the activity; mContext must be an Activity here.
        if(assist){
            SoftKeyboardFixerForFullscreen.assistActivity((Activity) mContext);
        }
        if (mOption.isSupportPullrefresh()) {
            // NoSuchMethodError is caught because the framework may not provide this method; the
            // page then just loads without pull-to-refresh.
            try {
                setSupportWebPullrefresh(true);
            } catch (NoSuchMethodError e) {
                com.android.jalvirex.framework.util.Log.e("framework not support web pull refresh");
            }
        }
        // Must follow the mOption assignment, since createLoadingLayout reads the option.
        setLoadingView(createLoadingLayout());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOption.getModuleName() != null) {
            if (ModuleManager.getInstance().getModule(mModuleName) == this) {
                ModuleManager.getInstance().unRegisterModule(mModuleName, this);
            }
        } else {
            if (ModuleManager.getInstance().getModule(BaseConstant.OPEN_MODEL_NAME) == this) {
                ModuleManager.getInstance().unRegisterModule(BaseConstant.OPEN_MODEL_NAME, this);
            }
            if (ModuleManager.getInstance().getModule(BaseConstant.YGT_MODEL_NAME) == this) {
                ModuleManager.getInstance().unRegisterModule(BaseConstant.YGT_MODEL_NAME, this);
            }
        }
        // The web view is also released when the framework reports it is exiting, even if caching
        // is on; failures are logged so the listener below is still removed.
        if ((JalvirexInitializer.isExit() || disableWebViewCache) && getWebView() != null) {
            try {
                getWebView().setIsPersistence(false);
                WebViewManager.getInstance().releaseWebView(getWebView());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TKOpenPluginManager.removeLoginStateListeners(globalLoginStateListener);
    }

    @Override
    public String onMessageReceive(AppMessage message) {
        int msgId = message.getMsgId();
        // Logs every message's content; getContent() must be non-null here or this line throws.
        Logger.json(message.getContent().toString());

        IMessageHandler messageHandler = null;

        switch (msgId) {
            case 50024:
                messageHandler = new Message50024();
                break;
            case 50101:
                messageHandler = new Message50101();
                break;
            case 50114:
                // Handlers built with mModuleName can address replies to the module this fragment
                // registered under.
                messageHandler = new Message50114(mModuleName);
                break;
            case 50115:
                messageHandler = new Message50115(mModuleName);
                break;
            case 50119:
                // This handler receives the fragment itself, so it can act on this page directly.
                messageHandler = new Message50119(this);
                break;
            case 50230:
                messageHandler = new Message50230();
                break;
            case 50240:
                messageHandler = new Message50240();
                break;
            case 50250:
                messageHandler = new Message50250();
                break;
            case 50271:
                messageHandler = new Message50271();
                break;
            case 50272:
                // These ids are not processed natively; the message goes to the page and the
                // caller gets an immediate result of 1, even if the page has not loaded and the
                // message is dropped.
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 50275:
                messageHandler = new Message50275();
                break;
            case 50281:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60000:
                messageHandler = new Message60000();
                break;
            case 60001:
                messageHandler = new Message60001();
                break;
            case 60002:
                messageHandler = new Message60002();
                break;
            case 60003:
                messageHandler = new Message60003();
                break;
            case 60004:
                messageHandler = new Message60004();
                break;
            case 60005:
                messageHandler = new Message60005();
                break;
            case 60006:
                messageHandler = new Message60006();
                break;
            case 60007:
                messageHandler = new Message60007();
                break;
            case 60008:
                messageHandler = new Message60008();
                break;
            case 60010:
                messageHandler = new Message60010();
                break;
            case 60044:
                messageHandler = new Message60044();
                break;
            case 60050:
            case 60051:
            case 60052:
            case 60053:
            case 60054:
            case 60055:
            case 60056:
            case 60027:
            case 60029:
            case 60031:
            case 60038:
            case 60040:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60045:
                sendMessageToH5(message);
                return MessageManager.getInstance().buildMessageReturn(1, null, null);
            case 60013:
                messageHandler = new Message60013();
                break;
            case 60014:
                messageHandler = new Message60014();
                break;
            case 60016:
                messageHandler = new Message60016(mModuleName);
                break;
            case 60017:
                messageHandler = new Message60017();
                break;
            case 60018:
                messageHandler = new Message60018();
                break;
            case 60022:
                messageHandler = new Message60022();
                break;
            case 60026:
                messageHandler = new Message60026();
                break;
            case 60028:
                messageHandler = new Message60028(mModuleName);
                break;
            case 60030:
                messageHandler = new Message60030();
                break;
            case 60032:
                messageHandler = new Message60032(mModuleName);
                break;
            case 60033:
                messageHandler = new Message60033(mModuleName);
                break;
            case 60034:
                messageHandler = new Message60034(mModuleName);
                break;
            case 60037:
                messageHandler = new Message60037(mModuleName);
                break;
            case 60039:
                messageHandler = new Message60039(mModuleName);
                break;
            case 60046:
                messageHandler = new Message60046();
                break;
            case 60057:
                messageHandler = new Message60057();
                break;
            case 60059:
                messageHandler = new Message60059();
                break;
            case 60049:
                messageHandler = new Message60049();
                break;
            case 60076:
                messageHandler = new Message60076();
                break;
            case 60099:
                messageHandler = new Message60099();
                break;
            case 50407:
            case 50408:
            case 50400:
            case 50401:
            case 50403:
            case 50404:
            case 50405:
            case 50402:
                // These statistics ids share one lookup; if the helper returns null, the code
                // after the switch falls back to the plugin manager.
                messageHandler = TkStatisticAgentHelper.getMessageHandler(msgId);
                break;
            default:
                // Unlisted ids go to the plugin manager with this fragment, so handlers outside
                // this switch can still reply to the page.
                return TKOpenPluginManager.onHandlerMessage(mContext, message, this);
        }
        if (messageHandler != null)
            return messageHandler.handlerMessage(mContext, message);
        return TKOpenPluginManager.onHandlerMessage(mContext, message, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty 50113 message is sent on every resume, the first included; sendMessageToH5
        // drops it when the page has not finished loading.
        if (supportReInitH5) {
            JSONObject jsonObject = new JSONObject();
            com.android.jalvirex.framework.util.Log.e("fragment send 50113 message = " + jsonObject.toString());
            sendMessageToH5(new AppMessage(50113, jsonObject));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        com.android.jalvirex.framework.util.Log.d("onSaveInstanceState");
        outState.putInt("assert_url", 1);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        com.android.jalvirex.framework.util.Log.d("onViewStateRestored");
        // The page is reloaded from the shared static address only when the saved bundle holds the
        // int 1 under this key; getInt returns 0 for a missing key.
        if (savedInstanceState != null && savedInstanceState.getInt("loadurl") == 1) {
            com.android.jalvirex.framework.util.Log.d("onViewStateRestored----loadurl");
            this.reloadUrl(url);
        }
    }

    @Override
    public void reloadUrl(String url) {
        // The offline page is used only when a web view exists; with no web view the code falls
        // through and decorates the address anyway.
        if (!NetWorkUtil.isNetworkConnected(mContext) && getWebView() != null) {
            String errorViewDir = TKOpenPluginConfig.getErrorViewDir();
            if(mOption.isUseFullScreenH5()){
               MyWebView webView = getWebView();
               // The top margin is the status bar height converted to dp, so the local page can
               // leave room under a full-screen status bar.
               String loadUrl = errorViewDir + "/nowifi.html?topmargin=" + ScreenUtil.pxToDp(mContext,StatusBarUtil.getStatusBarHeight(mContext));
               webView.loadUrl(loadUrl);
               // Each load is also reported to the analytics helper so page views are tracked.
               SensorsDataAutoTrackHelper.loadUrl2(webView,loadUrl);
            } else {
                MyWebView webView = getWebView();
                String loadUrl = errorViewDir + "/nowifi.html";
                webView.loadUrl(loadUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView,loadUrl);
            }
            return;
        }
        String randomUrl;
        if (url.contains("?")) {
            randomUrl = url.replace("?", "?random=" + Math.random() + "&");
        } else {
            randomUrl = url + "?random=" + Math.random();
        }
        if(mOption.isUseFullScreenH5()){
            // String.replace changes every "?", so each later insertion lands right after the
            // first "?". With status bar 24dp and module "m" the order becomes
            // "?tk_moduleName=m&topmargin=24&bottommargin=0&random=...".
            randomUrl = randomUrl.replace("?","?topmargin=" + ScreenUtil.pxToDp(mContext,StatusBarUtil.getStatusBarHeight(mContext)) + "&bottommargin=0&");
        }
        if (!TextUtils.isEmpty(mOption.getModuleName())) {
            randomUrl = randomUrl.replace("?", "?tk_moduleName=" + mOption.getModuleName() + "&");
        }
        // The fully decorated address goes to the base class, which does the actual load.
        super.reloadUrl(randomUrl);
    }

    @Override
    public String returnWebViewName() {
        OpenPluginOption option = (OpenPluginOption) getArguments().getParcelable("open_plugin_option");
        if(option != null && option.getModuleName() != null){
            return option.getModuleName();
        }
        return BaseConstant.OPEN_MODEL_NAME;
    }


    @Override
    public void sendMessageByWebModule(AppMessage message) {
        com.android.jalvirex.framework.util.Log.d("loan module send message = " + message.getContent());
        sendMessageToH5(message);
    }

    @Override
    public void sendMessageToH5(AppMessage message) {
        // Messages are dropped while the page is still loading, because callMessage is defined
        // only by the loaded page.
        if (message != null && getWebView() != null && getWebView().isLoadComplete()) {
            JSONObject msgContent = message.getContent();
            if (null != msgContent) {
                try {
                    // The message id is added to the content JSON as funcNo so the page can tell
                    // which message arrived; a JSON error is only logged and the call still goes
                    // out.
                    msgContent.put("funcNo", message.getMsgId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The content is written as a JavaScript object literal; a message with null
                // content is not sent.
                getWebView().evaluateJavascript("javascript:callMessage(" + msgContent.toString() + ")", null);
            }
        }
    }

    @Override
    public void onModuleMessage(ModuleMessage message) {

    }

    public void setStatusBarListener(WebStatusBarListener statusBarListener) {
        this.statusBarListener = statusBarListener;
    }

    // 校验应用包名与访问地址的授权信息
    public void verifyAutoCode(String url) throws Exception {
        String authCode = ConfigManager.getInstance().getSystemConfigValue("TkOpenAppKey");
        String hideKey = Constant.AES_KEY;
        // An empty or missing config value fails at once, before any decryption.
        if (TextUtils.isEmpty(authCode)) {
            throw new IllegalAccessException("无效'TkOpenAppKey'配置，请联系示例科技！");
        }
        String[] value = AESUtil.decrypt(authCode, hideKey).split("#");
        String decryptKey = value[0];
        // A decrypted key equal to the built-in constant accepts every package and every address
        // without further checks.
        if(hideKey.equals(decryptKey)){
            return;
        }
        String packageName = mContext.getApplicationInfo().packageName;
        // Example: a decrypted value "K#com.a|com.b" accepts only packages com.a and com.b; any
        // other package name throws here.
        if (TextUtils.isEmpty(value[1]) || !Arrays.asList(value[1].split("\\|")).contains(packageName)) {
            throw new IllegalAccessException("应用未授权，请联系示例科技！");
        }
        if (!TextUtils.isEmpty(url)) {
            // An address with no authority, such as a relative path, skips the tkid check and
            // reaches the final throw.
            String domain = Uri.parse(url).getAuthority();
            if (!TextUtils.isEmpty(domain)) {
                String tkid = Uri.parse(url).getQueryParameter("tkid");
                if (TextUtils.isEmpty(tkid)) {
                    throw new IllegalAccessException("非法访问地址，请联系示例科技！");
                }
                String builder = decryptKey + domain;
                // The expected tkid is the first 16 characters of the MD5 of the decrypted key
                // followed by the host authority, so a tkid is valid only for its own domain.
                String  encryptStr = EncryptUtil.encryptToMD5(builder);
                if (tkid.equals(encryptStr.substring(0,16))) {
                    return;
                }
                throw new IllegalAccessException("访问地址未授权，请联系示例科技！");
            }
        }
        // Reached for an empty address or one with no authority.
        throw new IllegalAccessException("无效访问地址，请核实后重试！");
    }
}
