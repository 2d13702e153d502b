/*
 * Hosts one web page in an activity configured entirely by string intent extras. onCreate copies
 * the extras into fields and sets the base-class switches before super.onCreate. It then has
 * showTitle build an optional title bar whose share, back and close buttons follow those fields,
 * and finally loads the url or finishes. Between onResume and onPause the activity is registered
 * with ModuleManager under moduleName, so onMessageReceive can close it. Back presses go to the
 * page history or to the H5 side through sendMessageToH5, and share and navigation-bar requests
 * are sent as JSON through TkPluginMsgHelper.
 */
package com.android.thinkive.framework.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.StatusBarUtil;
import com.android.thinkive.framework.view.MyWebView;
import com.android.jalvirex.framework.view.WrapperTkWebChromeClient;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JalvirexWebActivity extends BaseWebActivity implements IModule {

    /**标题本身*/
    private RelativeLayout titleView1;
    private View bottomDiv;

    /**
     * Each of these is filled from the intent extra of the same name, except titleBgColor, which
     * comes from the "statusColor" extra; any of them is null when its extra is absent.
     */
    private String moduleName, url, statusStyle, titleBgColor, title, titleColor, openLoadBar;
    private String clearWebCache;//清除缓存
    private String isChangeTitle;//是否动态获取标题

    private boolean  isShowShareBtn, isShowBackBtn, isShowCloseBtn;
    /**
     * onCreate overwrites this "1" with the btnMode extra, so it can become null; showTitle treats
     * null, empty and any unlisted value like "1".
     */
    private String btnMode="1";//返回按钮展示模式：'0' 仅文本，'1' 仅图标，'2' 图标和文本
    private String shareExtParam;
    private TextView titleTextView;

    /**
     * Sends funcNo 50108 with flag "1" through the plugin helper with an empty target module name;
     * only onDestroy calls it.
     */
    private void showMainNavigationBar(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("funcNo","50108");
            jsonObject.put("flag","1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TkPluginMsgHelper.getInstance().initTargetModule("").call(50108,jsonObject);
    }

    /**
     * 展示顶部
     */
    private void showTitle() {
        // The whole title bar exists only when a title extra was given; without one, titleView1,
        // bottomDiv and titleTextView stay null, so the color setters do nothing and the
        // page-title callback skips its update.
        if(!TextUtils.isEmpty(title)) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View layoutView = mInflater.inflate(R.layout.tk_framework_common_web_layout, null);
            setTitleBar(layoutView);

            bottomDiv = layoutView.findViewById(R.id.tk_framework_webtitle_bottom_div);
            titleView1 = (RelativeLayout) layoutView.findViewById(R.id.rl_web_title);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // same color goes to the bar and to its bottom divider, which setTitleBarLineColor
            // also makes visible.
            if(!TextUtils.isEmpty(titleBgColor)){
                setTitleBarColor(Color.parseColor(titleBgColor));
                setTitleBarLineColor(Color.parseColor(titleBgColor));
            }

            if(isShowShareBtn){
                ImageView imageView = (ImageView) layoutView.findViewById(R.id.iv_share);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Title and content default to the title extra and the raw shareExtParam
                        // string; JSON keys shareTitle and shareContent override them. Malformed
                        // JSON is swallowed, so shareExtParam "abc" is shared as the content
                        // "abc".
                        String shareTitle = title;
                        String shareContent = shareExtParam;
                        try {
                            if(shareExtParam != null) {
                                JSONObject shareJson = new JSONObject(shareExtParam);
                                if(shareJson.has("shareTitle")){
                                    shareTitle = shareJson.optString("shareTitle");
                                }
                                if(shareJson.has("shareContent")){
                                    shareContent = shareJson.optString("shareContent");
                                }
                            }
                        } catch (JSONException e) {
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("funcNo", "50230");
                            jsonObject.put("title", shareTitle);
                            jsonObject.put("content", shareContent);
                            // The link is the url extra that onCreate loads.
                            jsonObject.put("link", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TkPluginMsgHelper.getInstance().initTargetModule("").call(50230,jsonObject);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }

            //顶部标题
            titleTextView = (TextView) layoutView.findViewById(R.id.tv_title_common_web);
            if(!TextUtils.isEmpty(titleColor)){
                titleTextView.setTextColor(Color.parseColor(titleColor));
            }

            TextView backTextView = (TextView) layoutView.findViewById(R.id.tv_backtext);
            ImageView backBtn = (ImageView) layoutView.findViewById(R.id.but_back_common_web);

            // btnMode picks the views: "0" shows the text only, "2" shows text and icon, and any
            // other value, including null, keeps the icon only.
            if(isShowBackBtn){
                backTextView.setVisibility(View.GONE);
                backBtn.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(btnMode)){
                    if("0".equals(btnMode)){
                        backBtn.setVisibility(View.GONE);
                        backTextView.setVisibility(View.VISIBLE);
                    }else if("2".equals(btnMode)){
                        backTextView.setVisibility(View.VISIBLE);
                        backBtn.setVisibility(View.VISIBLE);
                    }
                }

                // This happens only with both views showing (btnMode "2"); the text's padding is
                // removed so it sits right beside the icon.
                if(backTextView.getVisibility() != View.GONE && backBtn.getVisibility() != View.GONE) {
                    backTextView.setPadding(0,0,0,0);
                }
                // Listeners go only on the visible back views; both route through onBackPressed,
                // so a tap follows the same history rules as the system back key.
                if(backTextView.getVisibility()!=View.GONE)
                    backTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            onBackPressed();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                if(backBtn.getVisibility()!=View.GONE)
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            onBackPressed();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

            }else{
                backTextView.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
            }

            ImageView closeBtn = (ImageView) layoutView.findViewById(R.id.but_finsh_web);
            // The close button skips history handling and ends the activity directly.
            if(isShowCloseBtn){
                closeBtn.setVisibility(View.VISIBLE);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else{
                closeBtn.setVisibility(View.GONE);
            }

            titleTextView.setText(title);
        }
    }

    /**
     * All extras and base-class switches (cache, root and status colors, pull refresh, progress
     * bar) are set before super.onCreate, and showTitle runs after it. With a null intent every
     * flag stays false and url stays null, so the activity finishes right after creation.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        setDisableWebViewCache(true);
        Intent intent = getIntent();
        if(intent != null) {
            moduleName = intent.getStringExtra("moduleName");
            url = intent.getStringExtra("url");
            statusStyle = intent.getStringExtra("statusStyle");
            titleBgColor = intent.getStringExtra("statusColor");
            title = intent.getStringExtra("title");
            titleColor = intent.getStringExtra("titleColor");
            openLoadBar = intent.getStringExtra("openLoadBar");
            clearWebCache = intent.getStringExtra("clearWebCache");
            setRootBgColor(intent.getStringExtra("bgColor"));
            isChangeTitle = intent.getStringExtra("isChangeTitle");
            String showShareBtnExtra = intent.getStringExtra("isShowShareBtn");
            shareExtParam = intent.getStringExtra("shareExtParam");
            isShowShareBtn = "1".equals(showShareBtnExtra);

            String showBackBtnExtra = intent.getStringExtra("isShowBackBtn");
            // The back button defaults to shown: a missing or empty extra gives true, "1" gives
            // true, and any other value such as "0" gives false.
            isShowBackBtn = TextUtils.isEmpty(showBackBtnExtra) || "1".equals(showBackBtnExtra);

            String showCloseBtnExtra = intent.getStringExtra("isShowCloseBtn");
            isShowCloseBtn = "1".equals(showCloseBtnExtra);

            btnMode = intent.getStringExtra("btnMode");

            String pullDownRefresh = intent.getStringExtra("isSupportPullDownRefresh");
            setSupportWebPullrefresh("1".equals(pullDownRefresh));
        }
        setStatusBarColor(titleBgColor);
        // The progress bar is on when openLoadBar is missing, empty or "0"; a value such as "1"
        // turns it off.
        setLoadProgressBarEnable(TextUtils.isEmpty(openLoadBar) || "0".equals(openLoadBar));
        super.onCreate(bundle);
        showTitle();
        // The base web view is cast to MyWebView here; a web view of another type would throw
        // ClassCastException.
        if("1".equals(isChangeTitle)) {
            // 用网页标题替换顶部标题，忽略看起来像网址的标题
            ((MyWebView) getWebView()).setWrapperChromeClient(new WrapperTkWebChromeClient(this, (MyWebView) getWebView()) {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The titleTextView check covers the case with no title extra, where no title
                    // bar was built.
                    if(!TextUtils.isEmpty(title) && !title.contains("http") && !title.contains("www") && titleTextView != null) {
                        titleTextView.setText(title);
                    }
                }
            });
        }
        // A missing or empty url closes the activity at once instead of showing a blank page.
        if(!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    public String returnWebViewName() {
        return "JalvirexWebActivity";
    }

    @Deprecated
    public void setBottomLineColor(int color){
        setTitleBarLineColor(color);
    }

    /**
     * Unlike setTitleBottomLineColor, this also makes the divider visible; it does nothing before
     * showTitle has built the bar.
     */
    public void setTitleBarLineColor(int color){
        if(bottomDiv!=null){
            bottomDiv.setVisibility(View.VISIBLE);
            bottomDiv.setBackgroundColor(color);
        }
    }

    public void setTitleBarColor(int color){
        if(titleView1!=null)
            titleView1.setBackgroundColor(color);
    }

    /**
     * Changes only the divider color and leaves its visibility as it was.
     */
    public void setTitleBottomLineColor(int color) {
        if(bottomDiv!=null){
            bottomDiv.setBackgroundColor(color);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles back in this order. A page with no history gets default handling. A page with
     * history that has finished loading receives message 50107 with an empty JSON body, and
     * nothing else happens. A page still loading goes back one entry. A null web view, or one that
     * is not a MyWebView, goes straight to the default handling.
     */
    @Override
    public void onBackPressed() {
        if(getWebView() != null && getWebView() instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) getWebView();
            if(!myWebView.canGoBack()) {
                super.onBackPressed();
            } else {
                if(myWebView.isLoadComplete()) {
                    JSONObject jsonObject = new JSONObject();
                    AppMessage msg = new AppMessage(50107, jsonObject);
                    sendMessageToH5(msg);
                    return;
                } else {
                    if(myWebView.canGoBack()) {
                        myWebView.goBack();
                        return;
                    } else {
                        finish();
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The navigation-bar request is sent before super.onDestroy, and only when the app's
        // package name contains this string.
        if(AppUtil.getPackageName(this).contains("com.jalvirex.android.invest_ha")){
            showMainNavigationBar();
        }
        super.onDestroy();
        // When clearWebCache is exactly "1", the web view's cache and history are wiped and it
        // is destroyed after the base teardown.
        if("1".equals(clearWebCache)) {
            WebView myWebView = getWebView();
            if (myWebView != null) {
                myWebView.clearCache(true);
                myWebView.clearHistory();
                myWebView.removeAllViews();
                myWebView.removeAllViews();
                myWebView.destroy();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reapplies the status bar color and style kept on the web view each time the activity
        // returns to the foreground.
        if(getWebView() instanceof MyWebView){
            MyWebView myWebView = (MyWebView) getWebView();
            StatusBarUtil.setSystemBarColor(this,myWebView.getStatusColor(),myWebView.getStatusStyle());
        }
        // Registering on every resume and unregistering on every pause means messages for
        // moduleName reach this activity only while it is in the foreground.
        ModuleManager.getInstance().registerModule(this, moduleName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleManager.getInstance().unRegisterModule(moduleName);
    }

    @Override
    public void onModuleMessage(ModuleMessage moduleMessage) {

    }

    /**
     * The work is posted with runOnUiThread, so finish runs on the UI thread whatever thread
     * delivers the message. 70008 always finishes. 50114 finishes only when the message carries
     * this activity's own web view, so a request from another page is ignored. The method returns
     * null for every message.
     */
    @Override
    public String onMessageReceive(final AppMessage appMessage) {
        int msgId = appMessage.getMsgId();
        Log.d("home module message = " + appMessage.getContent());
        switch (msgId) {
            case 70008:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
            case 50114:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appMessage.getWebView() != null) {
                            if (appMessage.getWebView() == getWebView()) {
                                finish();
                            }
                        }
                    }
                });
                break;

        }
        return null;
    }

    @Override
    protected boolean enableStatusBarColor()
    {
        return true;
    }
}
