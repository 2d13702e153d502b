/*
 * Opens a URL in a new OpenMainActivity page. The handler reads display options from the message
 * content, with string defaults, and rejects an empty URL. When asked, it sends a 50114 close
 * message built with mModuleName to close earlier pages. It then posts a task to the framework
 * handler that builds an OpenPluginOption and starts the activity. Success is returned as soon as
 * the task is posted, before the page actually opens.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 根据URL打开页面
 */
public class Message50115 extends BaseMessageHandler
{
    private String mModuleName;

    public Message50115()
    {

    }

    public Message50115(String moduleName)
    {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage)
    {
        JSONObject content = appMessage.getContent();
        // "UUID" is both the default and a sentinel; the posted task swaps it for a random module
        // name.
        final String moduleName = content.optString("moduleName", "UUID");// 传UUID时随机生成模块名
        final String url = content.optString("url");
        final String statusColor = content.optString("statusColor", "#188ACF");
        final String titleColor = content.optString("titleColor", "#FFFFFF");
        final String btnColor = content.optString("btnColor", "#FFFFFF");
        final String statusStyle = content.optString("statusStyle", "1");// 状态栏字体样式
        final String isShowBackBtn = content.optString("isShowBackBtn", "1");// 是否显示返回按钮
        // Like the other flags here, only the exact string "1" counts as true; any other value,
        // including "true", counts as false.
        final String isShowCloseBtn = content.optString("isShowCloseBtn", "0");// 是否显示关闭按钮，0为false，1为true
        String isCloseTopView = content.optString("isCloseTopView", "0");// 关闭前面流程开户页面
        final String isChangeTitle = content.optString("isChangeTitle", "0");// 标题是否可变，1表示可改变
        final String isUseFullScreenH5 = content.optString("isUseFullScreenH5", "0");// 是否使用h5页面沉浸式状态栏
        //标识是否使用tkh5 页面
        final String isTKH5 = content.optString("isTKH5", "0");
        final String isUseCache = content.optString("isUseCache", "0");// 是否使用缓存，0为false，1为true
        final String title = content.optString("title");
        final String isShowLoading = content.optString("isShowLoading", "0");
        final String loadingGIF = content.optString("loadingGIF", "0");
        final String progressColor = content.optString("progressColor");
        //标识是否支持断网重新初始化h5
        final String isSupportReInitH5 = content.optString("isSupportReInitH5", "0");
        //标识是否支持下拉刷新
        final String isSupportPullRefresh = content.optString("isSupportPullRefresh", "0");
        // Checked before any side effect, so an empty URL neither closes earlier pages nor starts
        // an activity.
        if (url == null || url.isEmpty())
        {
            return MessageManager.getInstance(context).buildMessageReturn(-5011502, "链接地址不能为空", null);
        }
        // The close message is sent before the new page is posted, so earlier pages are asked to
        // close first.
        if ("1".equals(isCloseTopView))
        {
            // 打开新页面 关闭前面流程页面
            AppMessage appMessage2 = new AppMessage(mModuleName, 50114, new JSONObject());
            MessageManager.getInstance(context).sendMessage(appMessage2);
        }
        // Runs later on the framework handler, after this method has already returned.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                OpenPluginOption openPluginOption = new OpenPluginOption();
                if ("UUID".equals(moduleName))
                {
                    // A fresh random name on every call, so two "UUID" requests never share a
                    // module name.
                    openPluginOption.setModuleName(String.valueOf(UUID.randomUUID()));
                }
                else
                {
                    openPluginOption.setModuleName(moduleName);
                }
                openPluginOption.setTitle(title);
                openPluginOption.setTitleColor(titleColor);
                openPluginOption.setBtnColor(btnColor);
                openPluginOption.setStatusColor(statusColor);
                openPluginOption.setStatusStyle(statusStyle);
                openPluginOption.setChangeTitle("1".equals(isChangeTitle));
                openPluginOption.setShowCloseBtn("1".equals(isShowCloseBtn));
                openPluginOption.setShowBackBtn("1".equals(isShowBackBtn));
                openPluginOption.setUseFullScreenH5("1".equals(isUseFullScreenH5));
                openPluginOption.setShowBackBtn("1".equals(isShowBackBtn));
                openPluginOption.setTKH5("1".equals(isTKH5));

                openPluginOption.setWebViewCache("1".equals(isUseCache));
                // isShowLoading "1" maps to progress style 0; anything else maps to 1.
                openPluginOption.setProgressStyle("1".equals(isShowLoading) ? 0 : 1);
                openPluginOption.setLoadingGIF(loadingGIF);
                openPluginOption.setProgressColor(progressColor);
                openPluginOption.setSupportReInitH5("1".equals(isSupportReInitH5));
                openPluginOption.setSupportPullrefresh("1".equals(isSupportPullRefresh));
                Intent intent = new Intent();
                intent.setClassName(context, "com.jalvirex.account.v4.android.ui.OpenMainActivity");
                intent.putExtra("url", url);
                intent.putExtra("open_plugin_option", openPluginOption);
                // Starting an activity from a context that may not be an Activity requires a new
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    @Override
    protected boolean isSyncCallBack()
    {
        return true;
    }
}
