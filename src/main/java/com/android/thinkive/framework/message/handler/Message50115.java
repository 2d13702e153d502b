/*
 * Opens a new web page activity at a page's request. It reads page options from the message
 * content and rewrites the URL by inserting extra parameters before the #, optionally URL-encoding
 * it. It rejects an empty module name or URL with -5011501, then posts an intent carrying the
 * options to the framework handler. Most options are captured as final locals, but moduleName,
 * url, openLoadBar, clearWebCache and isSupportPullDownRefresh live in fields that the posted
 * Runnable reads when it runs.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.activity.JalvirexWebActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * H5发送: 打开新的WEB页面
 */
public class Message50115 implements IMessageHandler {

    private String moduleName;
    private String url;
    // 是否显示加载动画
    private String openLoadBar;
    // 是否需要清除缓存的URL 参数
    private String clearWebCache;
    // 是否支持下拉刷新
    private String isSupportPullDownRefresh;

    //统一标签配置，可自定义目标Activity类
    private Class<JalvirexWebActivity> tagActivityClass;
    /**
     * Falls back to JalvirexWebActivity when no custom class was passed to the constructor.
     */
    private Class<?> getTagActivity() {
        return tagActivityClass == null ? JalvirexWebActivity.class : tagActivityClass;
    }

    public Message50115() {
    }

    public Message50115(Class<JalvirexWebActivity> mTagActivity) {
        // 可自定义ThinkiveWebActivity类
        this.tagActivityClass = mTagActivity;
    }
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        // 模块
        moduleName = contentMap.optString("moduleName");
        // 初始化跳转链接
        url =  contentMap.optString("url", "");
        // 1 分享
        final String isShowShareBtn = contentMap.optString("isShowShareBtn", "0");
        // 分享url需要带的扩展参数
        final String shareExtParam = contentMap.optString("shareExtParam");

        // 2 状态栏相关
        // 状态栏背景颜色 模块自定义的时候使用这个参数
        final String statusColor = contentMap.optString("statusColor", "");
        //  状态栏文字图标颜色 1：黑色深色图标， 2：白色淺色图标
        final String statusStyle = contentMap.optString("statusStyle", "1");

        // 3 标题内容相关
        // 界面标题
        final String title = contentMap.optString("title");
        // 标题颜色
        final String titleColor = contentMap.optString("titleColor", "");

        // 4 界面配置
        // 标题是否随 webView 变化
        final String isChangeTitle = contentMap.optString("isChangeTitle", "0");

        // 是否展示返回按钮
        final String isShowBackBtn = contentMap.optString("isShowBackBtn", "1");
        // 是否展示关闭当前页面的关闭按钮
        final String isShowCloseBtn = contentMap.optString("isShowCloseBtn", "0");


        // 5 其他配置
        //背景颜色
        final String bgColor = contentMap.optString("bgColor");
        //是否做 UrlEncode
        final String isEncodeURL= contentMap.optString("isEncodeURL", "0");
        //插入到 URL # 号之前的扩展参数
        String exParamFlagChars = contentMap.optString("exParamFlagChars");
        //按钮显示模式
        final String btnMode = contentMap.optString("btnMode", "0");

        // 先读取isShowLoading，没有再取openLoadBar
        String isShowLoading = contentMap.optString("isShowLoading", "");
        // isShowLoading takes precedence over openLoadBar. When it is present, only the value "1"
        // sets openLoadBar, and it sets it to "0". Any other present value leaves openLoadBar as
        // it already was, which is null on a new handler. openLoadBar is read from the content
        // only when isShowLoading is absent or empty, and it defaults to "0".
        if(!TextUtils.isEmpty(isShowLoading)){
            if("1".equals(isShowLoading)){
                openLoadBar = "0";
            }
        }else{
            openLoadBar = contentMap.optString("openLoadBar", "0");
        }

        clearWebCache = contentMap.optString("clearWebCache", "0");
        //============================
        //导航条是否支持下拉刷新，默认不支持
        isSupportPullDownRefresh = contentMap.optString("isSupportPullDownRefresh", "0");//默认不支持

        // ================== URL的处理 =====================
        // 处理H5传来的 #号，在 # 号之前插入扩展参数
        if(!TextUtils.isEmpty(exParamFlagChars) && url.indexOf("#") > 0){
            // 连接符号前面的
            String urlBeforePart = url.substring(0, url.indexOf("#"));
            // 连接符号后面的
            String urlAfterPart = url.substring(url.indexOf("#"), url.length());

            // For example, index.html#/home with exParamFlagChars a=1 becomes
            // index.html?a=1#/home. When the part before # already has ?, nothing is put between
            // it and the parameters, so p?x=2#/h with &a=1 becomes p?x=2&a=1#/h. A # at index 0,
            // or no # at all, leaves the URL unchanged.
            StringBuilder newUrl = new StringBuilder();

            newUrl.append(urlBeforePart);
            if (!urlBeforePart.contains("?")) {
                newUrl.append("?");
            }
            newUrl.append(exParamFlagChars);
            newUrl.append(urlAfterPart);
            url = newUrl.toString();
        }

        // 加入encodeURL的处理
        if("1".equals(isEncodeURL)){
            // The whole rewritten URL is encoded, inserted parameters included, so index.html?a=1
            // becomes index.html%3Fa%3D1.
            try {
                url = URLEncoder.encode(url, "utf-8");
            } catch (Exception e) {
                // 编码失败时保留原URL
            }
        }

        // Validation runs after the URL rewriting. An empty URL stays empty through it, so it
        // still fails here with -5011501.
        if(moduleName.isEmpty() || url.isEmpty()){
            return MessageManager.getInstance(context).buildMessageReturn(-5011501,
                    "链接地址不能为空", null);
        }

        final Context cxt = context;
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

			    // url and the other field-backed values are read here, when the Runnable runs on
			    // the handler, not when it is posted.
			    String openWinReal = url;

				// The target class comes from getTagActivity, so a custom activity set in the
				// constructor receives the same extras.
				Intent target = new Intent(cxt, getTagActivity());
                target.putExtra("moduleName", moduleName);
                // 1 分享
                target.putExtra("btnMode", btnMode);
                target.putExtra("isShowShareBtn", isShowShareBtn);
                target.putExtra("shareExtParam", shareExtParam);

                target.putExtra("url", openWinReal);

                // 2 状态栏相关
                target.putExtra("statusColor", statusColor);
                target.putExtra("statusStyle", statusStyle);

                // 3 标题内容相关
                target.putExtra("title", title);
                target.putExtra("titleColor", titleColor);

                // 4 界面配置
                target.putExtra("bgColor", bgColor);
                target.putExtra("isChangeTitle", isChangeTitle);
                target.putExtra("isShowBackBtn", isShowBackBtn);
                target.putExtra("isShowCloseBtn", isShowCloseBtn);
                target.putExtra("openLoadBar", openLoadBar);// 转圈加载动画
                target.putExtra("clearWebCache", clearWebCache);

				target.putExtra("isSupportPullDownRefresh",isSupportPullDownRefresh);

                // setFlags replaces any earlier flags, and FLAG_ACTIVITY_NEW_TASK lets the start
                // work from a non-Activity context.
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                cxt.startActivity(target);
            }
        });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
