/*
 * Keeps one shared instance that stores the caller's video settings map and callback, then starts
 * a video activity chosen by class name from those settings. The callback is stored on every call,
 * but the map is stored only when it is non-empty, so getParams keeps the previous map after a
 * rejected call. getParams and getVideoCallback return null until the first call has stored them.
 */
package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 视频组件单例管理类，启动视频组件及获取视频组件参数信息、回调等
 */
public class JalvirexVideoPlugin {
    private static final JalvirexVideoPlugin plugin = new JalvirexVideoPlugin();

    private HashMap<String, String> params;
    private IVideoCallback videoCallback;

    private JalvirexVideoPlugin() {
    }

    public static JalvirexVideoPlugin getInstance() {
        return plugin;
    }

    /**
     * 启动视频组件。传递参数为：包含视频各项配置的map，及上下文context
     *
     * @param map             传递参数
     * @param iVideoCallback  视频回调接口
     * @param context         上下文
     */
    public void call(Context context, HashMap<String, String> map, IVideoCallback
            iVideoCallback) {
        videoCallback = iVideoCallback;
        // A null or empty map only shows a tip, and no activity starts.
        if(null!=map&&map.size()!=0&&!map.isEmpty()) {
            params = map;
            String videotype = params.get("videotype");
            String videoType = params.get("videoType");
            // This class is the default; the queue activity is used instead when videoType is
            // "tChat" or "0", or videotype is "tchat". Matching is case-sensitive, so
            // {"videoType":"TCHAT"} keeps the default.
            String activityName = "com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivity";
            if (!TextUtils.isEmpty(videoType)&&videoType.equals("tChat")) {
                activityName = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";
            }
            if (!TextUtils.isEmpty(videotype) && videotype.equals("tchat")) {
                activityName = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";
            }
            if (!TextUtils.isEmpty(videoType) && videoType.equals("0")) {
                activityName = "com.jalvirex.presenter.video.queue.JalvirexQueueWitnessVideoActivity";
            }
            Intent intent = new Intent();
            intent.setClassName(context, activityName);
            context.startActivity(intent);
        }else{
            Common.tips(context, "启动视频组件参数不能为空！");
        }
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public IVideoCallback getVideoCallback() {
        return videoCallback;
    }
}
