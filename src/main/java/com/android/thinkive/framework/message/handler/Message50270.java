/*
 * Shows content and a title in QRCodeActivity. Both fields are required: if either is empty it
 * returns -5027001 with "内容不能为空" and opens nothing. If starting the activity throws, title and
 * content go back as a native callback instead, and success is still returned.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.codescan.QRCodeActivity;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50270 implements IMessageHandler {
    /**
     * Set at the top of handlerMessage because showPickView-style helpers here read it;
     * showQRPicture needs it before it runs.
     */
    private Context mContext;

    private void showQRPicture(String data,String title) {
        Intent intent = new Intent(mContext, QRCodeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content",data);
        mContext.startActivity(intent);
    }

    @Override
    public String handlerMessage(Context mContext, AppMessage appMessage) {
        this.mContext = mContext;

        JSONObject jsonObject = appMessage.getContent();

        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");


        if(content.isEmpty() || title.isEmpty()){
            return MessageManager.getInstance(mContext).buildMessageReturn(-5027001, "内容不能为空", null);
        }

        try{
            // 展示二维码
            showQRPicture(content,title);
        }catch (Throwable e){
            // Any Throwable from the launch is caught, so a failed start still ends in the success
            // return below.
            JSONObject dataObj = new JSONObject();

            try{
                dataObj.put("title", title);
                dataObj.put("content", content);
            }catch (JSONException e1){
                e1.printStackTrace();
            }
            MessageManager.getInstance().onNativeCallback(appMessage,dataObj);
        }

        return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);

    }
}
