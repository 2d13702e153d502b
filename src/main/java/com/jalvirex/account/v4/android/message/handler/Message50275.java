/*
 * Checks that the message content carries a title and a media URL, then starts VideoPlayerActivity
 * with them and the playback flags as extras. It replies with 1 when the activity is started, or
 * with an error code when either field is missing.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.android.ui.VideoPlayerActivity;

import org.json.JSONObject;

/**
 * @desc 视频播放
 */
public class Message50275 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject content = appMessage.getContent();
        String title = content.optString("title");
        String mediaUrl = content.optString("mediaUrl");
        // Absent flags default to isAutoClose 1 and isHiddenProgress 0.
        int isAutoClose = content.optInt("isAutoClose",1);
        int isHiddenProgress = content.optInt("isHiddenProgress",0);
        String modelName = content.optString("modelName");
        // Either field being empty rejects the call: a title of "Intro" with no mediaUrl returns
        // -5027501, and no activity is started.
        if(mediaUrl.isEmpty() || title.isEmpty()){
            return MessageManager.getInstance(context).buildMessageReturn( -5027501, "视频文件地址不能为空", null);
        }
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("mediaUrl",mediaUrl);
        intent.putExtra("isAutoClose",isAutoClose);
        intent.putExtra("isHiddenProgress",isHiddenProgress);
        intent.putExtra("modelName",modelName);
        // A number, 50281, is passed here instead of a callback listener.
        startActivityForCallback(context, intent, 50281);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
