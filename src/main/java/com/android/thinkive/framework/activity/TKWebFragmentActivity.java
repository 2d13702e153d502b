/*
 * A variant of the same web-page activity built on BaseWebActivityNew. onCreate stores string
 * intent extras and sets base-class switches before super.onCreate, then builds the optional title
 * bar and loads the url. The base hooks initViews, findViews, initData and setListeners are left
 * empty, so all setup lives in onCreate and showTitle. While resumed it is registered with
 * ModuleManager under moduleName, so onMessageReceive can close it. Unlike JalvirexWebActivity, it
 * has no btnMode or dynamic page title, and it stays open when the url is empty.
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
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TKWebFragmentActivity extends BaseWebActivityNew implements IModule {

    /**标题本身*/
    private RelativeLayout titleView1;
    private View bottomDiv;
    /**
     * Each field comes from the intent extra of the same name, except titleBgColor, which is read
     * from "statusColor"; a missing extra leaves the field null.
     */
    private String moduleName, url, titleBgColor, title, titleColor, openLoadBar;
    private String clearWebCache;//清除缓存
    private boolean isShowShareBtn, isShowBackBtn, isShowCloseBtn;
    private String shareExtParam;

    @Override
    protected void initViews() {
        
    }

    /**
     * 展示顶部
     */
    private void showTitle() {
        // No title extra means no title bar; titleView1 and bottomDiv stay null, so the color
        // setters then do nothing.
        if(!TextUtils.isEmpty(title)) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            View layoutView = mInflater.inflate(R.layout.tk_framework_common_web_layout, null);
            setTitleBar(layoutView);

            bottomDiv = layoutView.findViewById(R.id.tk_framework_webtitle_bottom_div);
            titleView1 = (RelativeLayout) layoutView.findViewById(R.id.rl_web_title);
            // Without a statusColor extra, the bar falls back to the value from
            // initStatusBarColor, where -1 means no color and anything else is used as a color
            // resource id. A statusColor string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            if(!TextUtils.isEmpty(titleBgColor)){
                setTitleBarColor(Color.parseColor(titleBgColor));
            }else{
                if(initStatusBarColor()!=-1) {
                    setTitleBarColor(getResources().getColor(initStatusBarColor()));
                }
            }

            if(isShowShareBtn){
                ImageView imageView = (ImageView) layoutView.findViewById(R.id.iv_share);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Unlike the other activity, shareExtParam is sent as the content
                        // verbatim, without JSON parsing, next to the title extra and the url.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("funcNo", "50230");
                            jsonObject.put("title", title);
                            jsonObject.put("content", shareExtParam);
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
            TextView mTitleTextView = (TextView) layoutView.findViewById(R.id.tv_title_common_web);
            if(!TextUtils.isEmpty(titleColor)){
                mTitleTextView.setTextColor(Color.parseColor(titleColor));
            }

            ImageView backBtn = (ImageView) layoutView.findViewById(R.id.but_back_common_web);
            // The back control here is the icon alone; it is shown unless the isShowBackBtn extra
            // is non-empty and not "1".
            if(isShowBackBtn){
                backBtn.setVisibility(View.VISIBLE);
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        onBackPressed();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else{
                backBtn.setVisibility(View.GONE);
            }

            ImageView closeBtn = (ImageView) layoutView.findViewById(R.id.but_finsh_web);
            if(isShowCloseBtn){
                // With the close button shown and no back button, the close button's layout
                // margins are set to zero.
                if(!isShowBackBtn){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeBtn.getLayoutParams();
                    layoutParams.setMargins(0,0,0,0);
                    closeBtn.setLayoutParams(layoutParams);
                }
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

            mTitleTextView.setText(title);
        }
    }

    @Override
    protected void findViews() {

    }

    /**
     * With a null intent, title and url stay null, so neither a title bar nor a page is created,
     * and the activity is left open.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        setDisableWebViewCache(true);
        Intent intent = getIntent();
        if(intent != null) {
            moduleName = intent.getStringExtra("moduleName");
            url = intent.getStringExtra("url");
            titleBgColor = intent.getStringExtra("statusColor");
            title = intent.getStringExtra("title");
            titleColor = intent.getStringExtra("titleColor");
            openLoadBar = intent.getStringExtra("openLoadBar");
            clearWebCache = intent.getStringExtra("clearWebCache");
            setRootBgColor(intent.getStringExtra("bgColor"));

            String showShareBtnExtra = intent.getStringExtra("isShowShareBtn");
            shareExtParam = intent.getStringExtra("shareExtParam");
            isShowShareBtn = "1".equals(showShareBtnExtra);

            String showBackBtnExtra = intent.getStringExtra("isShowBackBtn");
            // A missing or empty extra gives true; otherwise only "1" gives true, so "0" hides the
            // button.
            isShowBackBtn = !TextUtils.isEmpty(showBackBtnExtra) ? "1".equals(showBackBtnExtra) : true;

            String showCloseBtnExtra = intent.getStringExtra("isShowCloseBtn");
            isShowCloseBtn = "1".equals(showCloseBtnExtra);

            String pullDownRefresh = intent.getStringExtra("isSupportPullDownRefresh");
            setSupportWebPullrefresh("1".equals(pullDownRefresh));

        }
        // The progress bar is enabled only when openLoadBar is exactly "0". A missing extra leaves
        // it disabled, unlike JalvirexWebActivity where missing also enables it.
        setLoadProgressBarEnable("0".equals(openLoadBar));
        super.onCreate(bundle);
        showTitle();
        // An empty url skips loading but does not finish the activity.
        if(!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public String returnWebViewName() {
        return "JalvirexWebActivityNew";
    }

    @Deprecated
    public void setBottomLineColor(int color){
        setTitleBarLineColor(color);
    }

    /**
     * Makes the divider visible and colors it; it has no effect before showTitle has built the
     * bar.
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

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles back in this order. A page with no history gets default handling. A loaded page with
     * history receives message 50107 with empty JSON, and the press stops there. A page still
     * loading with history goes back one entry. A null web view, or one that is not a MyWebView,
     * goes to the default handling.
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
        super.onDestroy();
        // The web view is cleared and destroyed when clearWebCache is exactly "1". It runs after
        // super.onDestroy, so getWebView must still return the instance.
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
        // Registered on each resume and unregistered on each pause, so module messages for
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
     * Both cases post to the UI thread. 70008 always finishes. 50114 finishes only when the
     * message's web view is this activity's own. The method returns null for every message.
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

    /**
     * Returns the base value unchanged; showTitle reads -1 as no color and any other value as a
     * color resource id.
     */
    @Override
    protected int initStatusBarColor() {
        return super.initStatusBarColor();
    }
}
